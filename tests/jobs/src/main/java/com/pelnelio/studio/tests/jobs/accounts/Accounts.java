/*
 * Drives the accounts table and its dialogs from a job test's thread: widgets are found by type,
 * button text or dialog ID and sent Selection events inside UI.run or UI.sync. Buttons that open a
 * modal dialog go through pressLater, because the dialog's nested event loop would keep a
 * synchronous call from returning until it closed; the test thread then finds the dialog with
 * waitForDialog and fills it in. Each change is confirmed by polling with waitFor until listed
 * shows the table's new state. editableType, saved and removeSaved use the account registry
 * directly, for set-up and clean-up without the UI.
 */
package com.pelnelio.studio.tests.jobs.accounts;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.pelnelio.studio.internal.useraccounts.core.Activator;
import com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountDescriptor;
import com.pelnelio.studio.tests.jobs.UI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Drives the user accounts table (preference page or accounts dialog) and its add/edit dialog the
 * way a user does, from a job test's thread.
 */
final class Accounts {

	private Accounts() {
	}

	/** The label of the first editable account type. */
	static String editableType() {
		// Only templates whose "editable" property is Boolean.TRUE count, so a String "true" or a
		// missing property is skipped. Labels are trimmed, and the first in registry order is
		// returned; when there is none, assertFalse fails the test.
		List<String> types = Activator.USER_ACCOUNT_REGISTRY.getTemplates().stream()
				.filter(t -> Boolean.TRUE.equals(t.getProperty("editable"))).map(t -> t.getLabel().trim()) //$NON-NLS-1$
				.collect(Collectors.toList());
		assertFalse(types.isEmpty(), "no editable account type is contributed"); //$NON-NLS-1$
		return types.get(0);
	}

	/** The saved account of the type and username, or null. */
	static IUserAccountDescriptor saved(String type, String username) {
		// Label and username must both match exactly; the first match in registry order wins.
		for (IUserAccountDescriptor account : Activator.USER_ACCOUNT_REGISTRY.getUserAccounts()) {
			if (type.equals(account.getLabel()) && username.equals(account.getUsername())) {
				return account;
			}
		}
		return null;
	}

	/** Saves the accounts without the given usernames, leaving the others as they were. */
	static void removeSaved(String... usernames) {
		// Edits a copy and hands the whole kept list to saveChanges. List.of rejects null, so no
		// username passed may be null, and an account whose username is null would make contains
		// throw.
		List<IUserAccountDescriptor> keep = new ArrayList<IUserAccountDescriptor>(Activator.USER_ACCOUNT_REGISTRY.getUserAccounts());
		keep.removeIf(a -> List.of(usernames).contains(a.getUsername()));
		Activator.USER_ACCOUNT_REGISTRY.saveChanges(keep);
	}

	/** Fills in and confirms the add dialog opened by the table's Add button; returns the dialog. */
	static Shell fillAdd(Shell owner, String type, String username, String password) throws Exception {
		// Pressed before waiting, since the dialog opens only once the queued press runs.
		pressLater(owner, "Add..."); //$NON-NLS-1$
		Shell dialog = waitForDialog("AddEditDialog"); //$NON-NLS-1$
		UI.run(() -> {
			// Controls are matched by tree order: the first Combo is the type, the first Text the
			// username and the second the password. A type missing from the combo gives indexOf
			// -1, which Combo.select ignores, leaving the current type.
			Combo combo = find(dialog, Combo.class).get(0);
			combo.select(combo.indexOf(type));
			List<Text> texts = find(dialog, Text.class);
			texts.get(0).setText(username);
			texts.get(1).setText(password);
		});
		pressOk(dialog);
		// Returned without waiting for it to close; add waits on the table instead.
		return dialog;
	}

	/** Adds an account through the add dialog and waits until the table lists it. */
	static void add(Shell owner, String type, String username, String password) throws Exception {
		fillAdd(owner, type, username, password);
		waitFor(() -> listed(owner, username) != null, username + " is not listed"); //$NON-NLS-1$
	}

	/** Changes the password in the edit dialog of the account. */
	static void editPassword(Shell owner, String username, String password) throws Exception {
		select(owner, username);
		pressLater(owner, "Edit..."); //$NON-NLS-1$
		Shell dialog = waitForDialog("AddEditDialog"); //$NON-NLS-1$
		UI.run(() -> find(dialog, Text.class).get(1).setText(password));
		pressOk(dialog);
		// Reads the password from the descriptor behind the row. If the row is gone, listed
		// returns null and the check throws, which ends the wait at once instead of timing out.
		waitFor(() -> password.equals(listed(owner, username).getPassword()), "the password is not changed"); //$NON-NLS-1$
	}

