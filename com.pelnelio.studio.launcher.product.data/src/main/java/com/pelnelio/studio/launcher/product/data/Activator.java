/*
 * OSGi bundle lifecycle hook that, on start, stores the bundle context and a status reporter in
 * static fields, then registers the item registry singleton with an extension manager registry and
 * starts it; on stop it clears the context and shuts that registry down.
 */
package com.pelnelio.studio.launcher.product.data;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManagerRegistry;
import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItemRegistry;
import com.pelnelio.studio.internal.launcher.product.data.MCUItemRegistry;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    /**
     * Static, so the same manager spans start and stop calls.
     */
    private static ExtensionManagerRegistry extRegistry = new ExtensionManagerRegistry();

    public static final String ID = "com.pelnelio.studio.launcher.product.data";

    public static BundleContext context;

    static BundleContext getContext() {
        return context;
    }

    public static StatusReporter reporter;

    @Override
    public void start(final BundleContext bundleContext) throws Exception {
        Activator.context = bundleContext;
        Activator.reporter = new StatusReporter(bundleContext.getBundle());

        // Cast throws ClassCastException unless the singleton is the concrete class.
        extRegistry.add((MCUItemRegistry) IMCUItemRegistry.INSTANCE);
        extRegistry.startup();
    }

    @Override
    public void stop(final BundleContext bundleContext) throws Exception {
        context = null;
        extRegistry.shutdown();
    }

}
