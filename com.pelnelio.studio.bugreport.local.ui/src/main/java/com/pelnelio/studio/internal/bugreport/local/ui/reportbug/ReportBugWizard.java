/*
 * Holds the single ReportBugTypePage and turns its selection into a reporting wizard on Finish.
 * performFinish gets the service from the chosen type's service provider and hands it to that
 * type's UI provider, keeping the returned wizard for the caller to open.
 */
package com.pelnelio.studio.internal.bugreport.local.ui.reportbug;

import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportService;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.Wizard;

/**
 * Lets the user pick a way of reporting a bug, one per user account type. Finish makes the chosen
 * way's service and the wizard that fills it in and runs it.
 */
public class ReportBugWizard extends Wizard {

	private ReportBugTypePage typePage;

	private IWizard reportWizard;

	public ReportBugWizard() {
		setWindowTitle("Report Bug");
	}

	@Override
	public void addPages() {
		typePage = new ReportBugTypePage();
		addPage(typePage);
	}

	@Override
	public boolean performFinish() {
		// JFace enables Finish only when the page is complete, and the page is complete only with
		// a type selected, so type is not null here.
		ReportBugTypePage.BugReportType type = typePage.getSelectedType();
		IBugReportService service = type.getServiceProvider().getService();
		reportWizard = type.getUIProvider().getWizard(service);
		return true;
	}

	/**
	 * Returns the wizard of the chosen way of reporting, or null before Finish.
	 */
	public IWizard getReportWizard() {
		return reportWizard;
	}
}
