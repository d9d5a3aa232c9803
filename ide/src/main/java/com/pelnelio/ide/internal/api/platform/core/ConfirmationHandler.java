/*
 * Shows a yes/no dialog on the workbench's UI thread and returns the answer to the calling thread,
 * which may be any thread.
 */
package com.pelnelio.ide.internal.api.platform.core;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Asks the user to confirm an action before it is done (e.g. taking a device from another client).
 */
public class ConfirmationHandler {

	/**
	 * Asks a yes/no question in the UI thread and waits for the answer. Without a running workbench
	 * nobody can confirm, so the answer is no.
	 *
	 * @return true if the user confirmed
	 */
	public boolean confirm(final String title, final String message) {
		if (!PlatformUI.isWorkbenchRunning()) {
			return false;
		}
		final Display display = PlatformUI.getWorkbench().getDisplay();
		if (display.isDisposed()) {
			return false;
		}
		// Carries the answer across threads; syncExec blocks until the dialog is closed, so the
		// value is set before it is read.
		final AtomicBoolean answer = new AtomicBoolean();
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				Shell shell = display.getActiveShell();
				// The active shell is null when no window of the program has focus, so the active
				// workbench window's shell is tried next.
				if (shell == null && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
					shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				}
				answer.set(MessageDialog.openQuestion(shell, title, message));
			}
		});
		return answer.get();
	}
}
