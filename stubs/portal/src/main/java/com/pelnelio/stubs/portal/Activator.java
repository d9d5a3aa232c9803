/*
 * Part of the support web portal stand-in (see PortalServer). Started with the program (config.ini lists this
 * bundle with @start), it starts the portal server when the setting com.pelnelio.studio.bugreport.portal.url
 * (system property or config.ini entry, read by the web-portal bug report wizard) points at 127.0.0.1.
 */
package com.pelnelio.stubs.portal;

import java.net.URI;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Starts and stops the portal server. The server takes the port of the setting's address, 80 when it
 * names none: the wizard loads the logout page from the portal's host without a port.
 */
public class Activator implements BundleActivator {

	public static final String PORTAL_URL_PROPERTY = "com.pelnelio.studio.bugreport.portal.url"; //$NON-NLS-1$

	private PortalServer server;

	@Override
	public void start(BundleContext context) throws Exception {
		String url = System.getProperty(PORTAL_URL_PROPERTY);
		if (url == null) {
			return;
		}
		URI uri = URI.create(url);
		if (!"127.0.0.1".equals(uri.getHost())) { //$NON-NLS-1$
			return;
		}
		try {
			server = new PortalServer(uri.getPort() == -1 ? 80 : uri.getPort());
		} catch (Exception e) {
			Platform.getLog(context.getBundle()).log(new Status(IStatus.WARNING, context.getBundle().getSymbolicName(),
					"The support portal stand-in could not start at " + url, e)); //$NON-NLS-1$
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
