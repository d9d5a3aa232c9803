/*
 * Runs UserAccountStorage against an in-memory ISecurePreferences tree built from dynamic proxies
 * instead of real secure storage. It adds two accounts, reads them back, and removes one.
 */
package com.pelnelio.studio.internal.useraccounts.core.storage.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountDescriptor;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.junit.jupiter.api.Test;

/**
 * Accounts written to secure storage come back with their username, password and default flag
 * (written as a boolean, read back as one), and removing accounts keeps only the listed usernames.
 */
public class UserAccountStorageTest {

	/**
	 * An in-memory secure preferences node that keeps every value as a string, as secure storage
	 * does; only the calls the storage makes are answered.
	 */
	private static ISecurePreferences node(ISecurePreferences parent, Map<String, ISecurePreferences> siblings, String name) {
		// values and children are this node's own state, captured by the handler lambda below.
		Map<String, String> values = new LinkedHashMap<String, String>();
		Map<String, ISecurePreferences> children = new LinkedHashMap<String, ISecurePreferences>();
		// The one-element array lets the handler reach its own proxy, which does not exist yet
		// when the lambda is built. Child nodes receive it as their parent.
		ISecurePreferences[] self = new ISecurePreferences[1];
		self[0] = (ISecurePreferences) Proxy.newProxyInstance(ISecurePreferences.class.getClassLoader(), new Class<?>[] { ISecurePreferences.class },
				(proxy, method, args) -> {
					// The calls the storage makes take the key or child name as their first
					// argument; a call with no arguments gets a null key.
					String key = args != null && args.length > 0 ? (String) args[0] : null;
					switch (method.getName()) {
						case "put": //$NON-NLS-1$
						case "putBoolean": //$NON-NLS-1$
							// Booleans are kept in their string form, so true is stored as "true".
							values.put(key, String.valueOf(args[1]));
							return null;
						case "get": //$NON-NLS-1$
							return values.getOrDefault(key, (String) args[1]);
						case "getBoolean": //$NON-NLS-1$
							// A stored string is read back through Boolean.valueOf, so "true"
							// gives true and anything else false. A missing key returns the
							// caller's default.
							return values.containsKey(key) ? Boolean.valueOf(values.get(key)) : args[1];
						case "keys": //$NON-NLS-1$
							return values.keySet().toArray(new String[0]);
						case "childrenNames": //$NON-NLS-1$
							return children.keySet().toArray(new String[0]);
						case "node": //$NON-NLS-1$
							// A child is created once and then reused, so repeated node calls with
							// one name see the same values.
							return children.computeIfAbsent(key, child -> node(self[0], children, child));
						case "parent": //$NON-NLS-1$
							return parent;
						case "removeNode": //$NON-NLS-1$
							// A node removes itself from the children map of the parent that
							// created it, so it drops out of that parent's childrenNames.
							siblings.remove(name);
							return null;
						case "flush": //$NON-NLS-1$
							return null;
						// Any other method throws, so the test fails if the storage calls
						// something this fake does not answer.
						default:
							throw new UnsupportedOperationException(method.getName());
					}
				});
		return self[0];
	}

	@Test
	public void accountsComeBackWithTheirDefaultFlag() {
		ISecurePreferences root = node(null, new LinkedHashMap<String, ISecurePreferences>(), "/"); //$NON-NLS-1$
		// The storage works on the node at its preferences path below the in-memory root.
		UserAccountStorage storage = new UserAccountStorage(root.node(UserAccountStorage.PREFERENCES_PATH));
		storage.addOrUpdateAccount("Portal", "ann@example.com", "secret", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		storage.addOrUpdateAccount("Portal", "bob@example.com", "other", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		IUserAccountDescriptor[] accounts = storage.getAllUserAccounts();
		assertEquals(2, accounts.length);
		for (IUserAccountDescriptor account : accounts) {
			boolean ann = "ann@example.com".equals(account.getUsername()); //$NON-NLS-1$
			assertEquals("Portal", account.getLabel()); //$NON-NLS-1$
			assertEquals(ann ? "secret" : "other", account.getPassword()); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(ann, account.isDefault());
		}

		// Only the listed username is kept, so the second account remains with its default flag
		// still false.
		storage.removeAccounts("Portal", List.of("bob@example.com")); //$NON-NLS-1$ //$NON-NLS-2$
		accounts = storage.getAllUserAccounts();
		assertEquals(1, accounts.length);
		assertEquals("bob@example.com", accounts[0].getUsername()); //$NON-NLS-1$
		assertFalse(accounts[0].isDefault());
	}

}
