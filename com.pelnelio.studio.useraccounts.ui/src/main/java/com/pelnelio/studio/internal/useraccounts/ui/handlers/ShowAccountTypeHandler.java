/*
 * Command handler that opens the account dialog over the active workbench window's shell. It
 * returns null and does not use the dialog's result.
 */
package com.pelnelio.studio.internal.useraccounts.ui.handlers;

import com.pelnelio.studio.internal.useraccounts.ui.dialog.ShowAccountsDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class ShowAccountTypeHandler  extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
			ShowAccountsDialog dlg = new ShowAccountsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			dlg.open();

		return null;
	}

}
