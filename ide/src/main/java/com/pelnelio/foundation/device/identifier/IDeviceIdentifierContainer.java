package com.pelnelio.foundation.device.identifier;

/**
 * Something that a set of device identifiers stands for, such as a device or a stored selection.
 */
public interface IDeviceIdentifierContainer {

	/**
	 * @return the identifiers, never null
	 */
	DeviceIdentifier[] ids();
}
