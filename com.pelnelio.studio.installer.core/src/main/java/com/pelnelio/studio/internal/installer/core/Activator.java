/*
 * Keeps this bundle's OSGi context and a status reporter in static fields, filled when the
 * framework starts the bundle. The context is cleared again on stop, so getContext returns null
 * before start and after stop.
 */
package com.pelnelio.studio.internal.installer.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public static String ID = "com.pelnelio.studio.installer.core";//$NON-NLS-1$
	
	private static BundleContext context;
	
	public static StatusReporter reporter;

	public static BundleContext getContext() {
		return context;
	}
	
	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
		// The reporter is built from the started bundle, so it is only set once start has run.
		reporter = new StatusReporter(bundleContext.getBundle());
	}

	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
	}
}
