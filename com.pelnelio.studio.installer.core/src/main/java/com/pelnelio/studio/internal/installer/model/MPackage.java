package com.pelnelio.studio.internal.installer.model;

import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import org.eclipse.emf.common.util.EList;

/**
 *
 * A representation of the model object '<em><b>MPackage</b></em>'.
 *
 */
public interface MPackage extends MDescriptor {

    /**
     * Returns the value of the '<em><b>Ius</b></em>' containment reference list.
     * The list contents are of type {@link com.pelnelio.studio.internal.installer.model.MInstallableUnits}.
     *
     */
    EList<MInstallableUnits> getIus();

    /**
     * Returns the value of the '<em><b>Included Packages</b></em>' attribute list.
     * The list contents are of type {@link java.lang.String}.
     *
     */
    EList<String> getIncludedPackages();

    /**
     * Returns the value of the '<em><b>Replaces</b></em>' attribute list.
     * The list contents are of type {@link java.lang.String}.
     *
     */
    EList<String> getReplaces();
} // MPackage
