/*
 * Drives the user accounts preference page through an account's lifecycle. Two accounts are added,
 * the second is made default and the first gets a new password, then OK saves everything and the
 * stored entries are checked. A second opening deletes the default account, and the test checks
 * that the remaining account takes over as default. Both accounts are removed from storage in the
 * finally block whatever the outcome.
 */
package com.pelnelio.studio.tests.jobs.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.studio.tests.jobs.UI;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

/**
 * In the user accounts preference page an account of an editable type is added, set as default,
 * edited and deleted, and OK saves each change.
 */
public class UserAccountPreferencePageJobTest {

	private static final String PAGE = "com.pelnelio.studio.useraccounts.ui.preferences"; //$NON-NLS-1$

	private static final String ANN = "ann.jobtest@example.com", BOB = "bob.jobtest@example.com"; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Opens the preference dialog filtered to this single page, parented on the first workbench
	 * window, and returns its shell without waiting for it to close.
	 */
	private static Shell openPage() throws Exception {
		return UI.sync(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
					PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), PAGE, new String[] { PAGE }, null);
			// Without this, open() would run the dialog's event loop, and UI.sync would not return
			// until the dialog closed.
			dialog.setBlockOnOpen(false);
			dialog.open();
			return dialog.getShell();
		});
	}

	@Test
	public void accountIsAddedMadeDefaultEditedAndDeleted() throws Exception {
		String type = Accounts.editableType();
		try {
			Shell page = openPage();
			Accounts.add(page, type, ANN, "first"); //$NON-NLS-1$
			Accounts.add(page, type, BOB, "second"); //$NON-NLS-1$
			Accounts.setDefault(page, BOB);
			Accounts.editPassword(page, ANN, "changed"); //$NON-NLS-1$
			Accounts.pressOk(page);
			assertEquals("changed", Accounts.saved(type, ANN).getPassword()); //$NON-NLS-1$
			// Making the second account default must take the flag away from the first.
			assertFalse(Accounts.saved(type, ANN).isDefault());
			assertTrue(Accounts.saved(type, BOB).isDefault());

			// OK closed the previous dialog, so a fresh one is opened for the deletion.
			page = openPage();
			Accounts.delete(page, BOB);
			Accounts.pressOk(page);
			assertNull(Accounts.saved(type, BOB));
			assertTrue(Accounts.saved(type, ANN).isDefault(), "the remaining account becomes the default"); //$NON-NLS-1$
		} finally {
			Accounts.closeDialogs();
			Accounts.removeSaved(ANN, BOB);
		}
	}

}
