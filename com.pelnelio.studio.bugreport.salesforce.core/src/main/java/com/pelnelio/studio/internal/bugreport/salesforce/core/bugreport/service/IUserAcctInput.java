/*
 * Accessor contract for an email and a password, each read and set separately.
 */
package com.pelnelio.studio.internal.bugreport.salesforce.core.bugreport.service;

public interface IUserAcctInput {
	
	public String getEmail();
	public void setEmail(String email);
	public String getPassword();
	public void setPassword(String password);
}
