/*
 * Property keys in the product scope, which is Activator.ID followed by ".product".
 */
package com.pelnelio.studio.internal.api.installer.core;

import com.pelnelio.studio.internal.installer.core.Activator;

public final class ProductProperties {

    public static final String PROPERTY_SCOPE = Activator.ID + ".product"; //$NON-NLS-1$
    
    public static final String POST_INSTALL_APPLICATION = "postInstallApplication"; //$NON-NLS-1$
}
