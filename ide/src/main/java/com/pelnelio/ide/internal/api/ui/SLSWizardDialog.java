/*
 * Extends the JFace wizard dialog with a switch for the progress monitor area and a public
 * buttonPressed. The switch is stored in a field, so it can be set before the dialog exists.
 * createContents applies it once the monitor has been built, and later calls apply it at once.
 */
package com.pelnelio.ide.internal.api.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard dialog whose progress monitor area can be left out of the layout, and whose buttons
 * can be pressed by the wizard's pages.
 */
public class SLSWizardDialog extends WizardDialog {

	private boolean progressMonitorAreaVisible = true;

	public SLSWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		// super.createContents builds the progress monitor, so only now can it be hidden.
		if (!progressMonitorAreaVisible) {
			showProgressMonitor(false);
		}
		return contents;
	}

	/**
	 * Sets whether the dialog keeps room for the progress monitor. May be called before the
	 * dialog is created.
	 */
	public void setProgressMonitorAreaVisible(boolean visible) {
		progressMonitorAreaVisible = visible;
		// No monitor yet means the dialog has not been created; createContents applies the stored
		// value later.
		if (getProgressMonitor() != null) {
			showProgressMonitor(visible);
		}
	}

	/**
	 * Shows the progress monitor and gives it room, or hides it and takes it out of the layout.
	 * Must be called after the dialog has been created.
	 */
	public void showProgressMonitor(boolean show) {
		// The monitor is cast to a Control with GridData; setting exclude as well as the
		// visibility lets the surrounding space close up.
		Control part = (Control) getProgressMonitor();
		((GridData) part.getLayoutData()).exclude = !show;
		part.setVisible(show);
		// layout(true) recomputes the sizes, so the change shows at once.
		part.getParent().layout(true);
	}

	/**
	 * Presses the button with the given id, as if the user had clicked it.
	 */
	@Override
	public void buttonPressed(int buttonId) {
		// Widens access from protected to public without changing the behaviour.
		super.buttonPressed(buttonId);
	}
}
