/*
 * Callback contract of DeviceManager: each method runs synchronously right after the change, so
 * long work here holds up the locator that made it.
 */
package com.pelnelio.foundation.device;

/**
 * Told about changes of the {@link DeviceManager}'s device list. Calls come from the thread that
 * made the change, usually a locator job, never necessarily the UI thread.
 */
public interface IDeviceManagerListener {

	void deviceAdded(IDevice device);

	void deviceRemoved(IDevice device);

	/**
	 * The device is still there but its label or properties changed.
	 */
	void deviceUpdate(IDevice device);
}
