/*
 * Thin helpers over the workbench. They give the active window and page, the open instances of a
 * view across all windows and pages, a check for the launcher perspective, and a toggle for a
 * window's main tool bar. The toggle uses the internal WorkbenchWindow class, which is why
 * restriction warnings are suppressed.
 */
package com.pelnelio.ide.internal.api.ui;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Workbench helpers. All methods must be called on the UI thread.
 */
@SuppressWarnings("restriction")
public class WorkbenchUtils {

	/** Id of the launcher perspective, the program's home screen. */
	public static final String LAUNCHER_PERSPECTIVE_ID = "com.pelnelio.studio.launcher.ui.perspective"; //$NON-NLS-1$

	private WorkbenchUtils() {
	}

	/**
	 * Returns the active workbench window, or null if there is none.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		// PlatformUI.getWorkbench throws when no workbench is running, so this works only inside
		// the running workbench.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * Returns the active page of the active workbench window, or null if there is none.
	 */
	public static IWorkbenchPage getActiveWorkbenchPage() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window != null ? window.getActivePage() : null;
	}

	/**
	 * Returns the open views with the given id, from every page of every workbench window. Views
	 * that have not been created yet are not restored.
	 */
	public static Collection<IViewPart> findViews(String viewId) {
		Collection<IViewPart> views = new ArrayList<IViewPart>();
		// Every window and page is visited, so a view open in several pages is returned once for
		// each page.
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				// findViewReference gives null when the page has no view with this id.
				IViewReference reference = page.findViewReference(viewId);
				if (reference != null) {
					// false asks only for a view that has already been created; a reference whose
					// part was never restored gives null and is skipped.
					IViewPart view = reference.getView(false);
					if (view != null) {
						views.add(view);
					}
				}
			}
		}
		return views;
	}

	/**
	 * Tells whether the perspective is the launcher perspective ({@link #LAUNCHER_PERSPECTIVE_ID}).
	 */
	public static boolean isSimplicityPerspective(IPerspectiveDescriptor perspective) {
		// Accepts null and returns false for it, for example for a page that has no perspective.
		return perspective != null && LAUNCHER_PERSPECTIVE_ID.equals(perspective.getId());
	}

	/**
	 * Shows the window's main tool bar if it is hidden, and hides it otherwise.
	 */
	public static void toggleToolbarVisibility(WorkbenchWindow window) {
		// Calls the internal workbench API directly.
		window.toggleToolbarVisibility();
	}
}
