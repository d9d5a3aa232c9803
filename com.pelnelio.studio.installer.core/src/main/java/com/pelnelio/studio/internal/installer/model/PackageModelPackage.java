package com.pelnelio.studio.internal.installer.model;

import com.pelnelio.studio.internal.installer.model.impl.PackageModelPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * A representation of the model <b>Package</b>. The fields in this interface provide access to a constant values for the meta model representation
 *
 */
public interface PackageModelPackage extends EPackage {
    /**
     * Specifies the fully qualified identification name.
     *
     */
    String eNAME = "model";

    /**
     * Specifies the unique identification URI.
     *
     */
    String eNS_URI = "http://www.pelnelio.com/sls/Package.ecore";

    /**
     * Specifies the identification prefix.
     *
     */
    String eNS_PREFIX = "package";

    /**
     * Specifies the singleton instance of this package.
     *
     */
    PackageModelPackage eINSTANCE = PackageModelPackageImpl.init();

    /**
     * Specifies the ID for the class '{@link com.pelnelio.studio.internal.installer.model.impl.MCatalogImpl <em>MCatalog</em>}' class.
     *
     */
    int MCATALOG = 0;

    /**
     * Specifies the ID for the '<em><b>Packages</b></em>' reference.
     *
     */
    int MCATALOG__PACKAGES = 0;

    /**
     * Specifies the ID for the '<em><b>Categories</b></em>' reference.
     *
     */
    int MCATALOG__CATEGORIES = 1;

    /**
     * The number of structural features of the '<em>MCatalog</em>' class.
     *
     */
    int MCATALOG_FEATURE_COUNT = 2;

    /**
     * Specifies the ID for the class '{@link com.pelnelio.studio.internal.installer.model.impl.MPackageImpl <em>MPackage</em>}' class.
     *
     */
    int MPACKAGE = 1;

    /**
     * Specifies the ID for the '<em><b>Id</b></em>' attribute.
     *
     */
    int MPACKAGE__ID = 0;

    /**
     * Specifies the ID for the '<em><b>Name</b></em>' attribute.
     *
     */
    int MPACKAGE__NAME = 1;

    /**
     * Specifies the ID for the '<em><b>Label</b></em>' attribute.
     *
     */
    int MPACKAGE__LABEL = 2;

    /**
     * Specifies the ID for the '<em><b>Description</b></em>' attribute.
     *
     */
    int MPACKAGE__DESCRIPTION = 3;

    /**
     * Specifies the ID for the '<em><b>Properties</b></em>' map.
     *
     */
    int MPACKAGE__PROPERTIES = 4;

    /**
     * Specifies the ID for the '<em><b>Property Scope</b></em>' attribute.
     *
     */
    int MPACKAGE__PROPERTY_SCOPE = 5;

    /**
     * The feature id for the '<em><b>Ius</b></em>' containment reference list.
     *
     */
    int MPACKAGE__IUS = 6;

    /**
     * The feature id for the '<em><b>Included Packages</b></em>' attribute list.
     *
     */
    int MPACKAGE__INCLUDED_PACKAGES = 7;

    /**
     * The feature id for the '<em><b>Replaces</b></em>' attribute list.
     *
     */
    int MPACKAGE__REPLACES = 8;

    /**
     * The number of structural features of the '<em>MPackage</em>' class.
     *
     */
    int MPACKAGE_FEATURE_COUNT = 9;

    /**
     * The meta object id for the '{@link com.pelnelio.studio.internal.installer.model.impl.MProductImpl <em>MProduct</em>}' class.
     *
     */
    int MPRODUCT = 2;

    /**
     * The feature id for the '<em><b>Id</b></em>' attribute.
     *
     */
    int MPRODUCT__ID = MPACKAGE__ID;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute.
     *
     */
    int MPRODUCT__NAME = MPACKAGE__NAME;

    /**
     * The feature id for the '<em><b>Label</b></em>' attribute.
     *
     */
    int MPRODUCT__LABEL = MPACKAGE__LABEL;

    /**
     * The feature id for the '<em><b>Description</b></em>' attribute.
     *
     */
    int MPRODUCT__DESCRIPTION = MPACKAGE__DESCRIPTION;

    /**
     * The feature id for the '<em><b>Properties</b></em>' map.
     *
     */
    int MPRODUCT__PROPERTIES = MPACKAGE__PROPERTIES;

    /**
     * The feature id for the '<em><b>Property Scope</b></em>' attribute.
     *
     */
    int MPRODUCT__PROPERTY_SCOPE = MPACKAGE__PROPERTY_SCOPE;

