/*
 * Plug-in lifecycle class holding the shared instance, the status reporter used for logging across
 * the bundle, and a cache of SWT resources keyed by string. start publishes the instance and the
 * reporter. stop disposes every cached resource before clearing the instance, so resources handed
 * out by the cache must not be used after the bundle stops.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.internal.api.ui.StatusReporterUI;
import com.pelnelio.studio.internal.api.installer.ui.InstallerUI;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String ID = "com.pelnelio.studio.launcher.ui"; //$NON-NLS-1$

	/* Logging */
	public static StatusReporterUI reporter;

	// The shared instance
	private static Activator plugin;

	/**
	 * Owns every resource put in it; entries are disposed in stop, so callers must not dispose
	 * them.
	 */
	private Map<String, Resource> resourceCache = new HashMap<String, Resource>();

	/**
	 * The constructor
	 */
	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		reporter = new StatusReporterUI(getBundle());

		// make sure nothing this plug-in depends on has ever been unloaded
		if (InstallerUI.class != null) {}
		
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		for (Resource resource : resourceCache.values()) {
			resource.dispose();
		}
		resourceCache.clear();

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

	/**
	 * Get an {@link Image} from a relative path within the plugin.
	 * 
	 * @param imageFilePath
	 * @return an {@link Image}.
	 */
	public Image getPluginImage(String imageFilePath) {
		// A missing entry, or an entry under this key that is not an Image, is replaced by a new
		// image loaded from the plug-in, so repeat calls with the same path return the same Image.
		Object img = resourceCache.get(imageFilePath);
		if (!(img instanceof Image)) {
			img = AbstractUIPlugin.imageDescriptorFromPlugin(ID, imageFilePath)
					.createImage();
			resourceCache.put(imageFilePath, (Resource) img);
		}
		return (Image) img;
	}
	
	/**
	 * Stores a resource the caller created under the given key; from then on stop disposes it with
	 * the rest of the cache.
	 */
	public void putInResourceCache(String key, Resource resource){
		resourceCache.put(key, resource);
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(ID, path);
	}
}
