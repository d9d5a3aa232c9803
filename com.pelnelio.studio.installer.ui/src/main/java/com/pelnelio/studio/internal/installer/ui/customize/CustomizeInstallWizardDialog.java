/*
 * Extends the shared wizard dialog with an extra button beside the help control that switches
 * between the basic first-time install and the custom add/remove flow. The button is built in
 * createHelpControl, taken out of the button bar's tab order in createButtonBar, and enabled by
 * update on every page except the summary/progress page. Pressing it closes this dialog and
 * reopens the add/remove software flow in the other mode, carrying the first-time selections over
 * when leaving basic mode.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.ui.SLSWizardDialog;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.ui.InstallerUI;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;

import org.eclipse.core.commands.Command;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public class CustomizeInstallWizardDialog extends SLSWizardDialog{
	/**
	 * Null until createHelpControl runs, and it stays null when the install command is not found;
	 * each use checks for that.
	 */
	private Control advanced;

	public CustomizeInstallWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	@Override
	protected void update() {
		super.update();
		if(advanced != null){
			advanced.setVisible(true);
			// Disabled on the summary page so the install mode cannot be switched while that page
			// is showing.
			advanced.setEnabled(!(getCurrentPage() instanceof InstallSummaryProgressPage));
		}
	}
	
	@Override
	protected Control createButtonBar(Composite parent) {
		final Composite bar = (Composite) super.createButtonBar(parent);

		if(advanced != null){
			// need to readjust tab order since there is now an advanced 
			Control[] children = bar.getChildren();
			// Remove advanced from the tab order.
			children = ArrayUtils.copyAndRemove(children, advanced);
			
			// The keyboard focus now cycles through the other buttons only; the advanced button
			// can still be clicked.
			bar.setTabList(children);
		}
		
		return bar;
	}

	@Override
	protected Control createHelpControl(Composite parent) {
		Control helpControl = super.createHelpControl(parent);
		// The field is set as a side effect; the returned control is still the superclass's help
		// control.
		advanced = makeAdvancedLink(parent);
		return helpControl;
	}

	

	protected Control makeAdvancedLink(Composite parent) {
		((GridLayout)parent.getLayout()).numColumns++;
		
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		Command installCommand = commandService.getCommand("org.eclipse.equinox.p2.ui.sdk.install");
		if(installCommand == null) {
			return null;
		}
		Button advanced = new Button(parent,SWT.PUSH);
		advanced.setFont(JFaceResources.getDialogFont());
		// Captured once here; the label and the handler both branch on this wizard's isFirstTime,
		// and a wizard of another type always takes the basic-install branch.
		final CustomizeInstallWizard wiz = getWizard() instanceof CustomizeInstallWizard ? (CustomizeInstallWizard) getWizard() : null;
		
		if(wiz != null && wiz.isFirstTime()){
			advanced.setText(Messages.getString("CustomizeInstallWizardDialog.textCustomInstall"));
			advanced.setToolTipText(Messages.getString("CustomizeInstallWizardDialog.tooltipUseCustomInstall"));
		} else {
			advanced.setText(Messages.getString("CustomizeInstallWizardDialog.textBasicInstall"));
			advanced.setToolTipText(Messages.getString("CustomizeInstallWizardDialog.tooltipUseBasicInstall"));
		}
		
		
		GridDataFactory.swtDefaults().grab(false, false).align(SWT.CENTER, SWT.CENTER).applyTo(advanced);
		
		advanced.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// From first-time mode the dialog closes and reopens in custom mode with the
				// minimal page's work, so its selections carry over; work stays null if the
				// starting page is another type.
				if(wiz != null && wiz.isFirstTime()) {
					IPackageInstallationWork work = null;
					// Do a simple preservaton if it happens
					IWizardPage page = wiz.getStartingPage();
					if(page instanceof FirstTimeInstallMinimalPage){
						work = ((FirstTimeInstallMinimalPage)page).getInstallerWork();
					}
					close();
					InstallerUI.addRemoveSoftware(SWTUtils.getActiveShell(),false,work);
				} else {
					// Going back to basic mode asks first and does nothing if the user cancels.
					boolean result = MessageDialog.openConfirm(SWTUtils.getActiveShell(), 
							Messages.getString("CustomizeInstallWizardDialog.dialogTitleConfirmBasicInstall"), 
							Messages.getString("CustomizeInstallWizardDialog.descriptionSelectBasicInstall"));
					if(result) {
						close();
						InstallerUI.addRemoveSoftware(SWTUtils.getActiveShell(),true);
					}
				}
			}
		});
		return advanced;
	}
	
	
	
}
