/*
 * Wizard dialog for the demos wizard: resizable, not application-modal, sized to fit the display,
 * titled from the message bundle, and able to finish the wizard on request.
 */
package com.pelnelio.studio.internal.api.demos.ui;

import com.pelnelio.studio.internal.demos.ui.internationalization.Messages;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class DemosWizardDialog extends WizardDialog {
  public DemosWizardDialog(Shell parentShell, IWizard wizard) {
    super(parentShell, wizard);
    int currentStyle = getShellStyle();
    currentStyle |= SWT.RESIZE;
    // Clearing the application-modal bit leaves other windows usable while the dialog is open.
    currentStyle &= ~SWT.APPLICATION_MODAL;
    setShellStyle(currentStyle);
  }

  @Override
  protected Point getInitialSize() {
    Point pt = new Point(700, 700);
    // Caps the size at 700x700, half the display width and two thirds of its height: a 1280x800
    // display gives 640x533.
    pt.x = Math.min(getShell().getDisplay().getBounds().width / 2, pt.x);
    pt.y = Math.min(getShell().getDisplay().getBounds().height * 2 / 3, pt.y);
    return pt;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(Messages.getString("DemosWizardDialog.shellDemos")); //$NON-NLS-1$
  }

  public void doFinish() {
    finishPressed();
  }
}
