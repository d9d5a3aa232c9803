package com.pelnelio.studio.internal.kitmanager;

import com.pelnelio.ide.internal.api.ui.StatusReporterUI;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.pelnelio.studio.kitmanager"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/**
	 * The bundle's reporter; null before start.
	 */
	public static StatusReporterUI reporter;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		reporter = new StatusReporterUI(context.getBundle());
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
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
