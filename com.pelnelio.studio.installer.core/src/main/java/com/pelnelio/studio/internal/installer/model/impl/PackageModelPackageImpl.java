/*
 * Builds and registers the Ecore metadata of the installer model: the MCatalog, MPackage,
 * MProduct, MInstallableUnits and MCategory classes, their features, and the EPageType data type.
 * init runs the sequence once: it obtains or constructs the package, loads the IDE model package,
 * creates the bare classes and features, then sets names, types, supertypes and multiplicities,
 * freezes the metadata, and registers it under the namespace URI. The feature accessors fetch
 * features by position in each class's local feature list, so they rely on createPackageContents
 * adding features in a fixed order. createPackageContents must run before
 * initializePackageContents, which reads the EClass fields the first method assigns.
 */
package com.pelnelio.studio.internal.installer.model.impl;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.studio.internal.api.installer.core.EPageType;
import com.pelnelio.studio.internal.installer.model.MCatalog;
import com.pelnelio.studio.internal.installer.model.MCategory;
import com.pelnelio.studio.internal.installer.model.MInstallableUnits;
import com.pelnelio.studio.internal.installer.model.MPackage;
import com.pelnelio.studio.internal.installer.model.MProduct;
import com.pelnelio.studio.internal.installer.model.PackageModelFactory;
import com.pelnelio.studio.internal.installer.model.PackageModelPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class PackageModelPackageImpl extends EPackageImpl implements PackageModelPackage {
	/**
	 * Each meta-class field stays null until createPackageContents runs, so the matching getters
	 * return null before then.
	 */
	private EClass mCatalogEClass = null;

	private EClass mPackageEClass = null;

	private EClass mProductEClass = null;

	private EClass mInstallableUnitsEClass = null;

	private EClass mCategoryEClass = null;

	private EDataType ePageTypeEDataType = null;

	/**
	 * Creates an instance of the model <b>Package</b>.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * @see com.pelnelio.studio.internal.installer.model.PackageModelPackage#eNS_URI
	 * @see #init()
	 */
	private PackageModelPackageImpl() {
		// Ties the package to its namespace URI and to whatever PackageModelFactory.eINSTANCE
		// holds at construction time.
		super(eNS_URI, PackageModelFactory.eINSTANCE);
	}

	/**
	 * Static flag: once it is set, later init calls read the registry instead of rebuilding the
	 * package.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it depends.
	 * @see #eNS_URI
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 */
	public static PackageModelPackage init() {
		if (isInited)
			return (PackageModelPackage)EPackage.Registry.INSTANCE.getEPackage(PackageModelPackage.eNS_URI);
		// Obtain or create and register package
		PackageModelPackageImpl thePackageModelPackage = (PackageModelPackageImpl)(EPackage.Registry.INSTANCE.get(eNS_URI) instanceof PackageModelPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new PackageModelPackageImpl());
		// Set before the dependency and content steps, so an init call made again while they run
		// returns early instead of building a second package.
		isInited = true;
		// Initialize simple dependencies
		IDEModelPackage.eINSTANCE.eClass();
		// Create package meta-data objects
		thePackageModelPackage.createPackageContents();
		// Initialize created meta-data
		thePackageModelPackage.initializePackageContents();
		// Mark meta-data to indicate it can't be changed
		thePackageModelPackage.freeze();
		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put(PackageModelPackage.eNS_URI, thePackageModelPackage);
		return thePackageModelPackage;
	}

	@Override
	public EClass getMCatalog() {
		return mCatalogEClass;
	}

	@Override
	public EReference getMCatalog_Packages() {
		// Index 0 is the first feature created on mCatalogEClass in createPackageContents;
		// reordering those create calls changes what each positional accessor returns.
		return (EReference)mCatalogEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getMCatalog_Categories() {
		return (EReference)mCatalogEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EClass getMPackage() {
		return mPackageEClass;
	}

	@Override
	public EReference getMPackage_Ius() {
		return (EReference)mPackageEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getMPackage_IncludedPackages() {
		return (EAttribute)mPackageEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getMPackage_Replaces() {
		return (EAttribute)mPackageEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EClass getMProduct() {
		return mProductEClass;
	}

	@Override
	public EAttribute getMProduct_InstallationRelativePath() {
		// getEStructuralFeatures holds only the features declared on MProduct, not those it
		// inherits from MPackage, so indexes 0 to 4 cover exactly the five attributes created for
		// it.
		return (EAttribute)mProductEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getMProduct_Launcher() {
		return (EAttribute)mProductEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getMProduct_ProductProfileId() {
		return (EAttribute)mProductEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getMProduct_RequiredNamespaces() {
		return (EAttribute)mProductEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getMProduct_OptionalNamespaces() {
		return (EAttribute)mProductEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EClass getMInstallableUnits() {
		return mInstallableUnitsEClass;
	}

	@Override
	public EAttribute getMInstallableUnits_Iu() {
		return (EAttribute)mInstallableUnitsEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getMInstallableUnits_ProfileIds() {
		return (EAttribute)mInstallableUnitsEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EClass getMCategory() {
		return mCategoryEClass;
	}

	@Override
	public EAttribute getMCategory_PageType() {
		return (EAttribute)mCategoryEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EDataType getEPageType() {
		return ePageTypeEDataType;
	}

	@Override
	public PackageModelFactory getPackageModelFactory() {
		// Returns the factory bound in the constructor, cast to this model's factory type.
		return (PackageModelFactory)getEFactoryInstance();
	}

	/**
	 * Instance flag, separate from the static isInited, that guards only the creation step.
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 */
	public void createPackageContents() {
		// The guard makes repeat calls harmless; without it a second call would create fresh
		// EClass objects and replace the fields the accessors and initializePackageContents use.
		if (isCreated)
			return;
		isCreated = true;
		// Create classes and their features
		mCatalogEClass = createEClass(MCATALOG);
		// Whether createEReference or createEAttribute is used fixes the feature kind that the
		// accessors above cast to; changing one without the other makes the cast fail.
		createEReference(mCatalogEClass, MCATALOG__PACKAGES);
		createEReference(mCatalogEClass, MCATALOG__CATEGORIES);

		mPackageEClass = createEClass(MPACKAGE);
		createEReference(mPackageEClass, MPACKAGE__IUS);
		createEAttribute(mPackageEClass, MPACKAGE__INCLUDED_PACKAGES);
		createEAttribute(mPackageEClass, MPACKAGE__REPLACES);

		// Only MProduct and its own features are created here; its link to MPackage as a supertype
		// is added in initializePackageContents.
		mProductEClass = createEClass(MPRODUCT);
		createEAttribute(mProductEClass, MPRODUCT__INSTALLATION_RELATIVE_PATH);
		createEAttribute(mProductEClass, MPRODUCT__LAUNCHER);
		createEAttribute(mProductEClass, MPRODUCT__PRODUCT_PROFILE_ID);
		createEAttribute(mProductEClass, MPRODUCT__REQUIRED_NAMESPACES);
		createEAttribute(mProductEClass, MPRODUCT__OPTIONAL_NAMESPACES);

		mInstallableUnitsEClass = createEClass(MINSTALLABLE_UNITS);
		createEAttribute(mInstallableUnitsEClass, MINSTALLABLE_UNITS__IU);
		createEAttribute(mInstallableUnitsEClass, MINSTALLABLE_UNITS__PROFILE_IDS);

		mCategoryEClass = createEClass(MCATEGORY);
		createEAttribute(mCategoryEClass, MCATEGORY__PAGE_TYPE);

		// Create data types
		ePageTypeEDataType = createEDataType(EPAGE_TYPE);
	}

	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		// Set before the work begins, so the method runs at most once per package instance.
		isInitialized = true;
		// Initialize package
		setName("model"); 
		setNsPrefix("package"); 
		// This must equal eNS_URI, the same URI literal that PackageModelFactoryImpl.init looks
		// up.
		setNsURI("http://www.pelnelio.com/sls/Package.ecore"); 
		// Obtain other dependent packages
		IDEModelPackage theIDEModelPackage = (IDEModelPackage)EPackage.Registry.INSTANCE.getEPackage("http://www.pelnelio.com/sls/IDE.ecore");

		// Add supertypes to classes
		mPackageEClass.getESuperTypes().add(theIDEModelPackage.getMDescriptor());
		// Through this link MProduct inherits MPackage's features, while MPackage and MCategory
		// inherit MDescriptor from the IDE model; init loads IDEModelPackage before this method
		// runs so the registry lookup above can find it.
		mProductEClass.getESuperTypes().add(this.getMPackage());
		mCategoryEClass.getESuperTypes().add(theIDEModelPackage.getMDescriptor());

		// Initialize classes and features
		initEClass(mCatalogEClass, MCatalog.class, "MCatalog", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); 
		// A catalog holds any number of packages (bounds 0 and -1) as a composite, ordered, unique
		// list, so the catalog contains its packages, and proxies are not resolved.
		initEReference(getMCatalog_Packages(), this.getMPackage(), null, "packages", null, 0, -1, MCatalog.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); 
		initEReference(getMCatalog_Categories(), this.getMCategory(), null, "categories", null, 0, -1, MCatalog.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); 

		initEClass(mPackageEClass, MPackage.class, "MPackage", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); 
		// ius has lower bound 1, so a package is declared to need at least one MInstallableUnits
		// entry; the setters in this model do not check that bound.
		initEReference(getMPackage_Ius(), this.getMInstallableUnits(), null, "ius", null, 1, -1, MPackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); 
		// includedPackages is the only list attribute here declared non-unique, so it may hold
		// duplicate strings, while replaces is unique.
		initEAttribute(getMPackage_IncludedPackages(), ecorePackage.getEString(), "includedPackages", null, 0, -1, MPackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); 
		initEAttribute(getMPackage_Replaces(), ecorePackage.getEString(), "replaces", null, 0, -1, MPackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); 

		initEClass(mProductEClass, MProduct.class, "MProduct", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); 
		// The five MProduct attributes are optional single strings (bounds 0 and 1) with a null
		// default, which matches the null defaults held in MProductImpl.
		initEAttribute(getMProduct_InstallationRelativePath(), ecorePackage.getEString(), "installationRelativePath", null, 0, 1, MProduct.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); 
		initEAttribute(getMProduct_Launcher(), ecorePackage.getEString(), "launcher", null, 0, 1, MProduct.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); 
		initEAttribute(getMProduct_ProductProfileId(), ecorePackage.getEString(), "productProfileId", null, 0, 1, MProduct.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); 
		initEAttribute(getMProduct_RequiredNamespaces(), ecorePackage.getEString(), "requiredNamespaces", null, 0, 1, MProduct.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); 
		initEAttribute(getMProduct_OptionalNamespaces(), ecorePackage.getEString(), "optionalNamespaces", null, 0, 1, MProduct.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); 

		initEClass(mInstallableUnitsEClass, MInstallableUnits.class, "MInstallableUnits", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); 
		// iu holds any number of strings, while profileIds holds a single string (bounds 0 and 1).
		initEAttribute(getMInstallableUnits_Iu(), ecorePackage.getEString(), "iu", null, 0, -1, MInstallableUnits.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); 
		initEAttribute(getMInstallableUnits_ProfileIds(), ecorePackage.getEString(), "profileIds", null, 0, 1, MInstallableUnits.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); 

		initEClass(mCategoryEClass, MCategory.class, "MCategory", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); 
		// pageType is typed by this package's own EPageType data type, so converting it to or from
		// text goes through the EPageType methods of PackageModelFactoryImpl.
		initEAttribute(getMCategory_PageType(), this.getEPageType(), "pageType", null, 0, 1, MCategory.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); 

		// Initialize data types
		initEDataType(ePageTypeEDataType, EPageType.class, "EPageType", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS); 

		// Create resource
		createResource(eNS_URI);
	}

} // PackageModelPackageImpl
