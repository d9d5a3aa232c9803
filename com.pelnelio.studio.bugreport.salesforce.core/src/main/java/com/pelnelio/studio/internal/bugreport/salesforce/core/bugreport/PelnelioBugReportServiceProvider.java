/*
 * Fixed provider descriptor that returns constant id, label, description and sub-description
 * strings, while getService creates a new PelnelioBugReportServiceEngine on every call, so
 * separate callers never share engine state. PelnelioBugReportAdapterFactory in this package
 * builds instances of it.
 */
package com.pelnelio.studio.internal.bugreport.salesforce.core.bugreport;

import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportService;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportServiceProvider;

public class PelnelioBugReportServiceProvider implements IBugReportServiceProvider {
	public static final String DESCRIPTION = "Submit bug at www.acme.example";
	public static final String SUB_DESCRIPTION = "Create a support case at our website and it will be sent to the support team.";

	@Override
	public String getId() {
		return "com.pelnelio.useraccounts.pelnelio";
	}

	@Override
	public String getLabel() {
		return "Acme Devices";
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	@Override
	public IBugReportService getService() {
		return new PelnelioBugReportServiceEngine();
	}

	@Override
	public String getSubDescription() {
		return SUB_DESCRIPTION;
	}
}
