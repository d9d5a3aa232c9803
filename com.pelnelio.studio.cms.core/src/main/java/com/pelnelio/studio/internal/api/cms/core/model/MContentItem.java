package com.pelnelio.studio.internal.api.cms.core.model;

import com.pelnelio.ide.internal.api.core.model.MDescriptor;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>MContent Item</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.pelnelio.studio.internal.api.cms.core.model.MContentItem#getContentType <em>Content Type</em>}</li>
 *   <li>{@link com.pelnelio.studio.internal.api.cms.core.model.MContentItem#getContentRoot <em>Content Root</em>}</li>
 *   <li>{@link com.pelnelio.studio.internal.api.cms.core.model.MContentItem#getOpenedResource <em>Opened Resource</em>}</li>
 *   <li>{@link com.pelnelio.studio.internal.api.cms.core.model.MContentItem#getOpenedFolder <em>Opened Folder</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getMContentItem()
 * @model
 * @generated
 */
public interface MContentItem extends MDescriptor, MCategory {
    /**
   * Returns the value of the '<em><b>Content Type</b></em>' attribute.
   * The literals are from the enumeration {@link com.pelnelio.studio.internal.api.cms.core.model.ContentType}.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Content Type</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Content Type</em>' attribute.
   * @see com.pelnelio.studio.internal.api.cms.core.model.ContentType
   * @see #setContentType(ContentType)
   * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getMContentItem_ContentType()
   * @model
   * @generated
   */
  ContentType getContentType();

      /**
   * Sets the value of the '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentItem#getContentType <em>Content Type</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Content Type</em>' attribute.
   * @see com.pelnelio.studio.internal.api.cms.core.model.ContentType
   * @see #getContentType()
   * @generated
   */
  void setContentType(ContentType value);

      /**
   * Returns the value of the '<em><b>Content Root</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Content Root</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Content Root</em>' attribute.
   * @see #setContentRoot(String)
   * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getMContentItem_ContentRoot()
   * @model
   * @generated
   */
  String getContentRoot();

      /**
   * Sets the value of the '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentItem#getContentRoot <em>Content Root</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Content Root</em>' attribute.
   * @see #getContentRoot()
   * @generated
   */
  void setContentRoot(String value);

      /**
   * Returns the value of the '<em><b>Opened Resource</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Opened Resource</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Opened Resource</em>' attribute.
   * @see #setOpenedResource(String)
   * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getMContentItem_OpenedResource()
   * @model
   * @generated
   */
  String getOpenedResource();

      /**
   * Sets the value of the '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentItem#getOpenedResource <em>Opened Resource</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Opened Resource</em>' attribute.
   * @see #getOpenedResource()
   * @generated
   */
  void setOpenedResource(String value);

      /**
   * Returns the value of the '<em><b>Opened Folder</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Opened Folder</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Opened Folder</em>' attribute.
   * @see #setOpenedFolder(String)
   * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getMContentItem_OpenedFolder()
   * @model
   * @generated
   */
  String getOpenedFolder();

      /**
   * Sets the value of the '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentItem#getOpenedFolder <em>Opened Folder</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Opened Folder</em>' attribute.
   * @see #getOpenedFolder()
   * @generated
   */
  void setOpenedFolder(String value);

    } // MContentItem
