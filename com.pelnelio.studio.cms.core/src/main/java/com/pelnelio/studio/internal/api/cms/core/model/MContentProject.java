package com.pelnelio.studio.internal.api.cms.core.model;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>MContent Project</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 * </ul>
 * </p>
 *
 * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getMContentProject()
 * @model
 * @generated
 */
public interface MContentProject extends MContentItem {
} // MContentProject
