package com.pelnelio.studio.internal.useraccounts.core.registry;

import com.pelnelio.ide.core.IWriteableDescriptor;

/**
 * 
 * An account Descriptor for the User Accounts Registry
 *
 */
public interface IUserAccountDescriptor extends IWriteableDescriptor {

	/**
	 * Set the username of the account
	 * @param username
	 */
	public void setUsername(String username);
	
	/**
	 * Get the username from the account
	 * @return
	 */
	public String getUsername();
	
	/**
	 * Get the password from the account
	 * @return
	 */
	public String getPassword();
	
	/**
	 * Set the password of the account
	 * @param password
	 */
	public void setPassword(String password);
	
	/**
	 * Is this account the default account
	 * @return
	 */
	public boolean isDefault();
	
	/**
	 * Set if this account is the default 
	 * @param isDefault
	 */
	public void setDefault(boolean isDefault);
}
