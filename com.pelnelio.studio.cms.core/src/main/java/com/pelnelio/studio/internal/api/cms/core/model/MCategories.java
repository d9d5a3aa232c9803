package com.pelnelio.studio.internal.api.cms.core.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>MCategories</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.pelnelio.studio.internal.api.cms.core.model.MCategories#getCategories <em>Categories</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getMCategories()
 * @model
 * @generated
 */
public interface MCategories extends EObject {
    /**
   * Returns the value of the '<em><b>Categories</b></em>' containment reference list.
   * The list contents are of type {@link com.pelnelio.studio.internal.api.cms.core.model.MCategory}.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Categories</em>' containment reference list isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Categories</em>' containment reference list.
   * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getMCategories_Categories()
   * @model containment="true"
   * @generated
   */
  EList<MCategory> getCategories();

    } // MCategories
