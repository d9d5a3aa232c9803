/*
 * Describes the local log-export option to the bug report framework. It supplies fixed description
 * texts, an id and label shared with LocalAccountType, and a factory method for the export
 * service.
 */
package com.pelnelio.studio.internal.bugreport.local.core.bugreport;

import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportService;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportServiceProvider;
import com.pelnelio.studio.internal.bugreport.local.core.accounts.LocalAccountType;

public class LocalBugReportServiceProvider implements IBugReportServiceProvider {

	public final static String DESCRIPTION = "Export Simplicity Studio log files";
    public final static String SUB_DESCRIPTION = "You can report an issue at the <a href=\"http://community.vendor.example\">Vendor Community forum</a> and provide the log files for troubleshooting.";

	@Override
    public String getSubDescription() {
		return SUB_DESCRIPTION;
	}

	@Override
	public String getId() {
		// Returns the same identifier as LocalAccountType.ID, tying this provider to that account
		// type.
		return LocalAccountType.ID;
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}
	
	@Override
	public String getLabel() {
		return LocalAccountType.LABEL;
	}

	@Override
	public IBugReportService getService() {
		// Creates a new LocalBugReportService on every call, so each caller configures its own
		// instance.
		return new LocalBugReportService();
	}
}
