/*
 * Part of the demo host-application stand-in (see HostAppServer). Started with the program (config.ini lists
 * this bundle with @start), it starts the host-app server when the setting
 * com.pelnelio.studio.demos.hostAppServer (system property or config.ini entry, which the stand-in SDK's
 * demos.xml names in its demos' hostAppUri) points at 127.0.0.1.
 */
package com.pelnelio.stubs.hostapp;

import java.net.URI;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Starts and stops the host-app server at the port of the setting's address (80 when it names none).
 */
public class Activator implements BundleActivator {

	public static final String SERVER_PROPERTY = "com.pelnelio.studio.demos.hostAppServer"; //$NON-NLS-1$

	private HostAppServer server;

	@Override
	public void start(BundleContext context) throws Exception {
		String url = System.getProperty(SERVER_PROPERTY);
		if (url == null) {
			return;
		}
		URI uri = URI.create(url);
		if (!"127.0.0.1".equals(uri.getHost())) { //$NON-NLS-1$
			return;
		}
		try {
			server = new HostAppServer(context.getBundle(), uri.getPort() == -1 ? 80 : uri.getPort());
		} catch (Exception e) {
			Platform.getLog(context.getBundle()).log(new Status(IStatus.WARNING, context.getBundle().getSymbolicName(),
					"The demo host-app server stand-in could not start at " + url, e)); //$NON-NLS-1$
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
