/*
 * Keeps user accounts in Equinox secure storage as a node tree: a fixed root, one child per
 * account type, and under each type one child per username holding the username, an encrypted
 * password and a default flag. Each method that uses the root first calls getAccountsRoot. When
 * the store can't be opened, that method does nothing, or returns null or an empty array.
 */
package com.pelnelio.studio.internal.useraccounts.core.storage.impl;

import com.pelnelio.studio.internal.useraccounts.core.Activator;
import com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountDescriptor;
import com.pelnelio.studio.internal.useraccounts.core.registry.impl.UserAccountDescriptor;
import com.pelnelio.studio.internal.useraccounts.core.storage.IUserAccountStorage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

public class UserAccountStorage implements IUserAccountStorage {

	private ISecurePreferences userAccountsRoot = null;

	public static final String PREFERENCES_PATH = "com.pelnelio.useraccounts";  //$NON-NLS-1$

	public UserAccountStorage() {
		getAccountsRoot();
	}
	
	/**
	 * Uses the given node as the accounts root, so no store is opened; passing null leaves opening
	 * to the first getAccountsRoot call.
	 */
	public UserAccountStorage(ISecurePreferences defaultPrefs) {
		userAccountsRoot = defaultPrefs;
	}
	
	@Override
	public ISecurePreferences getAccountsRoot() {
		// The store is opened lazily. If opening fails, the error is logged, null is returned and
		// the next call tries again. Other methods call this first and skip their work while it
		// returns null.
		if (userAccountsRoot == null) {
			final Map<String, Object> options = new HashMap<String, Object>();
			options.put("org.eclipse.equinox.security.storage.requiredID", "com.pelnelio.studio.useraccounts.password.provider"); //$NON-NLS-1$ //$NON-NLS-2$
			options.put("org.eclipse.equinox.security.storage.promptUser", new Boolean(false)); //$NON-NLS-1$
			try {
				// A null location opens the default secure storage.
				final ISecurePreferences rootNode = SecurePreferencesFactory.open(null, options);
				userAccountsRoot = rootNode.node(PREFERENCES_PATH);
			} catch (MalformedURLException e) { 
				Activator.reporter.logError("Invalid path to user account data", e); //$NON-NLS-1$
			} catch (IOException e) { 
				Activator.reporter.logError("Error accessing encrypted user account data", e);  //$NON-NLS-1$
			} 
		}
		return userAccountsRoot;
	}
	
	@Override
	public ISecurePreferences getChildNode(String childNodeName) {
		if (getAccountsRoot() == null) {
			return null;
		}
		// node() creates the child when it is missing, so a non-null root always yields a node.
		return userAccountsRoot.node(childNodeName);
	}
	
	@Override
	public void addOrUpdateAccount(String accountTypeName, String username, String password, boolean isDefault)
	{
		if (getAccountsRoot() == null) {
			return;
		}
		ISecurePreferences accountTypeNode = userAccountsRoot.node(accountTypeName);
		// The username is also the node name, so repeating a type and username overwrites that
		// account instead of adding one.
		ISecurePreferences accountNode = accountTypeNode.node(username);
		try {
			accountNode.put("username", username, false); //$NON-NLS-1$
			accountNode.put("password", password, true); //$NON-NLS-1$
			accountNode.putBoolean("default", isDefault, false); //$NON-NLS-1$
			// Flushing from the parent of the root writes the whole tree; on failure the error is
			// only logged.
			userAccountsRoot.parent().flush();
		} catch (StorageException e) { 
			Activator.reporter.logError("Error writing user account to secure storage", e); //$NON-NLS-1$
		} catch (IOException e) { 
			Activator.reporter.logError("Error flushing user account to secure storage", e);			 //$NON-NLS-1$
		}
	}
	
	@Override
	public IUserAccountDescriptor[] getAllUserAccounts() {
		final List<IUserAccountDescriptor> accounts = new ArrayList<IUserAccountDescriptor>();
		if (getAccountsRoot() == null) {
			return new IUserAccountDescriptor[0];
		}
		// Walks two levels, types and then usernames; types A and B with two users each give four
		// descriptors, each labelled with its type node name.
		for (String accountTypeNodeName : userAccountsRoot.childrenNames()) {
			ISecurePreferences accountTypeNode = userAccountsRoot.node(accountTypeNodeName);
			for (String userAccountNodeName : accountTypeNode.childrenNames()) {
				ISecurePreferences userAccountNode = accountTypeNode.node(userAccountNodeName);
				IUserAccountDescriptor descriptor = getAccount(userAccountNode);
				descriptor.setLabel(accountTypeNodeName);
				accounts.add(descriptor);
			}
		}
		return accounts.toArray(new IUserAccountDescriptor[0]);
	}

	@Override
	public IUserAccountDescriptor getAccount(ISecurePreferences userAccountNode) {
		IUserAccountDescriptor descriptor = createDescriptor();
		try {
			for (final String key : userAccountNode.keys()) {
				// Each stored key becomes a property of the same name; only default is read as a
				// Boolean and every other key as a string, so the password comes back decrypted.
				descriptor.setProperty(key, "default".equals(key) ? (Object) userAccountNode.getBoolean(key, false) : userAccountNode.get(key, null)); //$NON-NLS-1$
			}
		} catch (StorageException e) {
			Activator.reporter.logWarning("Unable to load user account from secure storage", e); //$NON-NLS-1$
		}
		return descriptor;
	}

	@Override
	public IUserAccountDescriptor createDescriptor() {
		return new UserAccountDescriptor();
	}

	@Override
	public void removeAccounts(String accountType, List<String> preserveAccountList) {
		if (getAccountsRoot() == null) {
			return;
		}
		ISecurePreferences accountTypeNode = userAccountsRoot.node(accountType);
		// delete accounts not in the preserve list
		for(String nodeName : accountTypeNode.childrenNames()) {
			// An empty preserve list removes every account of this type, with a flush after each
			// removal.
			boolean found = preserveAccountList.contains(nodeName);
			if (!found) {
				try {
					accountTypeNode.node(nodeName).removeNode();
					userAccountsRoot.parent().flush();
				} catch (Exception e) {
					Activator.reporter.logError("Error removing user account and flushing secure storage", e); //$NON-NLS-1$
				} 
			}
		}
	}
		
}
