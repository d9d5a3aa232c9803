/*
 * Keeps one process-wide list of the devices that locators report, and calls the registered
 * listeners synchronously, in the calling thread, after each change. Locators call addDevice,
 * removeDevice and deviceUpdated from their jobs, while views read devices() and listen for
 * changes. refresh hands a device back to DeviceLocatorManager. Listeners hear only about changes
 * that alter the list, or about updates to devices the list holds.
 */
package com.pelnelio.foundation.device;

import com.pelnelio.foundation.device.locator.DeviceLocatorManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.ListenerList;

/**
 * Holds the devices the locators have found and tells listeners when the list changes.
 */
public class DeviceManager {

	private static final DeviceManager INSTANCE = new DeviceManager();

	/**
	 * Copy-on-write, so devices() and other readers get a consistent snapshot while locator jobs
	 * add or remove devices from other threads.
	 */
	private final List<IDevice> devices = new CopyOnWriteArrayList<IDevice>();
	private final ListenerList<IDeviceManagerListener> listeners = new ListenerList<IDeviceManagerListener>();

	private DeviceManager() {
	}

	public static DeviceManager instance() {
		return INSTANCE;
	}

	/**
	 * @return the devices found so far, in the order they were found
	 */
	public IDevice[] devices() {
		return devices.toArray(new IDevice[0]);
	}

	public void addDeviceManagerListener(IDeviceManagerListener listener) {
		listeners.add(listener);
	}

	public void removeDeviceManagerListener(IDeviceManagerListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Has the locator that found the device read it again. Runs in the calling thread.
	 */
	public void refresh(IDevice device) {
		DeviceLocatorManager.instance().refresh(device);
	}

	/**
	 * Adds a device found by a locator; a device already held is left alone.
	 */
	public void addDevice(IDevice device) {
		// Membership uses the device's equals, so a duplicate is neither added nor announced.
		if (devices.contains(device)) {
			return;
		}
		devices.add(device);
		for (IDeviceManagerListener listener : listeners) {
			listener.deviceAdded(device);
		}
	}

	/**
	 * Removes a device that is no longer connected.
	 */
	public void removeDevice(IDevice device) {
		if (!devices.remove(device)) {
			return;
		}
		for (IDeviceManagerListener listener : listeners) {
			listener.deviceRemoved(device);
		}
	}

	/**
	 * Tells the listeners that a held device has new properties.
	 */
	public void deviceUpdated(IDevice device) {
		if (!devices.contains(device)) {
			return;
		}
		for (IDeviceManagerListener listener : listeners) {
			listener.deviceUpdate(device);
		}
	}
}
