package com.pelnelio.studio.internal.bugreport.salesforce.ui;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.pelnelio.studio.bugreport.salesforce.ui";

	// The shared instance
	private static Activator plugin;

	/**
	 * Built for this bundle on each start; it is null before start and after stop.
	 */
	public static StatusReporter reporter;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set after super.start, so getDefault returns this instance only once startup has
		// succeeded.
		plugin = this;
		reporter = new StatusReporter(context.getBundle());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null during shutdown; reporter is
		// cleared last.
		plugin = null;
		super.stop(context);
		reporter = null;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
