/*
 * Gives the bug report framework a new local wizard on each call, with the given service attached,
 * and labels this option for users without an account.
 */
package com.pelnelio.studio.internal.bugreport.local.ui.bugreport;

import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportService;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportServiceForUI;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportUIProvider;

import org.eclipse.jface.wizard.IWizard;

public class LocalBugReportUIProvider implements IBugReportUIProvider {

	@Override
	public IWizard getWizard(IBugReportService service) {
		LocalBugReportWizard wizard = new LocalBugReportWizard();
		if (wizard instanceof IBugReportServiceForUI) {
			wizard.setService(service);
		}
		return wizard;
	}

	@Override
	public String getLabel() {
		return "No User Account";
	}

}
