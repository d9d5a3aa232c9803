/*
 * Implements the account descriptor on top of the base descriptor's property map. Username,
 * password and the default flag are stored under the UserAccountProperties keys in the
 * userAccounts scope, so values the detector sets directly by key are read back through these
 * accessors.
 */
package com.pelnelio.studio.internal.useraccounts.core.registry.impl;

import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountDescriptor;
import com.pelnelio.studio.internal.useraccounts.core.registry.UserAccountProperties;

/**
 * 
 * Standard implementation of IUserAccountDescriptor
 *
 */
public class UserAccountDescriptor extends BaseDescriptor implements IUserAccountDescriptor { 

	public UserAccountDescriptor() {
		super();
	}
	
	public UserAccountDescriptor(MDescriptor desc) {
		super(desc);
	}
	
	@Override
	protected String getDefaultPropertyScope() {
		return UserAccountProperties.PROPERTY_SCOPE;
	}

	@Override
	public void setUsername(String username) {
		setProperty(UserAccountProperties.USERNAME, username);
	}

	@Override
	public String getUsername() {
		return (String) getProperty(UserAccountProperties.USERNAME);
	}
	
	@Override
	public String getPassword() {
		return (String) getProperty(UserAccountProperties.PASSWORD);
	}

	@Override
	public void setPassword(String password) {
		setProperty(UserAccountProperties.PASSWORD,password);
	}

	@Override
	public boolean isDefault() {
		// The cast unboxes the value, so DEFAULT must hold a Boolean; the registry seeds it with
		// false for every account type.
		return (Boolean) getProperty(UserAccountProperties.DEFAULT);
	}

	@Override
	public void setDefault(boolean isDefault) {
		setProperty(UserAccountProperties.DEFAULT,isDefault);
	}


}
