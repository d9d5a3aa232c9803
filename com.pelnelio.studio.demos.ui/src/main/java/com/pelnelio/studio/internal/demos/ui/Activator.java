/*
 * Activator for the demos UI plug-in. start records the running instance and creates a shared
 * status reporter, and stop clears the instance. It also holds a static image cache keyed by
 * plug-in-relative path, which loads each image descriptor the first time that path is requested.
 */
package com.pelnelio.studio.internal.demos.ui;

import com.pelnelio.ide.internal.api.ui.StatusReporterUI;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

  public static final String PLUGIN_ID = "com.pelnelio.studio.demos.ui"; //$NON-NLS-1$

  /**
   * Set in start and cleared in stop, so getDefault returns null outside the bundle's active
   * lifetime.
   */
  private static Activator plugin;

  /**
   * Assigned only in start, so code that logs through it needs the bundle to have started first.
   */
  public static StatusReporterUI reporter;

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
   */
  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    plugin = this;
    reporter = new StatusReporterUI(getBundle());
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop(BundleContext context) throws Exception {
    plugin = null;
    super.stop(context);
  }

  static public Activator getDefault() {
    return plugin;
  }
  /**
   * Built when the class is first loaded, not in start, and shared by every caller of getImage.
   */
  private static ImageRegistry imageRegistry = new ImageRegistry(
      Display.getDefault());

  public static Image getImage(String path) {
    // obtain the cached image corresponding to the descriptor
    ImageDescriptor imageDescriptor = imageRegistry.getDescriptor(path);

    // On a cache miss, the descriptor is resolved from this plug-in's files and registered under
    // the same path, so later calls for that path skip the lookup.
    if (imageDescriptor == null) {
      imageDescriptor = Activator.getImageDescriptor(path);
      imageRegistry.put(path, imageDescriptor);
    }

    // The registry creates the Image from the stored descriptor and keeps it, so repeated calls
    // return the cached Image.
    return imageRegistry.get(path);
  }

  public static ImageDescriptor getImageDescriptor(String path) {
    return imageDescriptorFromPlugin(PLUGIN_ID, path);
  }
}
