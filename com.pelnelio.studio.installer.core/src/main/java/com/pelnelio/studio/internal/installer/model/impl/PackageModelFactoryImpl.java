/*
 * Creates instances of the installer model's five classes and converts its EPageType data type to
 * and from strings, with each branch chosen by the classifier ID of the meta-object passed in.
 * init uses a factory already registered for the package's namespace URI in the global EPackage
 * registry, and builds a fresh one only if the lookup returns nothing or throws. Unknown
 * classifiers raise IllegalArgumentException instead of returning null.
 */
package com.pelnelio.studio.internal.installer.model.impl;

import com.pelnelio.studio.internal.api.installer.core.EPageType;
import com.pelnelio.studio.internal.installer.model.MCatalog;
import com.pelnelio.studio.internal.installer.model.MCategory;
import com.pelnelio.studio.internal.installer.model.MInstallableUnits;
import com.pelnelio.studio.internal.installer.model.MPackage;
import com.pelnelio.studio.internal.installer.model.MProduct;
import com.pelnelio.studio.internal.installer.model.PackageModelFactory;
import com.pelnelio.studio.internal.installer.model.PackageModelPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class PackageModelFactoryImpl extends EFactoryImpl implements PackageModelFactory {
	/**
	 * Creates the default factory implementation.
	 */
	public static PackageModelFactory init() {
		// A failed lookup, for example one whose result is not a PackageModelFactory and fails the
		// cast, is logged through EcorePlugin instead of propagating.
		try {
			PackageModelFactory thePackageModelFactory = (PackageModelFactory)EPackage.Registry.INSTANCE.getEFactory("http://www.pelnelio.com/sls/Package.ecore"); 
			if (thePackageModelFactory != null) {
				return thePackageModelFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		// This fallback instance is returned without being put into the registry.
		return new PackageModelFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 */
	public PackageModelFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		// Dispatches on the classifier ID, so the constants must match the IDs that
		// PackageModelPackageImpl passes to createEClass; an EClass not handled here, including
		// one from another package, leads to the exception below.
		switch (eClass.getClassifierID()) {
			case PackageModelPackage.MCATALOG: return createMCatalog();
			case PackageModelPackage.MPACKAGE: return createMPackage();
			case PackageModelPackage.MPRODUCT: return createMProduct();
			case PackageModelPackage.MINSTALLABLE_UNITS: return createMInstallableUnits();
			case PackageModelPackage.MCATEGORY: return createMCategory();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	@Override
	public Object createFromString(EDataType eDataType, String initialValue) {
		// EPageType is the only data type this package defines, so any other data type throws
		// here.
		switch (eDataType.getClassifierID()) {
			case PackageModelPackage.EPAGE_TYPE:
				return createEPageTypeFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	@Override
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case PackageModelPackage.EPAGE_TYPE:
				return convertEPageTypeToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	@Override
	public MCatalog createMCatalog() {
		MCatalogImpl mCatalog = new MCatalogImpl();
		return mCatalog;
	}

	@Override
	public MPackage createMPackage() {
		MPackageImpl mPackage = new MPackageImpl();
		return mPackage;
	}

	@Override
	public MProduct createMProduct() {
		MProductImpl mProduct = new MProductImpl();
		return mProduct;
	}

	@Override
	public MInstallableUnits createMInstallableUnits() {
		MInstallableUnitsImpl mInstallableUnits = new MInstallableUnitsImpl();
		return mInstallableUnits;
	}

	@Override
	public MCategory createMCategory() {
		MCategoryImpl mCategory = new MCategoryImpl();
		return mCategory;
	}

	/**
	 * Relies on EFactoryImpl's generic string conversion for EPageType's instance class and casts
	 * the result to EPageType.
	 */
	public EPageType createEPageTypeFromString(EDataType eDataType, String initialValue) {
		return (EPageType)super.createFromString(eDataType, initialValue);
	}

	public String convertEPageTypeToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	@Override
	public PackageModelPackage getPackageModelPackage() {
		// Returns the package this factory instance is attached to, cast to the model's package
		// interface.
		return (PackageModelPackage)getEPackage();
	}

	@Deprecated
	public static PackageModelPackage getPackage() {
		// Returns the package singleton directly, without consulting this factory instance.
		return PackageModelPackage.eINSTANCE;
	}

} // PackageModelFactoryImpl
