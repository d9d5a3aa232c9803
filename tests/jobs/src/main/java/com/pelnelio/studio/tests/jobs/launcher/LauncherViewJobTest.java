/*
 * Checks on the UI thread that the active page shows the launcher perspective, and that its
 * launcher view is open with a visible composite holding a launcher composite.
 */
package com.pelnelio.studio.tests.jobs.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.studio.internal.launcher.ui.LauncherView;
import com.pelnelio.studio.tests.jobs.UI;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The program opens on the launcher perspective, which shows the launcher view.
 */
public class LauncherViewJobTest {

	@Test
	public void programOpensOnTheLauncher() throws Exception {
		UI.run(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			assertEquals(WorkbenchUtils.LAUNCHER_PERSPECTIVE_ID, page.getPerspective().getId());
			LauncherView view = (LauncherView) page.findView(LauncherView.VIEW_ID);
			// findView returns the view only when it is open in the page, so this check is what
			// proves the view is shown.
			assertNotNull(view);
			assertNotNull(view.getLauncherViewComposite().getLauncherComposite());
			assertTrue(view.getLauncherViewComposite().isVisible());
		});
	}

}
