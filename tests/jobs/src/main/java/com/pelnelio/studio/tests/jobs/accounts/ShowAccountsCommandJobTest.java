/*
 * Takes an account through a full round trip via the accounts command. The test opens the dialog,
 * adds an account of an editable type and confirms with OK. It then resets the registry so it is
 * read again from storage and checks that the account is back. The account is deleted the same way
 * and its absence is checked after another reset. The finally block closes leftover dialogs and
 * removes the saved account, so a failed run leaves nothing behind.
 */
package com.pelnelio.studio.tests.jobs.accounts;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.studio.internal.useraccounts.core.Activator;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

/**
 * The accounts command opens the accounts dialog; an account added there and confirmed is saved to
 * secure storage and comes back when the registry is read again as at start, and is deleted there
 * again.
 */
public class ShowAccountsCommandJobTest {

	private static final String COMMAND = "com.pelnelio.studio.useraccounts.ui.showAccounts"; //$NON-NLS-1$

	private static final String CAROL = "carol.jobtest@example.com"; //$NON-NLS-1$

	/** Runs the command from the workbench, as its menu entry does; the dialog stays open. */
	static Shell openDialog() throws Exception {
		// Posted asynchronously because the opened dialog runs its own event loop, and a
		// synchronous call would not return until it closed. A failure is rethrown on the UI
		// thread as IllegalStateException, and the test thread then times out waiting for the
		// shell.
		Display.getDefault().asyncExec(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(COMMAND, null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return Accounts.waitForDialog("ShowAccountsDialog"); //$NON-NLS-1$
	}

	@Test
	public void accountIsSavedReloadedAndDeleted() throws Exception {
		String type = Accounts.editableType();
		try {
			Shell dialog = openDialog();
			Accounts.add(dialog, type, CAROL, "secret"); //$NON-NLS-1$
			Accounts.pressOk(dialog);

			// Resetting makes the next lookup read the registry again, so the assertion sees what
			// was stored rather than the dialog's in-memory copy.
			Activator.USER_ACCOUNT_REGISTRY.resetRegistry();
			// The only account of its type is expected to have become that type's default.
			assertTrue(Accounts.saved(type, CAROL).isDefault(), "the reloaded account is the default of its type"); //$NON-NLS-1$

			// OK closed the first dialog, so a new one is opened for the deletion.
			dialog = openDialog();
			Accounts.delete(dialog, CAROL);
			Accounts.pressOk(dialog);
			Activator.USER_ACCOUNT_REGISTRY.resetRegistry();
			assertNull(Accounts.saved(type, CAROL));
		} finally {
			Accounts.closeDialogs();
			// Runs even after a failure, so the stored account never leaks into later runs.
			Accounts.removeSaved(CAROL);
		}
	}

}
