package com.pelnelio.studio.internal.api.cms.core.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.FeatureMap;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Document Root</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot#getMixed <em>Mixed</em>}</li>
 *   <li>{@link com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot#getXMLNSPrefixMap <em>XMLNS Prefix Map</em>}</li>
 *   <li>{@link com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot#getXSISchemaLocation <em>XSI Schema Location</em>}</li>
 *   <li>{@link com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot#getContentItems <em>Content Items</em>}</li>
 *   <li>{@link com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot#getContents <em>Contents</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getDocumentRoot()
 * @model
 * @generated
 */
public interface DocumentRoot extends EObject {
    /**
   * Returns the value of the '<em><b>Mixed</b></em>' attribute list.
   * The list contents are of type {@link org.eclipse.emf.ecore.util.FeatureMap.Entry}.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Mixed</em>' attribute list isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Mixed</em>' attribute list.
   * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getDocumentRoot_Mixed()
   * @model unique="false" dataType="org.eclipse.emf.ecore.EFeatureMapEntry" many="true"
   * @generated
   */
  FeatureMap getMixed();

      /**
   * Returns the value of the '<em><b>XMLNS Prefix Map</b></em>' map.
   * The key is of type {@link java.lang.String},
   * and the value is of type {@link java.lang.String},
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>XMLNS Prefix Map</em>' map isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>XMLNS Prefix Map</em>' map.
   * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getDocumentRoot_XMLNSPrefixMap()
   * @model mapType="org.eclipse.emf.ecore.EStringToStringMapEntry<org.eclipse.emf.ecore.EString, org.eclipse.emf.ecore.EString>" keyDataType="org.eclipse.emf.ecore.EString" valueDataType="org.eclipse.emf.ecore.EString" transient="true"
   * @generated
   */
  EMap<String, String> getXMLNSPrefixMap();

      /**
   * Returns the value of the '<em><b>XSI Schema Location</b></em>' map.
   * The key is of type {@link java.lang.String},
   * and the value is of type {@link java.lang.String},
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>XSI Schema Location</em>' map isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>XSI Schema Location</em>' map.
   * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getDocumentRoot_XSISchemaLocation()
   * @model mapType="org.eclipse.emf.ecore.EStringToStringMapEntry<org.eclipse.emf.ecore.EString, org.eclipse.emf.ecore.EString>" keyDataType="org.eclipse.emf.ecore.EString" valueDataType="org.eclipse.emf.ecore.EString" transient="true"
   * @generated
   */
  EMap<String, String> getXSISchemaLocation();

      /**
   * Returns the value of the '<em><b>Content Items</b></em>' containment reference list.
   * The list contents are of type {@link com.pelnelio.studio.internal.api.cms.core.model.MContentItems}.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Content Items</em>' containment reference list isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Content Items</em>' containment reference list.
   * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getDocumentRoot_ContentItems()
   * @model containment="true"
   * @generated
   */
  EList<MContentItems> getContentItems();

      /**
   * Returns the value of the '<em><b>Contents</b></em>' containment reference list.
   * The list contents are of type {@link com.pelnelio.studio.internal.api.cms.core.model.MCategories}.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Contents</em>' containment reference list isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Contents</em>' containment reference list.
   * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getDocumentRoot_Contents()
   * @model containment="true"
   * @generated
   */
  EList<MCategories> getContents();

    } // DocumentRoot
