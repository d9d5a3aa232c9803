/*
 * Shows the user account UI on a workbench preference page, built on the shared registry. The
 * registry is reset each time the contents are built. OK saves through the UI, and a single custom
 * Apply button replaces the default pair.
 */
package com.pelnelio.studio.internal.useraccounts.ui.preferences;

import com.pelnelio.studio.internal.useraccounts.core.Activator;
import com.pelnelio.studio.internal.useraccounts.ui.UserAccountsUI;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Displays the user account UI in the preference page. 
 */
public class UserAccountPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Created in createContents; performOk assumes the contents were built first.
	 */
	protected UserAccountsUI userAccountsUI;
	
	protected Button applyButton;
	
	public UserAccountPreferencePage() {
		super();
	}

	public UserAccountPreferencePage( String title ) {
		super( title );
	}

	public UserAccountPreferencePage( String title, ImageDescriptor image ) {
		super( title, image );
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	protected Control createContents(Composite parent) {
		//Reset the registry before building the UI.
		Activator.USER_ACCOUNT_REGISTRY.resetRegistry();
		userAccountsUI = new UserAccountsUI(parent, Activator.USER_ACCOUNT_REGISTRY);
		// Returns the given parent, so the UI's widgets sit directly in the page's own composite.
		return parent;
	}
	
	@Override
	public boolean performOk() {
		userAccountsUI.saveChangesToRegistry();
		return super.performOk();
	}

	protected void contributeButtons( Composite parent ) {
		// Removes the original defaults and apply buttons and adds a
		// single apply button instead
		noDefaultAndApplyButton();

		applyButton = new Button(parent, SWT.PUSH);
		applyButton.setText( "Apply" );
		Dialog.applyDialogFont(applyButton);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		Point minSize = applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// The button is at least the standard dialog button width, and wider only if its label
		// needs more pixels.
		data.widthHint = Math.max(convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH), minSize.x);
		applyButton.setLayoutData(data);
		applyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// PreferencePage.performApply calls performOk, so Apply also saves the UI's
				// changes to the registry.
				performApply();
			}
		});
		// Enabled state is set from isValid once, when the button is created.
		applyButton.setEnabled(isValid());

		applyDialogFont(parent);

		GridLayout pageButtonLayout = ((GridLayout) parent.getLayout());
		// The button row is a grid, so its column count grows by one for the added button;
		// otherwise the button would wrap onto a new row.
		pageButtonLayout.numColumns++;
	}
	
}
