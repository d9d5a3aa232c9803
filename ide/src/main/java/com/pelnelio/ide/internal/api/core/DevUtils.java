/*
 * Reports the installation root and whether a workbench is active, asking the running platform
 * when there is one and otherwise falling back to a system property or the current folder.
 */
package com.pelnelio.ide.internal.api.core;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Bundle;

/**
 * Where the program is installed and how it runs.
 */
public class DevUtils {

	private static final String INSTALL_AREA_PROPERTY = "osgi.install.area"; //$NON-NLS-1$

	private static final String WORKBENCH_BUNDLE = "org.eclipse.ui.workbench"; //$NON-NLS-1$

	private DevUtils() {
	}

	/**
	 * Returns the root of the installation: the folder holding <code>plugins/</code> and
	 * <code>configuration/</code> (the OSGi install area). Without a running platform it is the
	 * folder the <code>osgi.install.area</code> property names, else the current folder.
	 */
	public static IPath getInstallPath() {
		String area = null;
		if (Platform.isRunning()) {
			Location location = Platform.getInstallLocation();
			// An install location may have no URL, which leaves area null and makes the current
			// folder the result.
			if (location != null && location.getURL() != null) {
				area = location.getURL().toString();
			}
		} else {
			area = System.getProperty(INSTALL_AREA_PROPERTY);
		}
		if (area == null) {
			return new Path(new File("").getAbsolutePath()); //$NON-NLS-1$
		}
		// The area is a URL string; URIUtils.createAbsoluteURI turns it into the URI that the File
		// constructor needs.
		return new Path(new File(URIUtils.createAbsoluteURI(area)).getAbsolutePath());
	}

	/**
	 * Tells whether the program runs without a workbench (a headless application or test), i.e. the
	 * workbench bundle is not active.
	 */
	public static boolean isHeadless() {
		if (!Platform.isRunning()) {
			return true;
		}
		Bundle workbench = Platform.getBundle(WORKBENCH_BUNDLE);
		// A workbench that is installed but not ACTIVE, for instance still STARTING, counts as
		// headless.
		return workbench == null || workbench.getState() != Bundle.ACTIVE;
	}
}