    /**
     * The feature id for the '<em><b>Ius</b></em>' containment reference list.
     *
     */
    int MPRODUCT__IUS = MPACKAGE__IUS;

    /**
     * The feature id for the '<em><b>Included Packages</b></em>' attribute list.
     *
     */
    int MPRODUCT__INCLUDED_PACKAGES = MPACKAGE__INCLUDED_PACKAGES;

    /**
     * The feature id for the '<em><b>Replaces</b></em>' attribute list.
     *
     */
    int MPRODUCT__REPLACES = MPACKAGE__REPLACES;

    /**
     * The feature id for the '<em><b>Installation Relative Path</b></em>' attribute.
     *
     */
    int MPRODUCT__INSTALLATION_RELATIVE_PATH = MPACKAGE_FEATURE_COUNT + 0;

    /**
     * The feature id for the '<em><b>Launcher</b></em>' attribute.
     *
     */
    int MPRODUCT__LAUNCHER = MPACKAGE_FEATURE_COUNT + 1;

    /**
     * The feature id for the '<em><b>Product Profile Id</b></em>' attribute.
     *
     */
    int MPRODUCT__PRODUCT_PROFILE_ID = MPACKAGE_FEATURE_COUNT + 2;

    /**
     * The feature id for the '<em><b>Required Namespaces</b></em>' attribute.
     *
     */
    int MPRODUCT__REQUIRED_NAMESPACES = MPACKAGE_FEATURE_COUNT + 3;

    /**
     * The feature id for the '<em><b>Optional Namespaces</b></em>' attribute.
     *
     */
    int MPRODUCT__OPTIONAL_NAMESPACES = MPACKAGE_FEATURE_COUNT + 4;

    /**
     * The number of structural features of the '<em>MProduct</em>' class.
     *
     */
    int MPRODUCT_FEATURE_COUNT = MPACKAGE_FEATURE_COUNT + 5;

    /**
     * The meta object id for the '{@link com.pelnelio.studio.internal.installer.model.impl.MInstallableUnitsImpl <em>MInstallable Units</em>}' class.
     *
     */
    int MINSTALLABLE_UNITS = 3;

    /**
     * The feature id for the '<em><b>Iu</b></em>' attribute list.
     *
     */
    int MINSTALLABLE_UNITS__IU = 0;

    /**
     * The feature id for the '<em><b>Profile Ids</b></em>' attribute.
     *
     */
    int MINSTALLABLE_UNITS__PROFILE_IDS = 1;

    /**
     * The number of structural features of the '<em>MInstallable Units</em>' class.
     *
     */
    int MINSTALLABLE_UNITS_FEATURE_COUNT = 2;

    /**
     * The meta object id for the '{@link com.pelnelio.studio.internal.installer.model.impl.MCategoryImpl <em>MCategory</em>}' class.
     *
     */
    int MCATEGORY = 4;

    /**
     * The feature id for the '<em><b>Id</b></em>' attribute.
     *
     */
    int MCATEGORY__ID = 0;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute.
     *
     */
    int MCATEGORY__NAME = 1;

    /**
     * The feature id for the '<em><b>Label</b></em>' attribute.
     *
     */
    int MCATEGORY__LABEL = 2;

    /**
     * The feature id for the '<em><b>Description</b></em>' attribute.
     *
     */
    int MCATEGORY__DESCRIPTION = 3;

    /**
     * The feature id for the '<em><b>Properties</b></em>' map.
     *
     */
    int MCATEGORY__PROPERTIES = 4;

    /**
     * The feature id for the '<em><b>Property Scope</b></em>' attribute.
     *
     */
    int MCATEGORY__PROPERTY_SCOPE = 5;

    /**
     * The feature id for the '<em><b>Page Type</b></em>' attribute.
     *
     */
    int MCATEGORY__PAGE_TYPE = 6;

    /**
     * The number of structural features of the '<em>MCategory</em>' class.
     *
     */
    int MCATEGORY_FEATURE_COUNT = 7;

    /**
     * The meta object id for the '{@link com.pelnelio.studio.internal.api.installer.core.EPageType <em>EPage Type</em>}' data type.
     *
     */
    int EPAGE_TYPE = 5;

    /**
     * Returns the meta object for class '{@link com.pelnelio.studio.internal.installer.model.MCatalog <em>MCatalog</em>}'.
     *
     */
    EClass getMCatalog();

    /**
     * Returns the meta object for the containment reference list '{@link com.pelnelio.studio.internal.installer.model.MCatalog#getPackages <em>Packages</em>}'.
     *
     */
    EReference getMCatalog_Packages();

