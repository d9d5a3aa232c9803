/*
 * Holds the OSGi bundle context and a status reporter in static fields, set when the framework
 * starts the bundle, so the package's static helpers can reach them; stop clears only the context.
 */
package com.pelnelio.studio.presentation.common;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The Common Presentations Activator class controls the plug-in life cycle.
 */
public class Activator implements BundleActivator {
  
  private static BundleContext context;
  
  /**
   * PresentationsDetectionUtils logs its failures through this, so it stays null until start has
   * run.
   */
  public static StatusReporter reporter;
  
  static BundleContext getContext() {
    return context;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
   */
  @Override
  public void start(BundleContext bundleContext) throws Exception {
    Activator.context = bundleContext;
    // The reporter is tied to this bundle.
    reporter = new StatusReporter(bundleContext.getBundle());
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop(BundleContext bundleContext) throws Exception {
    Activator.context = null;
  }
  
}
