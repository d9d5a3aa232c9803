/*
 * Keeps the OSGi bundle context, and a status reporter built from its bundle, in static fields
 * that start sets and stop resets to null.
 */
package com.pelnelio.studio.internal.bugreport.salesforce.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    private static BundleContext context;
    public static final String ID = "com.pelnelio.studio.bugreport.salesforce.core";
    public static StatusReporter reporter;

    /**
     * Package-private, and returns null before start has run or after stop.
     */
    static BundleContext getContext() {
        return context;
    }
    
    @Override
    public void start(BundleContext bundleContext) throws Exception {
        context = bundleContext;
        // Must follow the assignment above, because the reporter is built from the context's
        // bundle.
        reporter = new StatusReporter(context.getBundle());
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        context = null;
        reporter = null;
    }

}
