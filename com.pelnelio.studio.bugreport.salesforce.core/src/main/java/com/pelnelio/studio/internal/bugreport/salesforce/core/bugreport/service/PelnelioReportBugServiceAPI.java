/*
 * Inherits the IReportBugServiceAPI constants and adds a mutable static double,
 * FAILURE_PROBABILITY, starting at zero.
 */
package com.pelnelio.studio.internal.bugreport.salesforce.core.bugreport.service;

public class PelnelioReportBugServiceAPI implements IReportBugServiceAPI {

	public static double FAILURE_PROBABILITY = 0;
	
	
}
