/*
 * Holds this bundle's OSGi context and a status reporter in static fields, filled in when the
 * framework starts the bundle.
 */
package com.pelnelio.studio.internal.launcher.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	
	public static String ID = "com.pelnelio.studio.launcher.core";

	/**
	 * Null before start and again after stop.
	 */
	public static BundleContext context;
	/**
	 * Stop leaves this set, so it keeps the reporter from the last start.
	 */
	public static StatusReporter reporter;
	
	static BundleContext getContext() {return context;}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		Activator.reporter = new StatusReporter(bundleContext.getBundle());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		Activator.context = null;
	}

}
