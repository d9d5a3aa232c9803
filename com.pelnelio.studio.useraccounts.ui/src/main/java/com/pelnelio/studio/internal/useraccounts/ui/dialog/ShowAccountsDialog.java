/*
 * Shows the shared user account registry in a resizable dialog that hosts a UserAccountsUI. On OK
 * the UI's changes are written back to the registry before the dialog closes.
 */
package com.pelnelio.studio.internal.useraccounts.ui.dialog;

import com.pelnelio.studio.internal.useraccounts.core.Activator;
import com.pelnelio.studio.internal.useraccounts.ui.UserAccountsUI;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 *	Displays a dialog with the user account UI. 
 */
public class ShowAccountsDialog extends TitleAreaDialog {

	/**
	 * Set in createDialogArea, so it stays null until the dialog's contents are built; okPressed
	 * depends on that having happened.
	 */
	private UserAccountsUI userAccountComp;

	public ShowAccountsDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void create() {
		super.create();
		// Runs after super.create() because the title area it writes to exists only once the
		// dialog has been created.
		setTitle("Show Accounts");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		userAccountComp = new UserAccountsUI(container, Activator.USER_ACCOUNT_REGISTRY);
		return container;
	}

	@Override
	public boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Show Accounts UI");
	}

	@Override
	protected void okPressed() {
		// The changes are saved before the dialog closes; Cancel does not call this save.
		userAccountComp.saveChangesToRegistry();
		super.okPressed();
	}
}
