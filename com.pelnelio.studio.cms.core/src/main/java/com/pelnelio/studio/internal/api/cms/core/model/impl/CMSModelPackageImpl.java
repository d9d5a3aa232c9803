/*
 * Builds the Ecore metamodel of the CMS content model in code and registers it under its namespace
 * URI. `init` runs the steps in a fixed order. It first reuses or constructs the package and loads
 * the IDE model package it depends on. It then calls `createPackageContents`, which makes empty
 * classes, features and the enum with their numeric IDs, and `initializePackageContents`, which
 * sets names, supertypes, types, bounds and enum literals and adds XML mapping annotations.
 * Finally it freezes the package and puts it in the registry. Each feature getter reads its
 * class's local feature list by position, so those positions must match the creation order in
 * `createPackageContents`.
 */
package com.pelnelio.studio.internal.api.cms.core.model.impl;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.studio.internal.api.cms.core.model.CMSModelFactory;
import com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage;
import com.pelnelio.studio.internal.api.cms.core.model.ContentType;
import com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot;
import com.pelnelio.studio.internal.api.cms.core.model.MCategories;
import com.pelnelio.studio.internal.api.cms.core.model.MCategory;
import com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData;
import com.pelnelio.studio.internal.api.cms.core.model.MContentItem;
import com.pelnelio.studio.internal.api.cms.core.model.MContentItems;
import com.pelnelio.studio.internal.api.cms.core.model.MContentProject;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class CMSModelPackageImpl extends EPackageImpl implements CMSModelPackage 
{
	/**
	 * These metamodel handles stay null until `createPackageContents` runs, and every getter below
	 * depends on them.
	 */
	private EClass documentRootEClass = null;
	private EClass mContentItemEClass = null;
	private EClass mContentProjectEClass = null;
	private EClass mContentCommitDataEClass = null;
	private EClass mContentItemsEClass = null;
	private EClass mCategoryEClass = null;
	private EClass mCategoriesEClass = null;
	private EEnum contentTypeEEnum = null;
	/**
	 * Local alias so the containment flag passed to `initEReference` reads by its meaning; it has
	 * the same value as `IS_COMPOSITE`.
	 */
	private static final boolean IS_CONTAINMENT = IS_COMPOSITE;

	/**
	 * Binds the package to its namespace URI and to the factory singleton, which
	 * `getCMSModelFactory` later returns via `getEFactoryInstance`.
	 */
	private CMSModelPackageImpl()
	{
		super("http://www.pelnelio.com/sls/CMSContent.ecore", CMSModelFactory.eINSTANCE);
	}

	/**
	 * Static, so it is shared by every caller in the class loader. It is set to true before the
	 * contents are built, which means every later call takes the registry shortcut in `init`.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it depends.
	 */

	public static CMSModelPackage init()
	{
		// Once initialised, returns whatever the registry holds under the namespace URI without
		// rebuilding anything.
		if (isInited) return (CMSModelPackage)EPackage.Registry.INSTANCE.getEPackage("http://www.pelnelio.com/sls/CMSContent.ecore");

	    CMSModelPackageImpl theCMSModelPackage = (CMSModelPackageImpl)(EPackage.Registry.INSTANCE.get("http://www.pelnelio.com/sls/CMSContent.ecore") instanceof CMSModelPackageImpl ? EPackage.Registry.INSTANCE.get("http://www.pelnelio.com/sls/CMSContent.ecore") : new CMSModelPackageImpl());
	    isInited = true;

	    // Touching the IDE package forces it to be loaded first. `initializePackageContents`
	    // fetches it from the registry to use its `MDescriptor` class as a supertype; without it
	    // loaded, that lookup could return null.
	    IDEModelPackage.eINSTANCE.eClass();

	    // Contents must be created before they are initialised because initialisation reads the
	    // `EClass` fields. Freezing comes last, once the metamodel is complete.
	    theCMSModelPackage.createPackageContents();
	    theCMSModelPackage.initializePackageContents();
	    theCMSModelPackage.freeze();

	    // Registration happens after freezing, so other code finds a fully built package under
	    // this URI.
	    EPackage.Registry.INSTANCE.put("http://www.pelnelio.com/sls/CMSContent.ecore", theCMSModelPackage);
	    return theCMSModelPackage;
  }

	@Override
	public EClass getDocumentRoot()
	{
		return documentRootEClass;
	}

	@Override
	public EAttribute getDocumentRoot_Mixed()
	{
		return (EAttribute)documentRootEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getDocumentRoot_XMLNSPrefixMap() 
	{
		return (EReference)documentRootEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EReference getDocumentRoot_XSISchemaLocation()
	{
		return (EReference)documentRootEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EReference getDocumentRoot_ContentItems() 
	{
		return (EReference)documentRootEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EReference getDocumentRoot_Contents() 
	{
		return (EReference)documentRootEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EClass getMContentItem() 
	{
		return mContentItemEClass;
	}

	/**
	 * `getEStructuralFeatures` lists only locally declared features, so the features inherited
	 * from `MDescriptor` and `MCategory` do not shift these indexes 0 to 3.
	 */
	@Override
	public EAttribute getMContentItem_ContentType()
	{
		return (EAttribute)mContentItemEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getMContentItem_ContentRoot()
	{
		return (EAttribute)mContentItemEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getMContentItem_OpenedResource()
	{
		return (EAttribute)mContentItemEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getMContentItem_OpenedFolder()
	{
		return (EAttribute)mContentItemEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EClass getMContentProject()
	{
		return mContentProjectEClass;
	}

	@Override
	public EClass getMContentCommitData()
	{
		return mContentCommitDataEClass;
	}

	@Override
	public EReference getMContentCommitData_Project() 
	{
		return (EReference)mContentCommitDataEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getMContentCommitData_UserName()
	{
		return (EAttribute)mContentCommitDataEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getMContentCommitData_CommitMessage() 
	{
		return (EAttribute)mContentCommitDataEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EClass getMContentItems() 
	{
		return mContentItemsEClass;
	}

	@Override
	public EReference getMContentItems_ContentItems() 
	{
		return (EReference)mContentItemsEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getMCategory() 
	{
		return mCategoryEClass;
	}

	@Override
	public EClass getMCategories()
	{ 
		return mCategoriesEClass;
	}

	@Override
	public EReference getMCategories_Categories() 
	{
		return (EReference)mCategoriesEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EEnum getContentType() 
	{
		return contentTypeEEnum;
	}

	@Override
	public CMSModelFactory getCMSModelFactory()
	{
		return (CMSModelFactory)getEFactoryInstance();
	}

	/**
	 * Guards against building the contents twice if `createPackageContents` is called again.
	 */
	private boolean isCreated = false;

	/**
	 * Only creates classes, features and the enum and assigns their IDs; names, types, bounds and
	 * supertypes are filled in later by `initializePackageContents`.
	 */
	public void createPackageContents() 
	{
		if (isCreated) return;
	    isCreated = true;

	    documentRootEClass = createEClass(DOCUMENT_ROOT);
	    createEAttribute(documentRootEClass, DOCUMENT_ROOT__MIXED);
	    createEReference(documentRootEClass, DOCUMENT_ROOT__XMLNS_PREFIX_MAP);
	    createEReference(documentRootEClass, DOCUMENT_ROOT__XSI_SCHEMA_LOCATION);
	    createEReference(documentRootEClass, DOCUMENT_ROOT__CONTENT_ITEMS);
	    createEReference(documentRootEClass, DOCUMENT_ROOT__CONTENTS);

	    // Feature IDs of MContentItem follow those it inherits
	    mContentItemEClass = createEClass(MCONTENT_ITEM);
	    createEAttribute(mContentItemEClass, MCONTENT_ITEM__CONTENT_TYPE);
	    createEAttribute(mContentItemEClass, MCONTENT_ITEM__CONTENT_ROOT);
	    createEAttribute(mContentItemEClass, MCONTENT_ITEM__OPENED_RESOURCE);
	    createEAttribute(mContentItemEClass, MCONTENT_ITEM__OPENED_FOLDER);

	    // `MContentProject` and `MCategory` declare no features of their own; whatever they carry
	    // comes from the supertypes added during initialisation.
	    mContentProjectEClass = createEClass(MCONTENT_PROJECT);

	    mContentCommitDataEClass = createEClass(MCONTENT_COMMIT_DATA);
	    createEReference(mContentCommitDataEClass, MCONTENT_COMMIT_DATA__PROJECT);
	    createEAttribute(mContentCommitDataEClass, MCONTENT_COMMIT_DATA__USER_NAME);
	    createEAttribute(mContentCommitDataEClass, MCONTENT_COMMIT_DATA__COMMIT_MESSAGE);

	    mContentItemsEClass = createEClass(MCONTENT_ITEMS);
	    createEReference(mContentItemsEClass, MCONTENT_ITEMS__CONTENT_ITEMS);
	    
	    mCategoryEClass = createEClass(MCATEGORY);

	    mCategoriesEClass = createEClass(MCATEGORIES);
	    createEReference(mCategoriesEClass, MCATEGORIES__CATEGORIES);

	    contentTypeEEnum = createEEnum(CONTENT_TYPE);
	}

	/**
	 * Guards `initializePackageContents` the same way `isCreated` guards creation.
	 */
	private boolean isInitialized = false;


	public void initializePackageContents()
	{
		if (isInitialized) return;
	    isInitialized = true;

	    setName("model");
	    setNsPrefix("contentItem");
	    setNsURI("http://www.pelnelio.com/sls/CMSContent.ecore");

	    IDEModelPackage theIDEModelPackage = (IDEModelPackage)EPackage.Registry.INSTANCE.getEPackage("http://www.pelnelio.com/sls/IDE.ecore");

	    // `MContentItem` has two supertypes and `MContentProject` extends `MContentItem`. A
	    // project can therefore be stored wherever a content item or a category is expected, such
	    // as the `contentItems` and `categories` containment lists.
	    mContentItemEClass.getESuperTypes().add(theIDEModelPackage.getMDescriptor());
	    mContentItemEClass.getESuperTypes().add(this.getMCategory());
	    mContentProjectEClass.getESuperTypes().add(this.getMContentItem());
	    mCategoryEClass.getESuperTypes().add(theIDEModelPackage.getMDescriptor());

	    initEClass(documentRootEClass, DocumentRoot.class, "DocumentRoot", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
	    // An upper bound of -1 means unbounded. Document-root features pass null as their
	    // container class, and `mixed` is a non-unique feature map that keeps text and elements in
	    // order.
	    initEAttribute(this.getDocumentRoot_Mixed(), ecorePackage.getEFeatureMapEntry(), "mixed", null, 0, -1, null, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	    // These two maps are transient, so they are not saved as ordinary features. Their content
	    // is written as the `xmlns` and `xsi:schemaLocation` attributes given in the annotations
	    // below.
	    initEReference(this.getDocumentRoot_XMLNSPrefixMap(), ecorePackage.getEStringToStringMapEntry(), null, "xMLNSPrefixMap", null, 0, -1, null, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_CONTAINMENT, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	    initEReference(this.getDocumentRoot_XSISchemaLocation(), ecorePackage.getEStringToStringMapEntry(), null, "xSISchemaLocation", null, 0, -1, null, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_CONTAINMENT, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	    initEReference(this.getDocumentRoot_ContentItems(), this.getMContentItems(), null, "contentItems", null, 0, -1, null, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_CONTAINMENT, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	    initEReference(this.getDocumentRoot_Contents(), this.getMCategories(), null, "contents", null, 0, -1, null, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_CONTAINMENT, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

	    initEClass(mContentItemEClass, MContentItem.class, "MContentItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
	    // Typed by the `ContentType` enum declared at the end of this method, so values are
	    // limited to its literals, 0..1.
	    initEAttribute(this.getMContentItem_ContentType(), this.getContentType(), "contentType", null, 0, 1, MContentItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	    initEAttribute(this.getMContentItem_ContentRoot(), ecorePackage.getEString(), "contentRoot", null, 0, 1, MContentItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	    initEAttribute(this.getMContentItem_OpenedResource(), ecorePackage.getEString(), "openedResource", null, 0, 1, MContentItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	    initEAttribute(this.getMContentItem_OpenedFolder(), ecorePackage.getEString(), "openedFolder", null, 0, 1, MContentItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

	    initEClass(mContentProjectEClass, MContentProject.class, "MContentProject", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

	    initEClass(mContentCommitDataEClass, MContentCommitData.class, "MContentCommitData", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
	    // Non-containment with proxy resolution, so commit data only points at a project held
	    // elsewhere, possibly in another resource, instead of owning it.
	    initEReference(this.getMContentCommitData_Project(), this.getMContentProject(), null, "project", null, 0, 1, MContentCommitData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_CONTAINMENT, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	    initEAttribute(this.getMContentCommitData_UserName(), ecorePackage.getEString(), "userName", null, 0, 1, MContentCommitData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	    initEAttribute(this.getMContentCommitData_CommitMessage(), ecorePackage.getEString(), "commitMessage", null, 0, 1, MContentCommitData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

	    initEClass(mContentItemsEClass, MContentItems.class, "MContentItems", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
	    // Containment with 0..* bounds means an `MContentItems` owns its items. Adding an item
	    // here removes it from any previous container.
	    initEReference(this.getMContentItems_ContentItems(), this.getMContentItem(), null, "contentItems", null, 0, -1, MContentItems.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_CONTAINMENT, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

	    initEClass(mCategoryEClass, MCategory.class, "MCategory", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

	    initEClass(mCategoriesEClass, MCategories.class, "MCategories", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
	    initEReference(this.getMCategories_Categories(), this.getMCategory(), null, "categories", null, 0, -1, MCategories.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_CONTAINMENT, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

	    // Literals are added in the order listed, which fixes their position in the `EEnum`, with
	    // `UNDEFINED` first.
	    initEEnum(contentTypeEEnum, ContentType.class, "ContentType");
	    addEEnumLiteral(contentTypeEEnum, ContentType.UNDEFINED);
	    addEEnumLiteral(contentTypeEEnum, ContentType.PRESENTATIONS);
	    addEEnumLiteral(contentTypeEEnum, ContentType.UNIVERSITY);
	    addEEnumLiteral(contentTypeEEnum, ContentType.KIT_DOCS);
	    addEEnumLiteral(contentTypeEEnum, ContentType.APP_NOTES);
	    addEEnumLiteral(contentTypeEEnum, ContentType.DEMOS);
	    addEEnumLiteral(contentTypeEEnum, ContentType.SOFTWARE_DOCS);
	    
	    // Create resource
	    createResource("http://www.pelnelio.com/sls/CMSContent.ecore");

	    // Create annotations
	    this.createExtendedMetaDataAnnotations();
	  }

	  /**
	   * Initializes the annotations for <b>http:///org/eclipse/emf/ecore/util/ExtendedMetaData</b>.
	   */
	  protected void createExtendedMetaDataAnnotations() {
		  // Each details array holds alternating key and value strings. The empty name with kind
		  // `mixed` marks `DocumentRoot` as the document root in Ecore's extended metadata.
		  String source = "http:///org/eclipse/emf/ecore/util/ExtendedMetaData";
		  addAnnotation(documentRootEClass, source, new String[] { "name", "", "kind", "mixed" });
		  addAnnotation(this.getDocumentRoot_Mixed(), source, new String[] { "kind", "elementWildcard", "name", ":mixed" });
		  addAnnotation(this.getDocumentRoot_XMLNSPrefixMap(), source, new String[] { "kind", "attribute", "name", "xmlns:prefix" });
		  addAnnotation(this.getDocumentRoot_XSISchemaLocation(), source, new String[] { "kind", "attribute", "name", "xsi:schemaLocation" });
		  // `##targetNamespace` puts these top-level elements in the package namespace. The
		  // `contents` feature is serialized under the element name `categories`, not its feature
		  // name.
		  addAnnotation(this.getDocumentRoot_ContentItems(), source, new String[] { "name", "contentItems", "namespace", "##targetNamespace", "kind", "element"});

		  addAnnotation(this.getDocumentRoot_Contents(), source, new String[] { "name", "categories", "namespace", "##targetNamespace", "kind", "element"});

		  addAnnotation(mContentItemEClass, source, new String[] {"name", "contentItem", "kind", "elementOnly", "namespace", "##targetNamespace"});

		  // Only `openedResource` and `openedFolder` are mapped explicitly as XML elements;
		  // `contentType` and `contentRoot` carry no annotation here.
		  addAnnotation(getMContentItem_OpenedResource(), source, new String[] {"kind", "element"});

		  addAnnotation(getMContentItem_OpenedFolder(), source, new String[] {"kind", "element"});

		  addAnnotation(mContentProjectEClass, source, new String[] {"name", "contentItemProject", "kind", "elementOnly", "namespace", "##targetNamespace"});

		  addAnnotation(mContentCommitDataEClass, source, new String[] {"name", "contentItemCommit", "kind", "elementOnly", "namespace", "##targetNamespace"});

		  // Unlike the other classes, `MContentItems` and `MCategories` set a name and namespace
		  // but no `kind`.
		  addAnnotation(mContentItemsEClass, source, new String[] { "name", "contentItems", "namespace", "##targetNamespace"});

		  addAnnotation(this.getMContentItems_ContentItems(), source, new String[] { "name", "contentItem", "kind", "element", "namespace", "##targetNamespace"});

		  addAnnotation(mCategoryEClass, source, new String[] { "name", "category", "namespace", "##targetNamespace", "kind", "elementOnly"});

		  addAnnotation(mCategoriesEClass, source, new String[] { "name", "categories", "namespace", "##targetNamespace"});

		  // Each entry of the `categories` list is written as a `category` element, matching the
		  // `MCategory` class name mapping above.
		  addAnnotation(this.getMCategories_Categories(), source, new String[] { "name", "category", "kind", "element", "namespace", "##targetNamespace"});
	  }
}
