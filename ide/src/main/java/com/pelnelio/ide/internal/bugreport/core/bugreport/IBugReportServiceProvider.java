/*
 * Describes one way of reporting: the id of its account type, texts for the user, and a factory
 * for services. Each getService call is to give a new service for one report.
 */
package com.pelnelio.ide.internal.bugreport.core.bugreport;

/**
 * Offers one way of reporting a bug, for one type of user account. The report host gets it by
 * adapting that account type's bug report object.
 */
public interface IBugReportServiceProvider {

	/**
	 * Returns the id of the user account type the reports are made with.
	 */
	String getId();

	String getLabel();

	/**
	 * Returns a one-line description of the way of reporting.
	 */
	String getDescription();

	/**
	 * Returns more detail, which may hold links (<code>&lt;a href="..."&gt;</code>).
	 */
	String getSubDescription();

	/**
	 * Returns a new service for one report.
	 */
	IBugReportService getService();
}
