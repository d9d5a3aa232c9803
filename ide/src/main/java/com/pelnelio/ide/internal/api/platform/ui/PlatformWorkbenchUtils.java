/*
 * Switches the active workbench window to the C/C++ development perspective, logging instead of
 * throwing if the workbench can't show it.
 */
package com.pelnelio.ide.internal.api.platform.ui;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.osgi.framework.FrameworkUtil;

/**
 * Workbench helpers of the development environment.
 */
public class PlatformWorkbenchUtils {

	/** Id of the perspective used for C/C++ development. */
	public static final String DEVELOPMENT_PERSPECTIVE_ID = "org.eclipse.cdt.ui.CPerspective"; //$NON-NLS-1$

	private static final StatusReporter reporter =
			new StatusReporter(FrameworkUtil.getBundle(PlatformWorkbenchUtils.class));

	private PlatformWorkbenchUtils() {
	}

	/**
	 * Shows the development perspective in the active workbench window. A failure is logged. Must
	 * be called on the UI thread.
	 */
	public static void openDevelopmentPerspective() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		// May be null when no window is active; it is passed on unchanged.
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		try {
			workbench.showPerspective(DEVELOPMENT_PERSPECTIVE_ID, window);
		} catch (WorkbenchException e) {
			// The failure is only logged, and the caller is not told.
			reporter.logError("Could not open the development perspective", e); //$NON-NLS-1$
		}
	}
}
