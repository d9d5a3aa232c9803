package com.pelnelio.studio.internal.api.cms.core.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>MContent Items</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.pelnelio.studio.internal.api.cms.core.model.MContentItems#getContentItems <em>Content Items</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getMContentItems()
 * @model
 * @generated
 */
public interface MContentItems extends EObject {
    /**
   * Returns the value of the '<em><b>Content Items</b></em>' containment reference list.
   * The list contents are of type {@link com.pelnelio.studio.internal.api.cms.core.model.MContentItem}.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Content Items</em>' containment reference list isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Content Items</em>' containment reference list.
   * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getMContentItems_ContentItems()
   * @model containment="true"
   * @generated
   */
  EList<MContentItem> getContentItems();

    } // MContentItems
