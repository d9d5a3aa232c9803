/*
 * Gives typed access to the device manager's boolean preferences. Each constant pairs a key with
 * its default, reads through the platform preference service and writes to the instance scope of
 * one shared node.
 */
package com.pelnelio.foundation.device;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Preferences of the device manager, kept in the instance scope node
 * {@value #NODE}.
 */
public enum DeviceManagerPreference {

	/**
	 * Whether the connected hardware is scanned when the program starts.
	 */
	SCAN_AT_STARTUP("scanAtStartup", true); //$NON-NLS-1$

	public static final String NODE = "com.pelnelio.foundation.device"; //$NON-NLS-1$

	private final String key;
	private final boolean defaultValue;

	private DeviceManagerPreference(String key, boolean defaultValue) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	/**
	 * @return the value set by the user, or the default
	 */
	public boolean booleanValue() {
		// With null contexts the service searches its default scope order for the key, and returns
		// defaultValue when no scope holds it.
		return Platform.getPreferencesService().getBoolean(NODE, key, defaultValue, null);
	}

	/**
	 * Sets the user's value and saves it.
	 */
	public void setValue(boolean value) throws BackingStoreException {
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(NODE);
		node.putBoolean(key, value);
		// Without the flush the value stays only in memory; a failed save surfaces as
		// BackingStoreException.
		node.flush();
	}
}
