package com.pelnelio.studio.internal.installer.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 *
 * A representation of the model object '<em><b>MInstallable Units</b></em>'.
 *
 */
public interface MInstallableUnits extends EObject {

    /**
     * Returns the value of the '<em><b>Iu</b></em>' attribute list.
     * The list contents are of type {@link java.lang.String}.
     *
     */
    EList<String> getIu();

    /**
     * Returns the value of the '<em><b>Profile Ids</b></em>' attribute.
     *
     */
    String getProfileIds();

    /**
     * Sets the value of the '{@link com.pelnelio.studio.internal.installer.model.MInstallableUnits#getProfileIds <em>Profile Ids</em>}' attribute.
     *
     */
    void setProfileIds(String value);
} // MInstallableUnits
