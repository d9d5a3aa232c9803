package com.pelnelio.studio.internal.api.cms.core.model;

import com.pelnelio.ide.internal.api.core.model.MDescriptor;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>MCategory</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 * </ul>
 * </p>
 *
 * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getMCategory()
 * @model
 * @generated
 */
public interface MCategory extends MDescriptor {
} // MCategory
