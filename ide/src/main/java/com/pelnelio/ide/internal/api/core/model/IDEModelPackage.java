/*
 * Declares the metadata constants and accessors of the EMF descriptor model. It has an abstract
 * MDescribable with id, name, label and description, an MDescriptor adding a properties map and a
 * property scope, and a key/value entry class for that map. Classifier ids number the classes.
 * Feature ids number each class's features, with a subclass's inherited features first.
 */
package com.pelnelio.ide.internal.api.core.model;

import com.pelnelio.ide.internal.api.core.model.impl.IDEModelPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The <b>Package</b> for the IDE base model. Models of other bundles extend its MDescriptor class:
 * their feature ids start at {@link #MDESCRIPTOR_FEATURE_COUNT}.
 *
 * @see com.pelnelio.ide.internal.api.core.model.IDEModelFactory
 * @model kind="package"
 */
public interface IDEModelPackage extends EPackage {

	String eNAME = "model"; //$NON-NLS-1$

	/**
	 * Namespace URI under which the package and its factory are looked up in the global package
	 * registry.
	 */
	String eNS_URI = "http://www.pelnelio.com/sls/IDE.ecore"; //$NON-NLS-1$

	String eNS_PREFIX = "ide"; //$NON-NLS-1$

	/**
	 * The singleton instance of the package.
	 */
	IDEModelPackage eINSTANCE = IDEModelPackageImpl.init();

	/**
	 * The meta object id for the '<em>MDescribable</em>' class.
	 */
	int MDESCRIBABLE = 0;

	int MDESCRIBABLE__ID = 0;

	int MDESCRIBABLE__NAME = 1;

	int MDESCRIBABLE__LABEL = 2;

	int MDESCRIBABLE__DESCRIPTION = 3;

	/**
	 * Number of MDescribable features; subclass feature ids continue from here.
	 */
	int MDESCRIBABLE_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.pelnelio.ide.internal.api.core.model.impl.MDescriptorImpl <em>MDescriptor</em>}' class.
	 */
	int MDESCRIPTOR = 1;

	int MDESCRIPTOR__ID = MDESCRIBABLE__ID;

	int MDESCRIPTOR__NAME = MDESCRIBABLE__NAME;

	int MDESCRIPTOR__LABEL = MDESCRIBABLE__LABEL;

	int MDESCRIPTOR__DESCRIPTION = MDESCRIBABLE__DESCRIPTION;

	/**
	 * Inherited features keep ids 0 to 3, so the map gets 4 + 0 = 4 and the scope 4 + 1 = 5.
	 */
	int MDESCRIPTOR__PROPERTIES = MDESCRIBABLE_FEATURE_COUNT + 0;

	int MDESCRIPTOR__PROPERTY_SCOPE = MDESCRIBABLE_FEATURE_COUNT + 1;

	/**
	 * 4 + 2 = 6, so subclasses in other models number their own features from 6.
	 */
	int MDESCRIPTOR_FEATURE_COUNT = MDESCRIBABLE_FEATURE_COUNT + 2;

	/**
	 * The meta object id for the '{@link com.pelnelio.ide.internal.api.core.model.impl.StringToStringMapImpl <em>String To String Map</em>}' class.
	 */
	int STRING_TO_STRING_MAP = 2;

	int STRING_TO_STRING_MAP__KEY = 0;

	int STRING_TO_STRING_MAP__VALUE = 1;

	int STRING_TO_STRING_MAP_FEATURE_COUNT = 2;

	EClass getMDescribable();

	EAttribute getMDescribable_Id();

	EAttribute getMDescribable_Name();

	EAttribute getMDescribable_Label();

	EAttribute getMDescribable_Description();

	EClass getMDescriptor();

	/**
	 * Containment reference holding the StringToStringMap entries.
	 */
	EReference getMDescriptor_Properties();

	EAttribute getMDescriptor_PropertyScope();

	EClass getStringToStringMap();

	EAttribute getStringToStringMap_Key();

	EAttribute getStringToStringMap_Value();

	IDEModelFactory getIDEModelFactory();

} // IDEModelPackage
