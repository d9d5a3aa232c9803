package com.pelnelio.studio.internal.api.cms.core.model;

import com.pelnelio.studio.internal.api.cms.core.model.impl.CMSModelPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each operation of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelFactory
 * @model kind="package"
 * @generated
 */
public interface CMSModelPackage extends EPackage {
    /**
   * The package name.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  String eNAME = "model";

        /**
   * The package namespace URI.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  String eNS_URI = "http://www.pelnelio.com/sls/CMSContent.ecore";

        /**
   * The package namespace name.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  String eNS_PREFIX = "contentItem";

        /**
   * The singleton instance of the package.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  CMSModelPackage eINSTANCE = CMSModelPackageImpl.init();

      /**
   * The meta object id for the '{@link com.pelnelio.studio.internal.api.cms.core.model.impl.DocumentRootImpl <em>Document Root</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.pelnelio.studio.internal.api.cms.core.model.impl.DocumentRootImpl
   * @see com.pelnelio.studio.internal.api.cms.core.model.impl.CMSModelPackageImpl#getDocumentRoot()
   * @generated
   */
  int DOCUMENT_ROOT = 0;

      /**
   * The feature id for the '<em><b>Mixed</b></em>' attribute list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int DOCUMENT_ROOT__MIXED = 0;

      /**
   * The feature id for the '<em><b>XMLNS Prefix Map</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int DOCUMENT_ROOT__XMLNS_PREFIX_MAP = 1;

      /**
   * The feature id for the '<em><b>XSI Schema Location</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int DOCUMENT_ROOT__XSI_SCHEMA_LOCATION = 2;

      /**
   * The feature id for the '<em><b>Content Items</b></em>' containment reference list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int DOCUMENT_ROOT__CONTENT_ITEMS = 3;

      /**
   * The feature id for the '<em><b>Contents</b></em>' containment reference list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int DOCUMENT_ROOT__CONTENTS = 4;

      /**
   * The number of structural features of the '<em>Document Root</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int DOCUMENT_ROOT_FEATURE_COUNT = 5;

      /**
   * The meta object id for the '{@link com.pelnelio.studio.internal.api.cms.core.model.impl.MContentItemImpl <em>MContent Item</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.pelnelio.studio.internal.api.cms.core.model.impl.MContentItemImpl
   * @see com.pelnelio.studio.internal.api.cms.core.model.impl.CMSModelPackageImpl#getMContentItem()
   * @generated
   */
  int MCONTENT_ITEM = 1;

      /**
   * The feature id for the '<em><b>Id</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_ITEM__ID = CMSModelPackage.MCATEGORY__ID;

      /**
   * The feature id for the '<em><b>Name</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_ITEM__NAME = CMSModelPackage.MCATEGORY__NAME;

      /**
   * The feature id for the '<em><b>Label</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_ITEM__LABEL = CMSModelPackage.MCATEGORY__LABEL;

      /**
   * The feature id for the '<em><b>Description</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_ITEM__DESCRIPTION = CMSModelPackage.MCATEGORY__DESCRIPTION;

      /**
   * The feature id for the '<em><b>Properties</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_ITEM__PROPERTIES = CMSModelPackage.MCATEGORY__PROPERTIES;

      /**
   * The feature id for the '<em><b>Property Scope</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_ITEM__PROPERTY_SCOPE = CMSModelPackage.MCATEGORY__PROPERTY_SCOPE;

      /**
   * The feature id for the '<em><b>Content Type</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_ITEM__CONTENT_TYPE = CMSModelPackage.MCATEGORY_FEATURE_COUNT + 0;

      /**
   * The feature id for the '<em><b>Content Root</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_ITEM__CONTENT_ROOT = CMSModelPackage.MCATEGORY_FEATURE_COUNT + 1;

      /**
   * The feature id for the '<em><b>Opened Resource</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_ITEM__OPENED_RESOURCE = CMSModelPackage.MCATEGORY_FEATURE_COUNT + 2;

      /**
   * The feature id for the '<em><b>Opened Folder</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_ITEM__OPENED_FOLDER = CMSModelPackage.MCATEGORY_FEATURE_COUNT + 3;

      /**
   * The number of structural features of the '<em>MContent Item</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_ITEM_FEATURE_COUNT = CMSModelPackage.MCATEGORY_FEATURE_COUNT + 4;

      /**
   * The meta object id for the '{@link com.pelnelio.studio.internal.api.cms.core.model.impl.MContentProjectImpl <em>MContent Project</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.pelnelio.studio.internal.api.cms.core.model.impl.MContentProjectImpl
   * @see com.pelnelio.studio.internal.api.cms.core.model.impl.CMSModelPackageImpl#getMContentProject()
   * @generated
   */
  int MCONTENT_PROJECT = 2;

