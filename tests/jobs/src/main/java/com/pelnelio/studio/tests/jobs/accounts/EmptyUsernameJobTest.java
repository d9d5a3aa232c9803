/*
 * Checks that the add-account dialog refuses a blank username. It opens the accounts dialog and
 * submits a username of two spaces with a password. It then checks on the UI thread that the add
 * dialog is still open and shows the expected error message.
 */
package com.pelnelio.studio.tests.jobs.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.pelnelio.studio.tests.jobs.UI;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The add dialog refuses an account without a username: it stays open and says why.
 */
public class EmptyUsernameJobTest {

	@Test
	public void emptyUsernameIsRefused() throws Exception {
		String type = Accounts.editableType();
		try {
			Shell accounts = ShowAccountsCommandJobTest.openDialog();
			// Two spaces rather than an empty string, so a whitespace-only name is expected to
			// count as missing.
			Shell add = Accounts.fillAdd(accounts, type, "  ", "secret"); //$NON-NLS-1$ //$NON-NLS-2$
			assertFalse(UI.sync(() -> add.isDisposed()), "the dialog closed"); //$NON-NLS-1$
			assertEquals("Username must be provided", UI.sync(() -> ((TitleAreaDialog) add.getData()).getErrorMessage())); //$NON-NLS-1$
		} finally {
			// Runs even when an assertion fails, so neither the add dialog nor the accounts dialog
			// stays open for the next test.
			Accounts.closeDialogs();
		}
	}

}
