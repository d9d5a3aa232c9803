/*
 * Controls the plug-in life cycle: start stores the bundle context, creates the status reporter
 * and then the user account registry, which is added to the shared extension manager registry and
 * started; stop clears the context and shuts that manager registry down. The registry and the
 * reporter are published as static fields for the other classes.
 */
package com.pelnelio.studio.internal.useraccounts.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManagerRegistry;
import com.pelnelio.studio.internal.useraccounts.core.registry.impl.UserAccountRegistry;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The Activator controls the plug-in life cycle
 * 
 *
 */
public class Activator implements BundleActivator {

	public static String ID = "com.pelnelio.studio.useraccounts.core"; //$NON-NLS-1$
	public static ExtensionManagerRegistry extRegistry  = new ExtensionManagerRegistry(); 

	// The plug-in context
	private static BundleContext context;

	static BundleContext getContext() {
		return context;
	}

	public static UserAccountRegistry USER_ACCOUNT_REGISTRY;
	
	public static StatusReporter reporter;
	
	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		// Created before the registry because processExtraAttributes in the registry logs its
		// failures through this field.
		reporter = new StatusReporter(context.getBundle());
		createUserAccountRegistry();
		
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		Activator.context = null;
		extRegistry.shutdown();
	}

	/**
	 * Create the user account registry 
	 */
	public void createUserAccountRegistry() {
		// Assigned before startup so that the detector, which reads this field to get its
		// templates, finds it set.
		USER_ACCOUNT_REGISTRY = UserAccountRegistry.create();
		extRegistry.add(USER_ACCOUNT_REGISTRY);
		extRegistry.startup();
	}

	/**
	 * Get the secure preferences root for the user accounts 
	 * @return
	 */
	public ISecurePreferences getPreferencesRoot() {
		return  SecurePreferencesFactory.getDefault();	
	}
	
}
