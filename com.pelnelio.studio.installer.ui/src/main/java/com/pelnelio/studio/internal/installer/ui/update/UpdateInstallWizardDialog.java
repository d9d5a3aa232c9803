package com.pelnelio.studio.internal.installer.ui.update;

import com.pelnelio.ide.internal.api.ui.SLSWizardDialog;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;
import com.pelnelio.studio.internal.installer.ui.Activator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The Update Install Wizard Dialog is a simple extension that keeps track of the
 * bounds of the Update Install Wizard Dialog when you change the size of the window.
 */
public class UpdateInstallWizardDialog extends SLSWizardDialog {
  
  private static final String UPDATE_DIALOG_SETTINGS_SECTION = "updateDialog";
  private boolean initiallyShown;

  public UpdateInstallWizardDialog(Shell parentShell, PackageUpdatesInfo info) {
    super(parentShell, new UpdateInstallWizard(info));
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
  }
  
  @Override
  protected IDialogSettings getDialogBoundsSettings() {
    // Reset on each call and set to true only when the settings section has to be created, which
    // happens the first time the dialog is shown.
    this.initiallyShown = false;
    
    // Update install has its own settings section.
    Activator activator = Activator.getDefault();
    // A null activator or null settings yields a null section, so bounds are not stored.
    IDialogSettings settings = activator == null ? null : activator.getDialogSettings();
    IDialogSettings section = settings == null ? null : settings.getSection(UPDATE_DIALOG_SETTINGS_SECTION);
    if (section == null && settings != null) {
      section = settings.addNewSection(UPDATE_DIALOG_SETTINGS_SECTION);
      this.initiallyShown = true;
    }
    return section;
  }
  
  @Override
  protected Point getInitialSize() {
    // super.getInitialSize calls getDialogBoundsSettings, so initiallyShown must be read only
    // after this call.
    Point sz = super.getInitialSize();
    // A first showing or a stored height below 600 falls back to 800x600; for example, a stored
    // 900x500 opens at 800x600.
    return this.initiallyShown || sz.y < 600 ? new Point(800, 600) : sz;
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // The Finish button exists only after super creates the buttons.
    super.createButtonsForButtonBar(parent);
    
    // change the text for the finish button
    getButton(IDialogConstants.FINISH_ID).setText(Messages.getString("UpdateInstallWizardDialog.buttonUpdate")); //$NON-NLS-1$
  }

}
