/*
 * Runs an operation in a progress dialog whose shell opens only when a display timer fires. The
 * constructor turns off open-on-run, run arms the timer for the delay before delegating to the
 * superclass, and the timer is cancelled once the operation returns or throws.
 */
package com.pelnelio.studio.internal.installer.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A progress dialog that shows itself only when the operation it runs takes longer than a delay, so quick operations
 * do not flash a dialog.
 */
public class RunnableContextDialog extends ProgressMonitorDialog {

	private final String title;

	private final int delay;

	/**
	 * @param title
	 *            the title of the dialog
	 * @param delay
	 *            how long an operation runs, in milliseconds, before the dialog shows
	 */
	public RunnableContextDialog(Shell parent, String title, int delay) {
		super(parent);
		this.title = title;
		this.delay = delay;
		// Without this the superclass would open the dialog at the start of run, and the delay
		// would have no effect.
		setOpenOnRun(false);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
			throws InvocationTargetException, InterruptedException {
		// Display.getCurrent returns null off the UI thread, so run must be called on the display
		// thread for the timer to be armed.
		final Display display = Display.getCurrent();
		Runnable opener = new Runnable() {
			@Override
			public void run() {
				// the operation may have ended, and the dialog closed, meanwhile
				if (getShell() != null && !getShell().isDisposed()) {
					open();
				}
			}
		};
		// For example, with a delay of 500 an operation finishing in 200 ms never shows the
		// dialog, while one taking 2 s shows it after about 500 ms.
		display.timerExec(delay, opener);
		try {
			super.run(fork, cancelable, runnable);
		} finally {
			// A negative time cancels the pending timer, so the dialog cannot open after the
			// operation has ended.
			display.timerExec(-1, opener);
		}
	}
}
