/*
 * Holds this bundle's OSGi context, the running Activator and a StatusReporter in static fields.
 * The framework sets all three in start, and stop clears the context and the instance.
 */
package com.pelnelio.studio.internal.wireless.toolchain.bgbuild;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	public static final String ID = "com.pelnelio.studio.wireless.toolchain.bgbuild"; //$NON-NLS-1$

	private static BundleContext context;
	public static StatusReporter reporter;
	private static Activator plugin;

	static BundleContext getContext() {
		return context;
	}

	static Activator getPlugin() {
		return plugin;
	}

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		plugin = this;
		// The detector classes log through this public reporter, so it must be set before any
		// detection runs.
		reporter = new StatusReporter(bundleContext.getBundle());
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		Activator.context = null;
		plugin = null;
	}
}