    /**
     * Returns the meta object for the containment reference list '{@link com.pelnelio.studio.internal.installer.model.MCatalog#getCategories <em>Categories</em>}'.
     *
     */
    EReference getMCatalog_Categories();

    /**
     * Returns the meta object for class '{@link com.pelnelio.studio.internal.installer.model.MPackage <em>MPackage</em>}'.
     *
     */
    EClass getMPackage();

    /**
     * Returns the meta object for the containment reference list '{@link com.pelnelio.studio.internal.installer.model.MPackage#getIus <em>Ius</em>}'.
     *
     */
    EReference getMPackage_Ius();

    /**
     * Returns the meta object for the attribute list '{@link com.pelnelio.studio.internal.installer.model.MPackage#getIncludedPackages <em>Included Packages</em>}'.
     *
     */
    EAttribute getMPackage_IncludedPackages();

    /**
     * Returns the meta object for the attribute list '{@link com.pelnelio.studio.internal.installer.model.MPackage#getReplaces <em>Replaces</em>}'.
     *
     */
    EAttribute getMPackage_Replaces();

    /**
     * Returns the meta object for class '{@link com.pelnelio.studio.internal.installer.model.MProduct <em>MProduct</em>}'.
     *
     */
    EClass getMProduct();

    /**
     * Returns the meta object for the attribute '{@link com.pelnelio.studio.internal.installer.model.MProduct#getInstallationRelativePath <em>Installation Relative Path</em>}'.
     *
     */
    EAttribute getMProduct_InstallationRelativePath();

    /**
     * Returns the meta object for the attribute '{@link com.pelnelio.studio.internal.installer.model.MProduct#getLauncher <em>Launcher</em>}'.
     *
     */
    EAttribute getMProduct_Launcher();

    /**
     * Returns the meta object for the attribute '{@link com.pelnelio.studio.internal.installer.model.MProduct#getProductProfileId <em>Product Profile Id</em>}'.
     *
     */
    EAttribute getMProduct_ProductProfileId();

    /**
     * Returns the meta object for the attribute '{@link com.pelnelio.studio.internal.installer.model.MProduct#getRequiredNamespaces <em>Required Namespaces</em>}'.
     *
     */
    EAttribute getMProduct_RequiredNamespaces();

    /**
     * Returns the meta object for the attribute '{@link com.pelnelio.studio.internal.installer.model.MProduct#getOptionalNamespaces <em>Optional Namespaces</em>}'.
     *
     */
    EAttribute getMProduct_OptionalNamespaces();

    /**
     * Returns the meta object for class '{@link com.pelnelio.studio.internal.installer.model.MInstallableUnits <em>MInstallable Units</em>}'.
     *
     */
    EClass getMInstallableUnits();

    /**
     * Returns the meta object for the attribute list '{@link com.pelnelio.studio.internal.installer.model.MInstallableUnits#getIu <em>Iu</em>}'.
     *
     */
    EAttribute getMInstallableUnits_Iu();

    /**
     * Returns the meta object for the attribute '{@link com.pelnelio.studio.internal.installer.model.MInstallableUnits#getProfileIds <em>Profile Ids</em>}'.
     *
     */
    EAttribute getMInstallableUnits_ProfileIds();

    /**
     * Returns the meta object for class '{@link com.pelnelio.studio.internal.installer.model.MCategory <em>MCategory</em>}'.
     *
     */
    EClass getMCategory();

    /**
     * Returns the meta object for the attribute '{@link com.pelnelio.studio.internal.installer.model.MCategory#getPageType <em>Page Type</em>}'.
     *
     */
    EAttribute getMCategory_PageType();

    /**
     * Returns the meta object for data type '{@link com.pelnelio.studio.internal.api.installer.core.EPageType <em>EPage Type</em>}'.
     *
     */
    EDataType getEPageType();

    /**
     * Returns the factory that creates the instances of the model.
     *
     */
    PackageModelFactory getPackageModelFactory();

    /**
     * Defines literals for the meta objects that represent
     * <ul>
     *   <li>each class,</li>
     *   <li>each feature of each class,</li>
     *   <li>and each data type</li>
     * </ul>
     *
     */
    interface Literals {
        /**
         * The meta object literal for the '{@link com.pelnelio.studio.internal.installer.model.impl.MCatalogImpl <em>MCatalog</em>}' class.
         *
         */
        EClass MCATALOG = PackageModelPackage.eINSTANCE.getMCatalog();