      /**
   * The feature id for the '<em><b>Id</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_PROJECT__ID = MCONTENT_ITEM__ID;

      /**
   * The feature id for the '<em><b>Name</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_PROJECT__NAME = MCONTENT_ITEM__NAME;

      /**
   * The feature id for the '<em><b>Label</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_PROJECT__LABEL = MCONTENT_ITEM__LABEL;

      /**
   * The feature id for the '<em><b>Description</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_PROJECT__DESCRIPTION = MCONTENT_ITEM__DESCRIPTION;

      /**
   * The feature id for the '<em><b>Properties</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_PROJECT__PROPERTIES = MCONTENT_ITEM__PROPERTIES;

      /**
   * The feature id for the '<em><b>Property Scope</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_PROJECT__PROPERTY_SCOPE = MCONTENT_ITEM__PROPERTY_SCOPE;

      /**
   * The feature id for the '<em><b>Content Type</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_PROJECT__CONTENT_TYPE = MCONTENT_ITEM__CONTENT_TYPE;

      /**
   * The feature id for the '<em><b>Content Root</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_PROJECT__CONTENT_ROOT = MCONTENT_ITEM__CONTENT_ROOT;

      /**
   * The feature id for the '<em><b>Opened Resource</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_PROJECT__OPENED_RESOURCE = MCONTENT_ITEM__OPENED_RESOURCE;

      /**
   * The feature id for the '<em><b>Opened Folder</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_PROJECT__OPENED_FOLDER = MCONTENT_ITEM__OPENED_FOLDER;

      /**
   * The number of structural features of the '<em>MContent Project</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_PROJECT_FEATURE_COUNT = MCONTENT_ITEM_FEATURE_COUNT + 0;

      /**
   * The meta object id for the '{@link com.pelnelio.studio.internal.api.cms.core.model.impl.MContentCommitDataImpl <em>MContent Commit Data</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.pelnelio.studio.internal.api.cms.core.model.impl.MContentCommitDataImpl
   * @see com.pelnelio.studio.internal.api.cms.core.model.impl.CMSModelPackageImpl#getMContentCommitData()
   * @generated
   */
  int MCONTENT_COMMIT_DATA = 3;

      /**
   * The feature id for the '<em><b>Project</b></em>' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_COMMIT_DATA__PROJECT = 0;

      /**
   * The feature id for the '<em><b>User Name</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_COMMIT_DATA__USER_NAME = 1;

      /**
   * The feature id for the '<em><b>Commit Message</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_COMMIT_DATA__COMMIT_MESSAGE = 2;

      /**
   * The number of structural features of the '<em>MContent Commit Data</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_COMMIT_DATA_FEATURE_COUNT = 3;

      /**
   * The meta object id for the '{@link com.pelnelio.studio.internal.api.cms.core.model.impl.MContentItemsImpl <em>MContent Items</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.pelnelio.studio.internal.api.cms.core.model.impl.MContentItemsImpl
   * @see com.pelnelio.studio.internal.api.cms.core.model.impl.CMSModelPackageImpl#getMContentItems()
   * @generated
   */
  int MCONTENT_ITEMS = 4;

      /**
   * The feature id for the '<em><b>Content Items</b></em>' containment reference list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_ITEMS__CONTENT_ITEMS = 0;

      /**
   * The number of structural features of the '<em>MContent Items</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCONTENT_ITEMS_FEATURE_COUNT = 1;

      /**
   * The meta object id for the '{@link com.pelnelio.studio.internal.api.cms.core.model.impl.MCategoryImpl <em>MCategory</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.pelnelio.studio.internal.api.cms.core.model.impl.MCategoryImpl
   * @see com.pelnelio.studio.internal.api.cms.core.model.impl.CMSModelPackageImpl#getMCategory()
   * @generated
   */
  int MCATEGORY = 5;

      /**
   * The feature id for the '<em><b>Id</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCATEGORY__ID = 0;

      /**
   * The feature id for the '<em><b>Name</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCATEGORY__NAME = 1;

      /**
   * The feature id for the '<em><b>Label</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCATEGORY__LABEL = 2;

      /**
   * The feature id for the '<em><b>Description</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCATEGORY__DESCRIPTION = 3;

      /**
   * The feature id for the '<em><b>Properties</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCATEGORY__PROPERTIES = 4;

      /**
   * The feature id for the '<em><b>Property Scope</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCATEGORY__PROPERTY_SCOPE = 5;

      /**
   * The number of structural features of the '<em>MCategory</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCATEGORY_FEATURE_COUNT = 6;

      /**
   * The meta object id for the '{@link com.pelnelio.studio.internal.api.cms.core.model.impl.MCategoriesImpl <em>MCategories</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.pelnelio.studio.internal.api.cms.core.model.impl.MCategoriesImpl
   * @see com.pelnelio.studio.internal.api.cms.core.model.impl.CMSModelPackageImpl#getMCategories()
   * @generated
   */
  int MCATEGORIES = 6;

