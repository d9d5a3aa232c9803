/*
 * Supplies a label and a new wizard bound to a given bug report service, pairing the user
 * interface with the matching provider's service.
 */
package com.pelnelio.ide.internal.bugreport.core.bugreport;

import org.eclipse.jface.wizard.IWizard;

/**
 * The user interface of one way of reporting a bug. The report host gets it by adapting the account
 * type's bug report object, as it does for the {@link IBugReportServiceProvider}.
 */
public interface IBugReportUIProvider {

	String getLabel();

	/**
	 * Returns a new wizard that works with the service.
	 */
	IWizard getWizard(IBugReportService service);
}
