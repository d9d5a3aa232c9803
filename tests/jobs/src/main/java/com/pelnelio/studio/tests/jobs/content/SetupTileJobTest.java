/*
 * Clicks the setup tile, then polls the shells for a setup-list dialog that was not open before
 * the click. On the UI thread it toggles the dismissed-tasks button on, checks that task
 * composites appear, and toggles it off again. The found dialog sits in a one-element array so the
 * polling lambda can set it and the finally block can close it even after a failed assertion.
 */
package com.pelnelio.studio.tests.jobs.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.studio.internal.launcher.ui.setup.SetupListDialog;
import com.pelnelio.studio.internal.launcher.ui.setup.SetupTaskComposite;
import com.pelnelio.studio.tests.jobs.UI;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The Setup Tasks tile opens the setup-tasks dialog listing the installation's setup tasks.
 */
public class SetupTileJobTest {

	@Test
	public void theSetupTileOpensTheSetupTasksDialog() throws Exception {
		SetupListDialog[] dialog = new SetupListDialog[1];
		// the setup at start may have opened one already
		List<Shell> before = UI.sync(() -> Arrays.asList(Display.getDefault().getShells()));
		ContentUI.clickTile("Setup Tasks"); //$NON-NLS-1$
		try {
			assertTrue(ContentUI.waitFor(20, () -> {
				for (Shell shell : Display.getDefault().getShells()) {
					// If several new, visible setup dialogs appear, the last one in the display's
					// shell order wins.
					if (!before.contains(shell) && shell.isVisible() && shell.getData() instanceof SetupListDialog) {
						dialog[0] = (SetupListDialog) shell.getData();
					}
				}
				return dialog[0] != null;
			}), "no setup tasks dialog"); //$NON-NLS-1$
			UI.run(() -> {
				// all tasks, dismissed ones too
				ContentUI.press(dialog[0].getShell(), "Show dismissed tasks"); //$NON-NLS-1$
				assertFalse(ContentUI.find(dialog[0].getShell(), SetupTaskComposite.class).isEmpty());
				// The second press returns the toggle to its starting state before the dialog is
				// closed.
				ContentUI.press(dialog[0].getShell(), "Show dismissed tasks"); //$NON-NLS-1$
			});
		} finally {
			UI.run(() -> {
				// dialog[0] stays null when the wait timed out, and then there is nothing to
				// close.
				if (dialog[0] != null) {
					dialog[0].close();
				}
			});
		}
	}

}
