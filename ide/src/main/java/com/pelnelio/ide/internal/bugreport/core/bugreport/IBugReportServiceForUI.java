package com.pelnelio.ide.internal.bugreport.core.bugreport;

/**
 * Implemented by the wizards and pages that fill in or run a bug report service.
 */
public interface IBugReportServiceForUI {

	/**
	 * Hands over the service the wizard or page works on.
	 */
	void setService(IBugReportService service);
}
