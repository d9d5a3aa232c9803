/*
 * Single-page wizard: addPages creates the browser input page and forwards the stored service to
 * it, and both finish and cancel log the browser session out before the dialog closes. setService
 * has to be called before addPages, because addPages is the only place the page receives the
 * service.
 */
package com.pelnelio.studio.internal.bugreport.salesforce.ui.bugreport;

import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportService;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportServiceForUI;

import org.eclipse.jface.wizard.Wizard;

public class PelnelioBugReportWizard extends Wizard implements IBugReportServiceForUI {
	private PelnelioBugReportBrowserInputWizardPage inputPage;
	private IBugReportService service;
	private boolean canFinish;

	@Override
	public void addPages() {
		setNeedsProgressMonitor(true);
		setWindowTitle("Bug Report");

		inputPage = new PelnelioBugReportBrowserInputWizardPage();
		addPage(inputPage);
		if (service != null)
		{
			inputPage.setService(getService());
		}
		// Finish is enabled as soon as the pages have been added.
		canFinish = true;
	}

	@Override
	public boolean performFinish() {
		
		inputPage.closeSession();

		return true;
	}

	@Override
	public boolean performCancel() {

		inputPage.closeSession();

		return true;
	}

	@Override
	public boolean canFinish() {
		return canFinish;
	}

	@Override
	public void setService(IBugReportService service) {
		this.service = service;
	}

	public IBugReportService getService() {
		return service;
	}
}
