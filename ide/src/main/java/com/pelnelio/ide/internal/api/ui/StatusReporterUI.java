/*
 * Adds a dialog to StatusReporter's logging. logAndShow logs first, then shows the status in an
 * ErrorDialog titled by severity. On the UI thread the dialog opens directly; from any other
 * thread it is posted with asyncExec, so a background caller never waits for the user.
 */
package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * A {@link StatusReporter} that can also show a status to the user in an error dialog.
 */
public class StatusReporterUI extends StatusReporter {

	public StatusReporterUI(Bundle bundle) {
		super(bundle);
	}

	/**
	 * Logs the status and shows it in a dialog. Off the UI thread the dialog opens later on the
	 * UI thread; on it, the call returns once the dialog is closed.
	 */
	public void logAndShow(IStatus status) {
		// Logged before the dialog opens, so the entry exists even while the dialog waits for the
		// user.
		log(status);
		show(status);
	}

	/**
	 * Logs an error and shows it in a dialog, see {@link #logAndShow(IStatus)}.
	 *
	 * @param message
	 *            the message, or null to use the exception's message
	 */
	public void logAndShowError(String message, Throwable exception) {
		logAndShow(newErrorStatus(message, exception));
	}

	private void show(final IStatus status) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				ErrorDialog.openError(SWTUtils.getActiveShell(), getTitle(status), null, status);
			}
		};
		// Only the UI thread has a current display.
		if (Display.getCurrent() != null) {
			runnable.run();
		} else {
			// asyncExec returns at once, so the caller goes on without waiting for the dialog.
			Display.getDefault().asyncExec(runnable);
		}
	}

	private static String getTitle(IStatus status) {
		// Any other severity, OK and CANCEL included, gets the Information title.
		switch (status.getSeverity()) {
		case IStatus.ERROR:
			return "Error"; //$NON-NLS-1$
		case IStatus.WARNING:
			return "Warning"; //$NON-NLS-1$
		default:
			return "Information"; //$NON-NLS-1$
		}
	}
}