      /**
   * The feature id for the '<em><b>Categories</b></em>' containment reference list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCATEGORIES__CATEGORIES = 0;

      /**
   * The number of structural features of the '<em>MCategories</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  int MCATEGORIES_FEATURE_COUNT = 1;

      /**
   * The meta object id for the '{@link com.pelnelio.studio.internal.api.cms.core.model.ContentType <em>Content Type</em>}' enum.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.pelnelio.studio.internal.api.cms.core.model.ContentType
   * @see com.pelnelio.studio.internal.api.cms.core.model.impl.CMSModelPackageImpl#getContentType()
   * @generated
   */
  int CONTENT_TYPE = 7;


      /**
   * Returns the meta object for class '{@link com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot <em>Document Root</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>Document Root</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot
   * @generated
   */
  EClass getDocumentRoot();

      /**
   * Returns the meta object for the attribute list '{@link com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot#getMixed <em>Mixed</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute list '<em>Mixed</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot#getMixed()
   * @see #getDocumentRoot()
   * @generated
   */
  EAttribute getDocumentRoot_Mixed();

      /**
   * Returns the meta object for the map '{@link com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot#getXMLNSPrefixMap <em>XMLNS Prefix Map</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the map '<em>XMLNS Prefix Map</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot#getXMLNSPrefixMap()
   * @see #getDocumentRoot()
   * @generated
   */
  EReference getDocumentRoot_XMLNSPrefixMap();

      /**
   * Returns the meta object for the map '{@link com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot#getXSISchemaLocation <em>XSI Schema Location</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the map '<em>XSI Schema Location</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot#getXSISchemaLocation()
   * @see #getDocumentRoot()
   * @generated
   */
  EReference getDocumentRoot_XSISchemaLocation();

      /**
   * Returns the meta object for the containment reference list '{@link com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot#getContentItems <em>Content Items</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the containment reference list '<em>Content Items</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot#getContentItems()
   * @see #getDocumentRoot()
   * @generated
   */
  EReference getDocumentRoot_ContentItems();

      /**
   * Returns the meta object for the containment reference list '{@link com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot#getContents <em>Contents</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the containment reference list '<em>Contents</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot#getContents()
   * @see #getDocumentRoot()
   * @generated
   */
  EReference getDocumentRoot_Contents();

      /**
   * Returns the meta object for class '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentItem <em>MContent Item</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>MContent Item</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.MContentItem
   * @generated
   */
  EClass getMContentItem();

      /**
   * Returns the meta object for the attribute '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentItem#getContentType <em>Content Type</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Content Type</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.MContentItem#getContentType()
   * @see #getMContentItem()
   * @generated
   */
  EAttribute getMContentItem_ContentType();

      /**
   * Returns the meta object for the attribute '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentItem#getContentRoot <em>Content Root</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Content Root</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.MContentItem#getContentRoot()
   * @see #getMContentItem()
   * @generated
   */
  EAttribute getMContentItem_ContentRoot();

      /**
   * Returns the meta object for the attribute '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentItem#getOpenedResource <em>Opened Resource</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Opened Resource</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.MContentItem#getOpenedResource()
   * @see #getMContentItem()
   * @generated
   */
  EAttribute getMContentItem_OpenedResource();

      /**
   * Returns the meta object for the attribute '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentItem#getOpenedFolder <em>Opened Folder</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Opened Folder</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.MContentItem#getOpenedFolder()
   * @see #getMContentItem()
   * @generated
   */
  EAttribute getMContentItem_OpenedFolder();

      /**
   * Returns the meta object for class '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentProject <em>MContent Project</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>MContent Project</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.MContentProject
   * @generated
   */
  EClass getMContentProject();

      /**
   * Returns the meta object for class '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData <em>MContent Commit Data</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>MContent Commit Data</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData
   * @generated
   */
  EClass getMContentCommitData();

      /**
   * Returns the meta object for the reference '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData#getProject <em>Project</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the reference '<em>Project</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData#getProject()
   * @see #getMContentCommitData()
   * @generated
   */
  EReference getMContentCommitData_Project();

