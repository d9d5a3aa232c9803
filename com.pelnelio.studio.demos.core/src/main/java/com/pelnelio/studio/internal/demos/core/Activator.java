/*
 * OSGi bundle activator that stores the bundle context and a status reporter in static fields in
 * start, for use across the plug-in. In stop it shuts down the extension registry and then clears
 * the context.
 */
package com.pelnelio.studio.internal.demos.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManagerRegistry;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	public static String ID = "com.pelnelio.studio.demos.core";

	private static BundleContext context;

	public static BundleContext getContext() {
		return context;
	}

	/**
	 * Stays null until start runs; RunDemoHandler logs errors through it.
	 */
	public static StatusReporter reporter;

	/**
	 * 
	 * globals for extensions usage
	 * 
	 */
	public static ExtensionManagerRegistry extRegistry = new ExtensionManagerRegistry();

	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
		
		reporter = new StatusReporter(bundleContext.getBundle());

	}

	public void stop(BundleContext bundleContext) throws Exception {
		// stop the global extension registry
		extRegistry.shutdown();
		
		context = null;
	}

}
