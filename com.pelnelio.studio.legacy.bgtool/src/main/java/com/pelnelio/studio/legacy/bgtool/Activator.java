/*
 * Keeps the OSGi bundle context and a status reporter in static fields that start sets, so other
 * classes in the bundle can log through Activator.reporter; stop clears the context again.
 */
package com.pelnelio.studio.legacy.bgtool;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public static final String PLUGIN_ID = "com.pelnelio.studio.legacy.bgtool";

	public static BundleContext context;

	static BundleContext getContext() {
		return context;
	}

	public static StatusReporter reporter;

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		reporter = new StatusReporter(bundleContext.getBundle());
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		Activator.context = null;
	}

}
