/*
 * Holds three integers of 2, 4 and 6 and six title strings naming a report task and its steps,
 * from establishing a session to closing it. Interface fields are implicitly public, static and
 * final, so the integers are constants even without the keyword.
 */
package com.pelnelio.studio.internal.bugreport.salesforce.core.bugreport.service;

public interface IReportBugServiceAPI {
	public static int SHORT_WORK = 2;
	public static int MEDIUM_WORK = 4;
	public static int LONG_WORK = 6;
	
	public static final String MAIN_TITLE = "Report Bug";
	public static final String ESTABLISH_SESSION_TITLE = "Establish session";
	public static final String CREATE_BUG_TITLE = "Create Bug Ticket";
	public static final String CREATE_LOGS_ZIP_TITLE = "Create Logs ZIP file";
	public static final String UPLOAD_LOGS_ZIP_TITLE = "Upload Logs ZIP file";
	public static final String CLOSE_SESSION_TITLE = "Close session";
	
	
	
}
