package com.pelnelio.foundation.device;

import com.pelnelio.foundation.device.identifier.IDeviceIdentifierContainer;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A piece of hardware found by a device locator, for example a debug adapter connected over USB.
 * It adapts to the views other bundles have of it through the platform adapter manager.
 */
public interface IDevice extends IDeviceIdentifierContainer, IAdaptable {

	/**
	 * @return the text shown for the device
	 */
	String label();

	/**
	 * @return the device's properties, never null
	 */
	DeviceProperties properties();
}
