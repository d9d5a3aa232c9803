package com.pelnelio.studio.internal.installer.model;

import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.studio.internal.api.installer.core.EPageType;

/**
 *
 * A representation of the model object '<em><b>MCategory</b></em>'.
 *
 */
public interface MCategory extends MDescriptor {

    /**
     * Returns the value of the '<em><b>Page Type</b></em>' attribute.
     *
     */
    EPageType getPageType();

    /**
     * Sets the value of the '{@link com.pelnelio.studio.internal.installer.model.MCategory#getPageType <em>Page Type</em>}' attribute.
     *
     */
    void setPageType(EPageType value);
} // MCategory
