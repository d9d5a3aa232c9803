/*
 * Declares the operations for keeping user accounts in an Equinox secure-preferences tree: opening
 * its root node, writing, reading and removing account nodes, and building account descriptors.
 */
package com.pelnelio.studio.internal.useraccounts.core.storage;

import com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountDescriptor;

import java.util.List;

import org.eclipse.equinox.security.storage.ISecurePreferences;

public interface IUserAccountStorage {

	public ISecurePreferences getChildNode(String childNodeName); 
	public void addOrUpdateAccount(String accountType, String username, String password, boolean isDefault);
	/**
	 * Account nodes under accountType whose names are in preserveAccountList are kept and the rest
	 * are removed.
	 */
	public void removeAccounts(String accountType, List<String> preserveAccountList);
	public IUserAccountDescriptor getAccount(ISecurePreferences userAccountNode);
	public IUserAccountDescriptor[] getAllUserAccounts();
	public ISecurePreferences getAccountsRoot();
	public IUserAccountDescriptor createDescriptor();
	
}
