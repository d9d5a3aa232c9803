/*
 * Hands work over to the platform: the workbench help system, the operating system's program
 * launcher and the workbench's external browser. The two browser methods differ only in their
 * input. The String one parses the address and delegates to the URL one. Both log failures through
 * a reporter bound to this class's bundle instead of throwing.
 */
package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.FrameworkUtil;

/**
 * Helpers that hand things over to the platform: help, the system file browser and the external
 * web browser.
 */
public class PlatformUtils {

	/**
	 * Bound to the bundle that contains this class, so logged errors carry that bundle's identity.
	 */
	private static final StatusReporter reporter = new StatusReporter(FrameworkUtil.getBundle(PlatformUtils.class));

	private PlatformUtils() {
	}

	/**
	 * Sets the help context of the control, so F1 on it shows that help.
	 */
	public static void setPlatformHelp(Control control, String contextId) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(control, contextId);
	}

	/**
	 * Opens the folder (or the folder of the file) in the system's file browser.
	 *
	 * @throws ExecutionException
	 *             if the system has no program for it
	 */
	public static void openInSystemFileBrowser(IPath path) throws ExecutionException {
		// For a regular file the last segment is dropped to get its folder; any other path, one
		// that does not exist included, is used as it is.
		IPath folder = path.toFile().isFile() ? path.removeLastSegments(1) : path;
		String location = folder.toOSString();
		// Program.launch returns false when the system cannot open the location, and that result
		// becomes a checked exception for the caller.
		if (!Program.launch(location)) {
			throw new ExecutionException("Could not open " + location + " in the system file browser"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Opens the page in the external web browser. A failure is logged.
	 */
	public static void showWebPageInExternalBrowser(URL url) {
		try {
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(url);
		} catch (PartInitException e) {
			reporter.logError("Could not open " + url + " in the external web browser", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Opens the page in the external web browser. A failure, a malformed address included, is
	 * logged.
	 */
	public static void showWebPageInExternalBrowser(String url) {
		try {
			// A malformed address fails here, before any browser is asked.
			showWebPageInExternalBrowser(new URL(url));
		} catch (MalformedURLException e) {
			reporter.logError("Invalid web page address: " + url, e); //$NON-NLS-1$
		}
	}
}
