/*
 * Opens the setup tasks dialog from SetupTaskManager. On the UI thread it finds the row of the
 * task with id initialIDESetupTask, dismisses it, restores it from the dismissed list and runs it.
 * Before the dialog opens, the preferred IDE is set to None and the task's done property on the
 * workspace root is cleared, so the task applies. `ideTask` searches the dialog shell on every
 * call instead of keeping a row, so each step sees the current list. The finally block closes the
 * dialog and restores the property and the preferred IDE.
 */
package com.pelnelio.studio.tests.jobs.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.core.ISetupTask;
import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager;
import com.pelnelio.studio.internal.launcher.ui.setup.SetupListDialog;
import com.pelnelio.studio.internal.launcher.ui.setup.SetupTaskComposite;
import com.pelnelio.studio.internal.launcher.ui.setup.SetupTaskManager;
import com.pelnelio.studio.tests.jobs.UI;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;

/**
 * The setup tasks dialog lists the applicable tasks (the IDE choice, with a second IDE on the
 * computer and no IDE chosen), dismisses a task and shows it again among the dismissed ones,
 * restores it, and runs it.
 */
public class SetupTasksDialogJobTest {

	/**
	 * Running the IDE task sets this workspace-root property to "true"; it is cleared before and
	 * after the test so the task does not count as done.
	 */
	private static final QualifiedName IDE_TASK_DONE = new QualifiedName("com.pelnelio.studio.launcher.ui", "setIDEPreferene"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * A field rather than a local so that the finally block and the row helpers can reach the
	 * dialog opened inside the UI runnable.
	 */
	private SetupListDialog dialog;

	@Test
	public void tasksAreListedDismissedRestoredAndRun() throws Exception {
		IDEPreferenceManager.IDE preferred = IDEPreferenceManager.getPreferredIDE();
		// The IDE task applies only when a second IDE is detected, so the test asserts more than
		// one.
		assertTrue(IDEPreferenceManager.getDetectedIDEs().size() > 1, "no second IDE on the PATH"); //$NON-NLS-1$
		IDEPreferenceManager.setPreferredIDE(IDEPreferenceManager.getNoneIDE());
		ResourcesPlugin.getWorkspace().getRoot().setPersistentProperty(IDE_TASK_DONE, null);
		try {
			UI.sync(() -> {
				dialog = SetupTaskManager.instance().createDialog();
				dialog.setBlockOnOpen(false);
				dialog.open();
				ISetupTask task = ideTask().getSetupTask();

				select(ideTask());
				// A MouseUp on the visible dismiss label marks the task dismissed and removes its
				// row.
				dismissLabel(ideTask()).notifyListeners(SWT.MouseUp, new Event());
				assertTrue(SetupTaskManager.getPreferences().isDismissed(task));
				assertNull(ideTaskOrNull());

				LauncherUI.press(dialog.getShell(), "Show dismissed tasks"); //$NON-NLS-1$
				select(ideTask());
				// With dismissed tasks shown, the same label restores the task; the toggle is
				// pressed again to hide dismissed tasks before the run.
				dismissLabel(ideTask()).notifyListeners(SWT.MouseUp, new Event());
				assertFalse(SetupTaskManager.getPreferences().isDismissed(task));
				LauncherUI.press(dialog.getShell(), "Show dismissed tasks"); //$NON-NLS-1$

				select(ideTask());
				LauncherUI.press(dialog.getShell(), "Run"); //$NON-NLS-1$
				// Running marks the task done and removes its row from the list.
				assertEquals("true", ResourcesPlugin.getWorkspace().getRoot().getPersistentProperty(IDE_TASK_DONE)); //$NON-NLS-1$
				assertNull(ideTaskOrNull());
				// UI.sync expects a value; null is returned because nothing is used.
				return null;
			});
			// running the task asks whether to choose the preferred IDE now
			assertTrue(LauncherUI.waitFor(10, () -> LauncherUI.shell("Preferred IDE") != null)); //$NON-NLS-1$
			// Answering No closes the question that running the task opened.
			UI.run(() -> LauncherUI.press(LauncherUI.shell("Preferred IDE"), "No")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			UI.run(() -> {
				// The dialog is null if the failure happened before it was created.
				if (dialog != null) {
					dialog.close();
				}
			});
			ResourcesPlugin.getWorkspace().getRoot().setPersistentProperty(IDE_TASK_DONE, null);
			IDEPreferenceManager.setPreferredIDE(preferred);
		}
	}

	private SetupTaskComposite ideTaskOrNull() {
		for (SetupTaskComposite row : LauncherUI.find(dialog.getShell(), SetupTaskComposite.class)) {
			if ("initialIDESetupTask".equals(row.getSetupTask().getId())) { //$NON-NLS-1$
				return row;
			}
		}
		return null;
	}

	private SetupTaskComposite ideTask() {
		SetupTaskComposite row = ideTaskOrNull();
		if (row == null) {
			throw new AssertionError("the IDE task is not listed"); //$NON-NLS-1$
		}
		return row;
	}

	private static void select(SetupTaskComposite row) {
		// A row is selected by sending a MouseUp event to its composite.
		row.notifyListeners(SWT.MouseUp, new Event());
	}

	private static Label dismissLabel(SetupTaskComposite row) {
		for (Label label : LauncherUI.find(row, Label.class)) {
			// Only visible labels count, so the control the row currently shows is clicked, both
			// to dismiss and to restore.
			if (label.isVisible() && label.getToolTipText() != null && label.getToolTipText().endsWith(" this task")) { //$NON-NLS-1$
				return label;
			}
		}
		throw new AssertionError("no dismiss control"); //$NON-NLS-1$
	}
}
