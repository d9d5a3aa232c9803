/*
 * Helpers shared by the bug-report tests. start posts the Report Bug command asynchronously and
 * waits for the chooser wizard. It selects the radio button whose text matches the label, presses
 * Finish, and waits for the next wizard to show the expected page. Waiting is done by polling the
 * display's shells from the test thread. Button presses, keystrokes sent through Display.post, and
 * clean-up each run on the UI thread through UI.run or UI.sync.
 */
package com.pelnelio.studio.tests.jobs.bugreport;

import com.pelnelio.studio.internal.bugreport.local.ui.reportbug.ReportBugTypePage;
import com.pelnelio.studio.tests.jobs.UI;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Drives the Report Bug command and its wizards the way a user does, from a job test's thread.
 */
final class ReportBug {

	private static final String COMMAND = "com.pelnelio.studio.bugreport.reportBug"; //$NON-NLS-1$

	private ReportBug() {
	}

	/**
	 * Runs the command as its menu entry does, picks the way of reporting with the label and
	 * presses Finish; returns the dialog of that way's wizard once it shows the page.
	 */
	static WizardDialog start(String label, Class<?> firstPage) throws Exception {
		// Posted asynchronously because the command's wizard runs its own event loop, so a
		// synchronous call would not return until it closed.
		Display.getDefault().asyncExec(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(COMMAND, null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		WizardDialog chooser = waitForWizard(ReportBugTypePage.class);
		UI.run(() -> {
			// Every radio button gets a selection and an event, not only the match, so exactly one
			// ends up selected and each button's listeners see its new state.
			for (Button button : find(chooser.getShell(), Button.class)) {
				if ((button.getStyle() & SWT.RADIO) != 0) {
					button.setSelection(label.equals(button.getText()));
					button.notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		press(chooser, IDialogConstants.FINISH_ID);
		return waitForWizard(firstPage);
	}

	/** Waits for the open wizard dialog that shows a page of the class. */
	static WizardDialog waitForWizard(Class<?> page) throws Exception {
		// Up to 400 polls with 50 ms pauses, about 20 seconds, before giving up with an assertion
		// error.
		for (int i = 0; i < 400; i++) {
			WizardDialog dialog = UI.sync(() -> {
				for (Shell s : Display.getDefault().getShells()) {
					// Only visible shells count, and the match is on the current page's class. A
					// wizard that is open but still on another page is skipped until it moves on.
					if (s.isVisible() && s.getData() instanceof WizardDialog
							&& page.isInstance(((WizardDialog) s.getData()).getCurrentPage())) {
						return (WizardDialog) s.getData();
					}
				}
				return null;
			});
			if (dialog != null) {
				return dialog;
			}
			Thread.sleep(50);
		}
		throw new AssertionError(page.getSimpleName() + " did not open"); //$NON-NLS-1$
	}

	/** Presses the dialog's button with the id (IDialogConstants). */
	static void press(WizardDialog dialog, int id) throws Exception {
		UI.run(() -> {
			for (Button button : find(dialog.getShell(), Button.class)) {
				// JFace stores each dialog button's id as its data, boxed as an Integer; buttons
				// with other data or none never match.
				if (Integer.valueOf(id).equals(button.getData())) {
					button.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			throw new AssertionError("no button " + id); //$NON-NLS-1$
		});
	}

	/**
	 * Types into the focused window (also a native dialog's) as at the keyboard, with the Ctrl key
	 * held or not; "\n" is Return, SWT.ESC Escape.
	 */
	static void type(boolean ctrl, String text) throws Exception {
		if (ctrl) {
			// Ctrl goes down before the characters and comes up after them, so every character is
			// sent as a Ctrl chord; ctrl with "l" gives Ctrl+L.
			post(SWT.KeyDown, SWT.CTRL, (char) 0);
		}
		for (char c : text.toCharArray()) {
			// The key code makes Return and Escape keys; other characters are typed as they are.
			char key = c == '\n' ? SWT.CR : c;
			post(SWT.KeyDown, key, key);
			post(SWT.KeyUp, key, key);
			// A 30 ms pause follows each character, so the focused window receives the keys at a
			// typing pace.
			Thread.sleep(30);
		}
		if (ctrl) {
			post(SWT.KeyUp, SWT.CTRL, (char) 0);
		}
	}

	/**
	 * Display.post puts the event into the operating system's input queue, so it reaches whichever
	 * window has focus, native dialogs included.
	 */
	private static void post(int type, int keyCode, char character) {
		Event key = new Event();
		key.type = type;
		key.keyCode = keyCode;
		key.character = character;
		Display.getDefault().post(key);
	}

	/** Closes every dialog still open, innermost first. */
	static void closeDialogs() throws Exception {
		UI.run(() -> {
			Shell[] shells = Display.getDefault().getShells();
			// Walks the shell array backwards, so dialogs opened later close before the ones they
			// came from.
			for (int i = shells.length - 1; i >= 0; i--) {
				// Shells without a parent, such as the workbench window, are skipped. Only shells
				// whose data is a JFace Window are closed, and they close through that Window so
				// its own close handling runs.
				if (!shells[i].isDisposed() && shells[i].getData() instanceof Window && shells[i].getParent() != null) {
					((Window) shells[i].getData()).close();
				}
			}
		});
	}

	/** The controls of the type under the composite, in tree order. */
	static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		return UI.find(parent, type);
	}
}
