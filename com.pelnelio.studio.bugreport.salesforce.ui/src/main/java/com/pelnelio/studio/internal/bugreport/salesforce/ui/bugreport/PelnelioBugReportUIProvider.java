/*
 * Builds a new PelnelioBugReportWizard for each getWizard call and passes it the given service;
 * the wizard class implements IBugReportServiceForUI, so the instanceof check holds every time.
 */
package com.pelnelio.studio.internal.bugreport.salesforce.ui.bugreport;

import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportService;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportServiceForUI;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportUIProvider;

import org.eclipse.jface.wizard.IWizard;

public class PelnelioBugReportUIProvider implements IBugReportUIProvider {

	@Override
	public IWizard getWizard(IBugReportService service) {
		PelnelioBugReportWizard wizard = new PelnelioBugReportWizard();
		if (wizard instanceof IBugReportServiceForUI)
		{
			wizard.setService(service);
		}
		return wizard;
	}

	@Override
	public String getLabel() {
		return "Acme Devices";
	}

}