      /**
   * Returns the meta object for the attribute '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData#getUserName <em>User Name</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>User Name</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData#getUserName()
   * @see #getMContentCommitData()
   * @generated
   */
  EAttribute getMContentCommitData_UserName();

      /**
   * Returns the meta object for the attribute '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData#getCommitMessage <em>Commit Message</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Commit Message</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData#getCommitMessage()
   * @see #getMContentCommitData()
   * @generated
   */
  EAttribute getMContentCommitData_CommitMessage();

      /**
   * Returns the meta object for class '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentItems <em>MContent Items</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>MContent Items</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.MContentItems
   * @generated
   */
  EClass getMContentItems();

      /**
   * Returns the meta object for the containment reference list '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentItems#getContentItems <em>Content Items</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the containment reference list '<em>Content Items</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.MContentItems#getContentItems()
   * @see #getMContentItems()
   * @generated
   */
  EReference getMContentItems_ContentItems();

      /**
   * Returns the meta object for class '{@link com.pelnelio.studio.internal.api.cms.core.model.MCategory <em>MCategory</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>MCategory</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.MCategory
   * @generated
   */
  EClass getMCategory();

      /**
   * Returns the meta object for class '{@link com.pelnelio.studio.internal.api.cms.core.model.MCategories <em>MCategories</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>MCategories</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.MCategories
   * @generated
   */
  EClass getMCategories();

      /**
   * Returns the meta object for the containment reference list '{@link com.pelnelio.studio.internal.api.cms.core.model.MCategories#getCategories <em>Categories</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the containment reference list '<em>Categories</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.MCategories#getCategories()
   * @see #getMCategories()
   * @generated
   */
  EReference getMCategories_Categories();

      /**
   * Returns the meta object for enum '{@link com.pelnelio.studio.internal.api.cms.core.model.ContentType <em>Content Type</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for enum '<em>Content Type</em>'.
   * @see com.pelnelio.studio.internal.api.cms.core.model.ContentType
   * @generated
   */
  EEnum getContentType();

      /**
   * Returns the factory that creates the instances of the model.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the factory that creates the instances of the model.
   * @generated
   */
  CMSModelFactory getCMSModelFactory();

    /**
   * <!-- begin-user-doc -->
   * Defines literals for the meta objects that represent
   * <ul>
   *   <li>each class,</li>
   *   <li>each feature of each class,</li>
   *   <li>each operation of each class,</li>
   *   <li>each enum,</li>
   *   <li>and each data type</li>
   * </ul>
   * <!-- end-user-doc -->
   * @generated
   */
  interface Literals {
            /**
     * The meta object literal for the '{@link com.pelnelio.studio.internal.api.cms.core.model.impl.DocumentRootImpl <em>Document Root</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.pelnelio.studio.internal.api.cms.core.model.impl.DocumentRootImpl
     * @see com.pelnelio.studio.internal.api.cms.core.model.impl.CMSModelPackageImpl#getDocumentRoot()
     * @generated
     */
    EClass DOCUMENT_ROOT = eINSTANCE.getDocumentRoot();

            /**
     * The meta object literal for the '<em><b>Mixed</b></em>' attribute list feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute DOCUMENT_ROOT__MIXED = eINSTANCE.getDocumentRoot_Mixed();

            /**
     * The meta object literal for the '<em><b>XMLNS Prefix Map</b></em>' map feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EReference DOCUMENT_ROOT__XMLNS_PREFIX_MAP = eINSTANCE.getDocumentRoot_XMLNSPrefixMap();

            /**
     * The meta object literal for the '<em><b>XSI Schema Location</b></em>' map feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EReference DOCUMENT_ROOT__XSI_SCHEMA_LOCATION = eINSTANCE.getDocumentRoot_XSISchemaLocation();

            /**
     * The meta object literal for the '<em><b>Content Items</b></em>' containment reference list feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EReference DOCUMENT_ROOT__CONTENT_ITEMS = eINSTANCE.getDocumentRoot_ContentItems();

            /**
     * The meta object literal for the '<em><b>Contents</b></em>' containment reference list feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EReference DOCUMENT_ROOT__CONTENTS = eINSTANCE.getDocumentRoot_Contents();

            /**
     * The meta object literal for the '{@link com.pelnelio.studio.internal.api.cms.core.model.impl.MContentItemImpl <em>MContent Item</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.pelnelio.studio.internal.api.cms.core.model.impl.MContentItemImpl
     * @see com.pelnelio.studio.internal.api.cms.core.model.impl.CMSModelPackageImpl#getMContentItem()
     * @generated
     */
    EClass MCONTENT_ITEM = eINSTANCE.getMContentItem();

