package com.pelnelio.studio.internal.bugreport.local.core.bugreport;

/**
 * Implemented by UI parts that need the shared local bug report service.
 */
public interface ILocalBugReportUI {
	/**
	 * Called to provide a reference to the shared service.
	 */
	public void setService(ILocalBugReportService service);
}