        /**
         * The meta object literal for the '<em><b>Packages</b></em>' containment reference list feature.
         *
         */
        EReference MCATALOG__PACKAGES = PackageModelPackage.eINSTANCE.getMCatalog_Packages();

        /**
         * The meta object literal for the '<em><b>Categories</b></em>' containment reference list feature.
         *
         */
        EReference MCATALOG__CATEGORIES = PackageModelPackage.eINSTANCE.getMCatalog_Categories();

        /**
         * The meta object literal for the '{@link com.pelnelio.studio.internal.installer.model.impl.MPackageImpl <em>MPackage</em>}' class.
         *
         */
        EClass MPACKAGE = PackageModelPackage.eINSTANCE.getMPackage();

        /**
         * The meta object literal for the '<em><b>Ius</b></em>' containment reference list feature.
         *
         */
        EReference MPACKAGE__IUS = PackageModelPackage.eINSTANCE.getMPackage_Ius();

        /**
         * The meta object literal for the '<em><b>Included Packages</b></em>' attribute list feature.
         *
         */
        EAttribute MPACKAGE__INCLUDED_PACKAGES = PackageModelPackage.eINSTANCE.getMPackage_IncludedPackages();

        /**
         * The meta object literal for the '<em><b>Replaces</b></em>' attribute list feature.
         *
         */
        EAttribute MPACKAGE__REPLACES = PackageModelPackage.eINSTANCE.getMPackage_Replaces();

        /**
         * The meta object literal for the '{@link com.pelnelio.studio.internal.installer.model.impl.MProductImpl <em>MProduct</em>}' class.
         *
         */
        EClass MPRODUCT = PackageModelPackage.eINSTANCE.getMProduct();

        /**
         * The meta object literal for the '<em><b>Installation Relative Path</b></em>' attribute feature.
         *
         */
        EAttribute MPRODUCT__INSTALLATION_RELATIVE_PATH = PackageModelPackage.eINSTANCE.getMProduct_InstallationRelativePath();

        /**
         * The meta object literal for the '<em><b>Launcher</b></em>' attribute feature.
         *
         */
        EAttribute MPRODUCT__LAUNCHER = PackageModelPackage.eINSTANCE.getMProduct_Launcher();

        /**
         * The meta object literal for the '<em><b>Product Profile Id</b></em>' attribute feature.
         *
         */
        EAttribute MPRODUCT__PRODUCT_PROFILE_ID = PackageModelPackage.eINSTANCE.getMProduct_ProductProfileId();

        /**
         * The meta object literal for the '<em><b>Required Namespaces</b></em>' attribute feature.
         *
         */
        EAttribute MPRODUCT__REQUIRED_NAMESPACES = PackageModelPackage.eINSTANCE.getMProduct_RequiredNamespaces();

        /**
         * The meta object literal for the '<em><b>Optional Namespaces</b></em>' attribute feature.
         *
         */
        EAttribute MPRODUCT__OPTIONAL_NAMESPACES = PackageModelPackage.eINSTANCE.getMProduct_OptionalNamespaces();

        /**
         * The meta object literal for the '{@link com.pelnelio.studio.internal.installer.model.impl.MInstallableUnitsImpl <em>MInstallable Units</em>}' class.
         *
         */
        EClass MINSTALLABLE_UNITS = PackageModelPackage.eINSTANCE.getMInstallableUnits();

        /**
         * The meta object literal for the '<em><b>Iu</b></em>' attribute list feature.
         *
         */
        EAttribute MINSTALLABLE_UNITS__IU = PackageModelPackage.eINSTANCE.getMInstallableUnits_Iu();

        /**
         * The meta object literal for the '<em><b>Profile Ids</b></em>' attribute feature.
         *
         */
        EAttribute MINSTALLABLE_UNITS__PROFILE_IDS = PackageModelPackage.eINSTANCE.getMInstallableUnits_ProfileIds();

        /**
         * The meta object literal for the '{@link com.pelnelio.studio.internal.installer.model.impl.MCategoryImpl <em>MCategory</em>}' class.
         *
         */
        EClass MCATEGORY = PackageModelPackage.eINSTANCE.getMCategory();

        /**
         * The meta object literal for the '<em><b>Page Type</b></em>' attribute feature.
         *
         */
        EAttribute MCATEGORY__PAGE_TYPE = PackageModelPackage.eINSTANCE.getMCategory_PageType();

        /**
         * The meta object literal for the '<em>EPage Type</em>' data type.
         *
         */
        EDataType EPAGE_TYPE = PackageModelPackage.eINSTANCE.getEPageType();
    }

} // PackageModelPackage
