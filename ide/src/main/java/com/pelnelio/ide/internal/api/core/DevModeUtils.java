/*
 * Detects a development launch or a JUnit run from system properties, the platform state and the
 * call stack, and maps the development workspace's project names to their folders. The project map
 * is built once from the folder holding this bundle and cached in a static field shared by all
 * callers.
 */
package com.pelnelio.ide.internal.api.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Tells whether the program runs from a development (PDE) launch or under JUnit, and where the
 * development workspace's projects are.
 */
public class DevModeUtils {

	/** System property that PDE sets for the applications it launches. */
	private static final String PDE_LAUNCH_PROPERTY = "eclipse.pde.launch"; //$NON-NLS-1$

	private static final String PROJECT_FILE = ".project"; //$NON-NLS-1$

	private static Map<String, IPath> projectMap;

	private DevModeUtils() {
	}

	/**
	 * Tells whether the program was started from a PDE launch: PDE sets
	 * <code>-Declipse.pde.launch=true</code> and runs the bundles in development mode
	 * (<code>osgi.dev</code>). False in the laid-out program.
	 */
	public static boolean isPlatformPDELaunch() {
		// Either signal suffices, and the platform is asked about development mode only when it is
		// running.
		return Boolean.getBoolean(PDE_LAUNCH_PROPERTY) || (Platform.isRunning() && Platform.inDevelopmentMode());
	}

	/**
	 * Tells whether JUnit tests are running: the application is a PDE JUnit application, or the
	 * calling thread was started by JUnit.
	 */
	public static boolean isJUnitRunning() {
		String application = System.getProperty("eclipse.application"); //$NON-NLS-1$
		// Matches case-insensitively, so any application id containing junit counts.
		if (application != null && application.toLowerCase().contains("junit")) { //$NON-NLS-1$
			return true;
		}
		// Only the current thread's frames are examined, so a thread started by a test reports
		// true only when JUnit code is on its own stack.
		for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
			if (element.getClassName().startsWith("org.junit.")) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps the names of the projects of the development workspace to their folders. In a PDE launch
	 * this bundle runs from its project folder; its sibling folders holding a
	 * <code>.project</code> file are the workspace's projects.
	 *
	 * @throws IOException
	 *             if the location of this bundle can't be resolved to a folder
	 */
	public static synchronized Map<String, IPath> getProjectMap() throws IOException {
		if (projectMap == null) {
			Bundle bundle = FrameworkUtil.getBundle(DevModeUtils.class);
			if (bundle == null) {
				throw new FileNotFoundException("No bundle for " + DevModeUtils.class.getName()); //$NON-NLS-1$
			}
			File bundleFolder = FileLocator.getBundleFileLocation(bundle)
					.orElseThrow(() -> new FileNotFoundException("No location for bundle " + bundle.getSymbolicName())); //$NON-NLS-1$
			// The parent of the bundle's location is taken as the workspace folder.
			File workspace = bundleFolder.getAbsoluteFile().getParentFile();
			Map<String, IPath> map = new TreeMap<String, IPath>();
			// listFiles returns null when the parent is not a readable folder; that case and a
			// missing parent both throw.
			File[] children = workspace != null ? workspace.listFiles() : null;
			if (children == null) {
				throw new FileNotFoundException("Cannot list " + workspace); //$NON-NLS-1$
			}
			for (File child : children) {
				if (child.isDirectory() && new File(child, PROJECT_FILE).isFile()) {
					map.put(child.getName(), new Path(child.getAbsolutePath()));
				}
			}
			// Stored only after a full scan; when an exception is thrown nothing is cached and the
			// next call tries again.
			projectMap = map;
		}
		return projectMap;
	}
}
