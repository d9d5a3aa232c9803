/*
 * Empty interface declaring no methods, implemented by SalesforceSupportCase.
 */
package com.pelnelio.studio.internal.bugreport.salesforce.core.bugreport.service;

public interface ISalesforceSupportCase {
	
}