	static void setDefault(Shell owner, String username) throws Exception {
		select(owner, username);
		// Set as Default opens no dialog, so it is pressed directly inside UI.run; nothing waits
		// for its effect.
		UI.run(() -> press(owner, "Set as Default")); //$NON-NLS-1$
	}

	/** Deletes the account and confirms. */
	static void delete(Shell owner, String username) throws Exception {
		select(owner, username);
		pressLater(owner, "Delete"); //$NON-NLS-1$
		// Delete asks for confirmation in a MessageDialog, and its OK confirms.
		pressOk(waitForDialog("MessageDialog")); //$NON-NLS-1$
		waitFor(() -> listed(owner, username) == null, username + " is still listed"); //$NON-NLS-1$
	}

	/** The account the table lists for the username, or null. */
	static IUserAccountDescriptor listed(Shell owner, String username) {
		// Runs on the UI thread (inside waitFor). It uses the first Table in the shell, with the
		// username in column 1 and the descriptor as row data.
		for (TableItem item : find(owner, Table.class).get(0).getItems()) {
			if (username.equals(item.getText(1))) {
				return (IUserAccountDescriptor) item.getData();
			}
		}
		return null;
	}

	/** Selects the table row of the username, as a click does. */
	static void select(Shell owner, String username) throws Exception {
		UI.run(() -> {
			Table table = find(owner, Table.class).get(0);
			for (int i = 0; i < table.getItemCount(); i++) {
				if (username.equals(table.getItem(i).getText(1))) {
					// setSelection sends no Selection event, so one is sent by hand to let the
					// page's selection listeners run as they would on a click.
					table.setSelection(i);
					table.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			throw new AssertionError(username + " is not listed"); //$NON-NLS-1$
		});
	}

	/** Presses the dialog's OK button. */
	static void pressOk(Shell dialog) throws Exception {
		UI.run(() -> {
			for (Button button : find(dialog, Button.class)) {
				// JFace's Dialog.createButton stores the button ID as an Integer in the button's
				// data, so OK is found by its ID whatever its label.
				if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData())) {
					button.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			throw new AssertionError("no OK button"); //$NON-NLS-1$
		});
	}

	/** Presses a button from a later UI event, for buttons that open a modal dialog. */
	static void pressLater(Shell owner, String text) {
		// Runs asynchronously, so a missing button fails on the UI thread, not here; the test only
		// sees the following waitForDialog time out.
		Display.getDefault().asyncExec(() -> press(owner, text));
	}

	/** Waits for the open dialog whose window class has the simple name. */
	static Shell waitForDialog(String windowClass) throws Exception {
		Shell[] found = new Shell[1];
		waitFor(() -> {
			for (Shell s : Display.getDefault().getShells()) {
				// JFace windows store themselves as their shell's data, so the data's class names
				// the dialog. The last matching shell in getShells order is kept, and a hit from
				// an earlier poll stays in found.
				if (s.isVisible() && s.getData() != null && s.getData().getClass().getSimpleName().equals(windowClass)) {
					found[0] = s;
				}
			}
			return found[0] != null;
		}, windowClass + " did not open"); //$NON-NLS-1$
		return found[0];
	}

	/** Waits until the condition, checked in the UI thread, holds. */
	static void waitFor(Callable<Boolean> condition, String failure) throws Exception {
		// 200 polls 50 ms apart give about 10 s plus the time of each check; an exception from the
		// condition ends the wait at once.
		for (int i = 0; i < 200; i++) {
			if (UI.sync(condition)) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError(failure);
	}

	/** Cancels the dialogs still open, innermost first. */
	static void closeDialogs() throws Exception {
		for (int i = 0; i < 10; i++) {
			boolean cancelled = UI.sync(() -> {
				Shell[] shells = Display.getDefault().getShells();
				// Later shells are taken as inner ones. Each round cancels at most one dialog,
				// found by the Cancel ID in its button data, and then looks again, since
				// cancelling changes the shell list. It stops after 10 rounds or when no visible
				// dialog has a Cancel button.
				for (int j = shells.length - 1; j >= 0; j--) {
					if (shells[j].getData() instanceof Dialog && shells[j].isVisible()) {
						for (Button button : find(shells[j], Button.class)) {
							if (Integer.valueOf(IDialogConstants.CANCEL_ID).equals(button.getData())) {
								button.notifyListeners(SWT.Selection, new Event());
								return true;
							}
						}
					}
				}
				return false;
			});
			if (!cancelled) {
				return;
			}
		}
	}

	private static void press(Shell shell, String text) {
		for (Button button : find(shell, Button.class)) {
			// The text must match exactly, including any ellipsis such as "Add..."; only the first
			// match is pressed.
			if (text.equals(button.getText())) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + text); //$NON-NLS-1$
	}

	/** The controls of the type under the composite, in tree order. */
	static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		// Must be called on the UI thread, like UI.find.
		return UI.find(parent, type);
	}

}
