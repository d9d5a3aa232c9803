/*
 * Empty class implementing ISalesforceSupportCase, with no fields or methods.
 */
package com.pelnelio.studio.internal.bugreport.salesforce.core.bugreport.service;

public class SalesforceSupportCase implements ISalesforceSupportCase {
	
}
