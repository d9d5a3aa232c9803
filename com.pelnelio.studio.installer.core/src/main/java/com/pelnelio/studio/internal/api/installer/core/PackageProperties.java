/*
 * Property keys that PackageDescriptor reads through getProperty and gatherListProperty, with
 * PROPERTY_SCOPE as the default scope that descriptor reports.
 */
package com.pelnelio.studio.internal.api.installer.core;

import com.pelnelio.studio.internal.installer.core.Activator;

public class PackageProperties extends DecoratedProperties {

    public static final String PROPERTY_SCOPE = Activator.ID + ".package"; //$NON-NLS-1$
    
    public static final String CATEGORY_ID = "categoryId"; //$NON-NLS-1$

    public static final String CONFIGURATION_PROVIDER = "configurationProvider"; //$NON-NLS-1$

    public static final String CONFIGURATION_UI_PROVIDER = "configurationUIProvider"; //$NON-NLS-1$

    public static final String PROVIDER = "provider"; //$NON-NLS-1$

    public static final String LICENSE = "license"; //$NON-NLS-1$
    
    public static final String SUPPORTED_IDES = "supportedIDEs"; //$NON-NLS-1$

    /**
     * Key for a list property of interested category ids; the value ALL in a product's list
     * expands to a fixed category set.
     */
    public static final String p2_INTERESTED_CATEGORIES = "p2InterestedCategories"; //$NON-NLS-1$

}
