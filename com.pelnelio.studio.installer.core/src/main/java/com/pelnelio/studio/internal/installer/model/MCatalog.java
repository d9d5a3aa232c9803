package com.pelnelio.studio.internal.installer.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 *
 * A representation of the model object '<em><b>MCatalog</b></em>'.
 *
 */
public interface MCatalog extends EObject {

    /**
     * Returns the value of the '<em><b>Packages</b></em>' containment reference list.
     * The list contents are of type {@link com.pelnelio.studio.internal.installer.model.MPackage}.
     *
     */
    EList<MPackage> getPackages();

    /**
     * Returns the value of the '<em><b>Categories</b></em>' containment reference list.
     * The list contents are of type {@link com.pelnelio.studio.internal.installer.model.MCategory}.
     *
     */
    EList<MCategory> getCategories();
} // MCatalog
