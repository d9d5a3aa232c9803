package com.pelnelio.studio.internal.installer.ui;

import com.pelnelio.ide.internal.api.ui.StatusReporterUI;

import java.util.Hashtable;

import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.service.url.URLStreamHandlerService;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends AbstractUIPlugin {

	/** Plugin ID */
	public static final String PLUGIN_ID = "com.pelnelio.studio.installer.ui";

	/** The singleton instance of this plugin activator. */
	private static Activator plugin;
	
	/**
	 * Bundle-wide status reporter. It is created in start() for this bundle, so it is null until
	 * the bundle has started.
	 */
	public static StatusReporterUI reporter;
	
	private IExecutionListener updateCommandExecutionListener;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// Created after plugin is set, so code reached through getDefault() during startup already
		// sees the instance.
		reporter = new StatusReporterUI(getBundle());
		
    	// register URL handler for installation archives
        Hashtable<String, Object> properties = new Hashtable<String, Object>(1);
        // The OSGi URL handler service reads url.handler.protocol as a String array, so URLs with
        // the archive: scheme resolve through ArchiveStreamHandlerService.
        properties.put("url.handler.protocol", new String[] { "archive" });
        context.registerService(URLStreamHandlerService.class.getName(), new ArchiveStreamHandlerService(), properties);
		
		// add an execution listener for the check for updates command
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		// getService can return null. In that case no listener is added.
		if ( commandService != null ) {
			updateCommandExecutionListener = new CheckForUpdateCommandListener();
			commandService.addExecutionListener(updateCommandExecutionListener);
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		
		// remove update command listener
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		// Looks up the same command service as start() and detaches the listener that start()
		// added.
		if ( commandService != null ) 
			commandService.removeExecutionListener(updateCommandExecutionListener);

		// cleanup
		plugin = null;
		// The singleton is cleared before super.stop(), so getDefault() returns null while the
		// bundle shuts down.
		super.stop(context);
	}

	/**
	 * Returns the shared instance of this plugin.
	 * 
	 * @return the shared instance of this plugin
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	/**
	 * Get an Image for use within this plugin.
	 *  
	 * @param key plugin-relative image path
	 * @return the image
	 */
	public static Image getImage(String key) {
		// Each key's descriptor is registered only once. The registry creates the Image lazily and
		// keeps ownership of it, so callers must not dispose it.
		ImageDescriptor desc = imageRegistry.getDescriptor(key);
		if ( desc == null ) {
			desc = getImageDescriptor(key);
			imageRegistry.put(key, desc);
		}
		return imageRegistry.get(key);
	}
	
	/**
	 * Get an ImageDescriptor for use within this plugin.
	 * 
	 * @param key plugin-relative image path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String key) {
		// The key is a path relative to this bundle's root, for example
		// "images/icon_kit_16x16.png".
		return imageDescriptorFromPlugin(PLUGIN_ID, key);
	}
	
	/** ImageRegistry for use within this plugin */
	private static ImageRegistry imageRegistry = new ImageRegistry(Display.getDefault());
	
	/** Common icon for a category */
	public static final ImageDescriptor categoryIconDescriptor = Activator.getImageDescriptor("images/icon_category.png");
	
	/** Common icon for a part */
	public static final ImageDescriptor partIconDescriptor = Activator.getImageDescriptor("images/icon_device_16x16.png");

	/** Common icon for a part category */
	public static final ImageDescriptor partCategoryIconDescriptor = Activator.getImageDescriptor("images/icon_part_category.png");
	
	/** Common icon for a kit */
	public static final ImageDescriptor kitIconDescriptor = Activator.getImageDescriptor("images/icon_kit_16x16.png");
	
	/** Common icon for a kit category */
	public static final ImageDescriptor kitCategoryIconDescriptor = Activator.getImageDescriptor("images/icon_kit_category.png");
	
}
