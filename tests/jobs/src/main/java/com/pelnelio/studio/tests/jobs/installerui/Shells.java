/*
 * Lets a test thread start installer commands, wait for their dialogs, press their buttons and
 * close leftovers. Commands start through asyncExec, so the caller stays free to poll while a
 * modal dialog runs its own event loop. waitFor and waitClosed poll every 200 ms, each probe a
 * UI.sync call. press and all touch widgets directly and must run on the UI thread. closeDialogs
 * clears what a failed test left open.
 */
package com.pelnelio.studio.tests.jobs.installerui;

import com.pelnelio.studio.tests.jobs.UI;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Finds and drives the dialogs the installer opens, from the job-test thread.
 */
final class Shells {

	private Shells() {
	}

	/** Runs the command as the menu entry does; asynchronously, since its dialogs block the UI thread. */
	static void execute(String commandId) {
		// An exception from the command is rethrown on the UI thread, where the test never sees
		// it; the test only notices that the expected dialog never appears.
		Display.getDefault().asyncExec(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Waits for an open shell that the test accepts, e.g. by its title or dialog; fails after the timeout. */
	static Shell waitFor(String what, Predicate<Shell> test, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			Shell shell = UI.sync(() -> {
				// Shells are checked in Display order, and the first visible, undisposed shell
				// that the predicate accepts wins.
				for (Shell s : Display.getDefault().getShells()) {
					if (!s.isDisposed() && s.isVisible() && test.test(s)) {
						return s;
					}
				}
				return null;
			});
			if (shell != null) {
				return shell;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("timed out waiting for " + what); //$NON-NLS-1$
	}

	static Shell waitForTitle(String title, long timeoutMillis) throws Exception {
		// The title must match exactly, case included; the quotes only shape the timeout message.
		return waitFor("\"" + title + "\"", s -> title.equals(s.getText()), timeoutMillis); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Waits until the shell is gone. */
	static void waitClosed(Shell shell, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		// isDisposed is queried on the UI thread each round. The deadline is checked only when the
		// shell is still open, so a shell found closed is never reported as a timeout.
		while (!UI.sync(shell::isDisposed)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for \"" + UI.sync(shell::getText) + "\" to close"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			Thread.sleep(200);
		}
	}

	/**
	 * Closes the dialogs a failed test left open, newest first, so that they block neither the next test nor the end
	 * of the run.
	 */
	static void closeDialogs() throws Exception {
		// Closes at most ten dialogs, one per round. Each round picks the topmost remaining dialog
		// anew after a 500 ms pause, giving the close, and any dialog it opens in turn, time to
		// settle.
		for (int i = 0; i < 10; i++) {
			boolean closed = UI.sync(() -> {
				List<Shell> windows = new ArrayList<>();
				for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
					windows.add(window.getShell());
				}
				Shell[] shells = Display.getDefault().getShells();
				// Walks the shells from the last, taken as the newest. Workbench window shells are
				// skipped so that only dialogs get closed.
				for (int j = shells.length - 1; j >= 0; j--) {
					Shell shell = shells[j];
					if (!shell.isDisposed() && shell.isVisible() && !windows.contains(shell)) {
						// as the window's close box does: a question answers No, a wizard cancels
						Display.getDefault().asyncExec(() -> {
							if (!shell.isDisposed()) {
								shell.close();
							}
						});
						return true;
					}
				}
				return false;
			});
			if (!closed) {
				return;
			}
			UI.pause(500);
		}
	}

	/** Presses the button with that label (mnemonic left out) in the shell, as a click does; call on the UI thread. */
	static void press(Shell shell, String label) {
		for (Button button : all(shell, Button.class)) {
			// Mnemonic ampersands are stripped, so "&No" matches "No". The first matching button
			// in tree order is the one pressed.
			if (label.equals(button.getText().replace("&", ""))) { //$NON-NLS-1$ //$NON-NLS-2$
				// Only the Selection listeners are fired; the button's own selection state is left
				// unchanged.
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label + " in " + shell.getText()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** All controls of the type below the control; call on the UI thread. */
	static <T> List<T> all(Control control, Class<T> type) {
		return UI.find(control, type);
	}
}
