/*
 * Shows package updates and new content for review, then hands installation to a nested composite.
 * The constructor reads the updates info from the wizard and picks a description from it.
 * createControl builds the composite, gives it the same info and starts it. setEnabledForReview
 * and performUpdates forward to that composite, so both need createControl to have run first.
 */
package com.pelnelio.studio.internal.installer.ui.update;

import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * The page for reviewing and installing package updates.
 */
public class UpdateInstallWizardPage extends WizardPage {

	/**
	 * Stays null until createControl runs.
	 */
	private UpdateInstallComposite updateComposite;
	private PackageUpdatesInfo info;

	/**
	 * Creates the page.
	 * 
	 * @param wizard
	 *            the wizard this page belongs to
	 */
	public UpdateInstallWizardPage(UpdateInstallWizard wizard) {
		super("updatedPackages", Messages.getString("UpdateInstallWizardPage.titleReviewUpdate"), null); //$NON-NLS-1$ //$NON-NLS-2$
		this.info = wizard.getUpdatesInfo();
		// With both updates and new content the combined text is used, and with updates only the
		// update text is used. Anything else, including no updates at all, falls to the
		// content-install text.
		if (info.hasAnyUpdates() && info.hasAnythingNew())
			setDescription(Messages.getString("UpdateInstallWizardPage.descriptionUpdateContentInstall")); //$NON-NLS-1$
		else if (info.hasAnyUpdates())
			setDescription(Messages.getString("UpdateInstallWizardPage.descriptionUpdateInstall")); //$NON-NLS-1$
		else
			setDescription(Messages.getString("UpdateInstallWizardPage.descriptionContentInstall")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		// Create Root composite
		Composite container = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(container);
		// Registering the container here lets setEnabledForReview reach the whole widget tree
		// through getControl.
		setControl(container);

		// Create Content
		updateComposite = new UpdateInstallComposite(container, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(updateComposite);

		// The info is set before go() so the composite has data when it starts.
		updateComposite.setUpdatesInfo(info);
		updateComposite.go();

		PlatformUI.getWorkbench().getHelpSystem().setHelp(container, "com.pelnelio.studio.installer.ui.wizard_package_updates"); //$NON-NLS-1$
	}

	@Override
	public void setVisible(boolean visible) {
		// The progress monitor is hidden on every visibility change, shown or hidden, but only
		// inside UpdateInstallWizardDialog.
		if (getContainer() instanceof UpdateInstallWizardDialog)
			((UpdateInstallWizardDialog) getContainer()).showProgressMonitor(false);
		super.setVisible(visible);
	}

	/**
	 * Called before performing updates to enable the page's widgets for review.
	 */
	public void setEnabledForReview() {
		// The whole tree is enabled first, so the composite's own review state is applied on top
		// of it.
		SWTUtils.setEnabledFull(getControl(), true);
		updateComposite.setEnabledForReview();
	}

	/**
	 * Performs installation and update process.
	 */
	public void performUpdates(IProgressMonitor monitor) throws CoreException, InterruptedException {
		updateComposite.performUpdates(monitor);
	}

}
