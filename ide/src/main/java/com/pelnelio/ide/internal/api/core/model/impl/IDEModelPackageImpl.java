/*
 * Builds the runtime Ecore metadata for the descriptor model in two phases. The first creates the
 * classes and their features in id order. The second names them, links MDescriptor to its
 * supertype and types every feature. init runs both phases once, freezes the result and registers
 * it under the namespace URI, reusing a package of this class already registered there. The
 * feature getters index each class's own feature list, so they rely on createPackageContents
 * having added features in constant order.
 */
package com.pelnelio.ide.internal.api.core.model.impl;

import com.pelnelio.ide.internal.api.core.model.IDEModelFactory;
import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MDescribable;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class IDEModelPackageImpl extends EPackageImpl implements IDEModelPackage {

	/**
	 * Set by createPackageContents; before that, the getters return null or throw.
	 */
	private EClass mDescribableEClass = null;

	private EClass mDescriptorEClass = null;

	private EClass stringToStringMapEClass = null;

	/**
	 * Creates an instance of the model <b>Package</b>; use {@link #init()} instead.
	 */
	private IDEModelPackageImpl() {
		// Reading IDEModelFactory.eINSTANCE here triggers that constant's initialization, which
		// runs IDEModelFactoryImpl.init.
		super(eNS_URI, IDEModelFactory.eINSTANCE);
	}

	/**
	 * Static flag: once set, later init calls return what the global registry holds for the
	 * namespace instead of building again.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model.
	 */
	public static IDEModelPackage init() {
		if (isInited)
			return (IDEModelPackage) EPackage.Registry.INSTANCE.getEPackage(IDEModelPackage.eNS_URI);
		// Obtain or create and register package
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		// A registered object of this class is reused. Anything else registered under the URI is
		// replaced by a new package at the final put.
		IDEModelPackageImpl theIDEModelPackage = registered instanceof IDEModelPackageImpl ? (IDEModelPackageImpl) registered
				: new IDEModelPackageImpl();
		// Set before the build, so a re-entrant init call does not start a second build.
		isInited = true;
		// Create package meta-data objects
		theIDEModelPackage.createPackageContents();
		// Initialize created meta-data
		theIDEModelPackage.initializePackageContents();
		// Mark meta-data to indicate it can't be changed
		theIDEModelPackage.freeze();
		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put(IDEModelPackage.eNS_URI, theIDEModelPackage);
		return theIDEModelPackage;
	}

	@Override
	public EClass getMDescribable() {
		return mDescribableEClass;
	}

	@Override
	public EAttribute getMDescribable_Id() {
		// Index 0 matches MDESCRIBABLE__ID because createPackageContents adds the four attributes
		// in constant order.
		return (EAttribute) mDescribableEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getMDescribable_Name() {
		return (EAttribute) mDescribableEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getMDescribable_Label() {
		return (EAttribute) mDescribableEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getMDescribable_Description() {
		return (EAttribute) mDescribableEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EClass getMDescriptor() {
		return mDescriptorEClass;
	}

	@Override
	public EReference getMDescriptor_Properties() {
		// getEStructuralFeatures lists only a class's own features, so the properties reference
		// sits at index 0 although its feature id is 4.
		return (EReference) mDescriptorEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getMDescriptor_PropertyScope() {
		return (EAttribute) mDescriptorEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EClass getStringToStringMap() {
		return stringToStringMapEClass;
	}

	@Override
	public EAttribute getStringToStringMap_Key() {
		return (EAttribute) stringToStringMapEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getStringToStringMap_Value() {
		return (EAttribute) stringToStringMapEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public IDEModelFactory getIDEModelFactory() {
		return (IDEModelFactory) getEFactoryInstance();
	}

	/**
	 * Guards createPackageContents so that repeated calls keep the existing meta-objects.
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package. Only the first call has an effect.
	 */
	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		// Create classes and their features
		mDescribableEClass = createEClass(MDESCRIBABLE);
		// createEAttribute takes the feature id. The calls stay in id order so that the
		// index-based getters find the right feature.
		createEAttribute(mDescribableEClass, MDESCRIBABLE__ID);
		createEAttribute(mDescribableEClass, MDESCRIBABLE__NAME);
		createEAttribute(mDescribableEClass, MDESCRIBABLE__LABEL);
		createEAttribute(mDescribableEClass, MDESCRIBABLE__DESCRIPTION);

		mDescriptorEClass = createEClass(MDESCRIPTOR);
		// MDescriptor's own features are created with their full feature ids, 4 and 5, while
		// taking list positions 0 and 1.
		createEReference(mDescriptorEClass, MDESCRIPTOR__PROPERTIES);
		createEAttribute(mDescriptorEClass, MDESCRIPTOR__PROPERTY_SCOPE);

		stringToStringMapEClass = createEClass(STRING_TO_STRING_MAP);
		createEAttribute(stringToStringMapEClass, STRING_TO_STRING_MAP__KEY);
		createEAttribute(stringToStringMapEClass, STRING_TO_STRING_MAP__VALUE);
	}

	private boolean isInitialized = false;

	/**
	 * Completes the initialization of the package and its meta-model. Only the first call has an
	 * effect.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		// Initialize package
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Add supertypes to classes
		mDescriptorEClass.getESuperTypes().add(this.getMDescribable());

		// Initialize classes and features
		initEClass(mDescribableEClass, MDescribable.class, "MDescribable", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// Each attribute is an optional single string, with bounds 0 and 1 and no default value.
		initEAttribute(getMDescribable_Id(), ecorePackage.getEString(), "id", null, 0, 1, MDescribable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getMDescribable_Name(), ecorePackage.getEString(), "name", null, 0, 1, MDescribable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getMDescribable_Label(), ecorePackage.getEString(), "label", null, 0, 1, MDescribable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getMDescribable_Description(), ecorePackage.getEString(), "description", null, 0, 1, MDescribable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		// Concrete, so IDEModelFactoryImpl can create it for classifier id 1.
		initEClass(mDescriptorEClass, MDescriptor.class, "MDescriptor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// Composite reference with no upper bound (-1) to key/value entries, so the entries are
		// contained and removed with their descriptor.
		initEReference(getMDescriptor_Properties(), this.getStringToStringMap(), null, "properties", null, 0, -1, MDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getMDescriptor_PropertyScope(), ecorePackage.getEString(), "propertyScope", null, 0, 1, MDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		// EMF treats a class with instance class Map.Entry and key and value features as a map
		// entry. It is marked not generated because StringToStringMapImpl provides the
		// implementation.
		initEClass(stringToStringMapEClass, Map.Entry.class, "StringToStringMap", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getStringToStringMap_Key(), ecorePackage.getEString(), "key", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getStringToStringMap_Value(), ecorePackage.getEString(), "value", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		// Create resource
		createResource(eNS_URI);
	}

} // IDEModelPackageImpl
