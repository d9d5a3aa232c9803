package com.pelnelio.foundation.device.locator;

import com.pelnelio.foundation.device.DeviceManager;
import com.pelnelio.foundation.device.IDevice;

import org.eclipse.core.runtime.CoreException;

/**
 * Finds one kind of hardware and keeps the {@link DeviceManager} up to date with it. Contributed
 * to the extension point {@value DeviceLocatorManager#EXTENSION_POINT_ID}.
 */
public interface IDeviceLocator {

	/**
	 * Looks for the connected devices of this locator's kind, and adds, updates and removes them
	 * in the {@link DeviceManager}.
	 */
	void locate() throws CoreException;

	/**
	 * Reads the given device again if this locator found it; other devices are left alone.
	 */
	void refresh(IDevice device) throws CoreException;
}