            /**
     * The meta object literal for the '<em><b>Content Type</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute MCONTENT_ITEM__CONTENT_TYPE = eINSTANCE.getMContentItem_ContentType();

            /**
     * The meta object literal for the '<em><b>Content Root</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute MCONTENT_ITEM__CONTENT_ROOT = eINSTANCE.getMContentItem_ContentRoot();

            /**
     * The meta object literal for the '<em><b>Opened Resource</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute MCONTENT_ITEM__OPENED_RESOURCE = eINSTANCE.getMContentItem_OpenedResource();

            /**
     * The meta object literal for the '<em><b>Opened Folder</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute MCONTENT_ITEM__OPENED_FOLDER = eINSTANCE.getMContentItem_OpenedFolder();

            /**
     * The meta object literal for the '{@link com.pelnelio.studio.internal.api.cms.core.model.impl.MContentProjectImpl <em>MContent Project</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.pelnelio.studio.internal.api.cms.core.model.impl.MContentProjectImpl
     * @see com.pelnelio.studio.internal.api.cms.core.model.impl.CMSModelPackageImpl#getMContentProject()
     * @generated
     */
    EClass MCONTENT_PROJECT = eINSTANCE.getMContentProject();

            /**
     * The meta object literal for the '{@link com.pelnelio.studio.internal.api.cms.core.model.impl.MContentCommitDataImpl <em>MContent Commit Data</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.pelnelio.studio.internal.api.cms.core.model.impl.MContentCommitDataImpl
     * @see com.pelnelio.studio.internal.api.cms.core.model.impl.CMSModelPackageImpl#getMContentCommitData()
     * @generated
     */
    EClass MCONTENT_COMMIT_DATA = eINSTANCE.getMContentCommitData();

            /**
     * The meta object literal for the '<em><b>Project</b></em>' reference feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EReference MCONTENT_COMMIT_DATA__PROJECT = eINSTANCE.getMContentCommitData_Project();

            /**
     * The meta object literal for the '<em><b>User Name</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute MCONTENT_COMMIT_DATA__USER_NAME = eINSTANCE.getMContentCommitData_UserName();

            /**
     * The meta object literal for the '<em><b>Commit Message</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute MCONTENT_COMMIT_DATA__COMMIT_MESSAGE = eINSTANCE.getMContentCommitData_CommitMessage();

            /**
     * The meta object literal for the '{@link com.pelnelio.studio.internal.api.cms.core.model.impl.MContentItemsImpl <em>MContent Items</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.pelnelio.studio.internal.api.cms.core.model.impl.MContentItemsImpl
     * @see com.pelnelio.studio.internal.api.cms.core.model.impl.CMSModelPackageImpl#getMContentItems()
     * @generated
     */
    EClass MCONTENT_ITEMS = eINSTANCE.getMContentItems();

            /**
     * The meta object literal for the '<em><b>Content Items</b></em>' containment reference list feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EReference MCONTENT_ITEMS__CONTENT_ITEMS = eINSTANCE.getMContentItems_ContentItems();

            /**
     * The meta object literal for the '{@link com.pelnelio.studio.internal.api.cms.core.model.impl.MCategoryImpl <em>MCategory</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.pelnelio.studio.internal.api.cms.core.model.impl.MCategoryImpl
     * @see com.pelnelio.studio.internal.api.cms.core.model.impl.CMSModelPackageImpl#getMCategory()
     * @generated
     */
    EClass MCATEGORY = eINSTANCE.getMCategory();

            /**
     * The meta object literal for the '{@link com.pelnelio.studio.internal.api.cms.core.model.impl.MCategoriesImpl <em>MCategories</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.pelnelio.studio.internal.api.cms.core.model.impl.MCategoriesImpl
     * @see com.pelnelio.studio.internal.api.cms.core.model.impl.CMSModelPackageImpl#getMCategories()
     * @generated
     */
    EClass MCATEGORIES = eINSTANCE.getMCategories();

            /**
     * The meta object literal for the '<em><b>Categories</b></em>' containment reference list feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EReference MCATEGORIES__CATEGORIES = eINSTANCE.getMCategories_Categories();

            /**
     * The meta object literal for the '{@link com.pelnelio.studio.internal.api.cms.core.model.ContentType <em>Content Type</em>}' enum.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.pelnelio.studio.internal.api.cms.core.model.ContentType
     * @see com.pelnelio.studio.internal.api.cms.core.model.impl.CMSModelPackageImpl#getContentType()
     * @generated
     */
    EEnum CONTENT_TYPE = eINSTANCE.getContentType();

  }

} //CMSModelPackage
