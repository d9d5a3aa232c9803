/*
 * Registers this bundle's content-item registries and the category registry with one shared
 * extension manager registry, then starts them all together when the bundle starts. On start, the
 * bundle context, ID and reporter are replaced with values from the running bundle. Stop shuts the
 * registries down and clears the context.
 */
package com.pelnelio.studio.internal.cms.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManagerRegistry;
import com.pelnelio.studio.internal.api.cms.core.IContentItemsManager;
import com.pelnelio.studio.internal.api.cms.core.category.ICategoryRegistry;
import com.pelnelio.studio.internal.cms.category.CategoryRegistry;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	private static BundleContext context;

	public static BundleContext getContext() {
		return context;
	}

	/**
	 * This bundle's ID
	 */
	public static String ID = "com.pelnelio.studio.cms.core";
	
	/**
	 * The bundle's reporter
	 */
	public static StatusReporter reporter = new StatusReporter(null);

	private static ExtensionManagerRegistry extRegistry = new ExtensionManagerRegistry();
	
	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		// From here on, ID is the bundle's real symbolic name rather than the default set at class
		// load.
		ID = context.getBundle().getSymbolicName();
		reporter = new StatusReporter(bundleContext.getBundle());
		
		// Every registry must be added before startup below, so that it is started together with
		// the others.
		IContentItemsManager.INSTANCE.initRegistry(extRegistry);
		// The cast throws ClassCastException if the category registry instance is not a
		// CategoryRegistry.
		extRegistry.add((CategoryRegistry) ICategoryRegistry.INSTANCE);
		extRegistry.startup();
	}

	public void stop(BundleContext bundleContext) throws Exception {
		extRegistry.shutdown();
		Activator.context = null;
	}

}
