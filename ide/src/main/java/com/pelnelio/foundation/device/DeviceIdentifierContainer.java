/*
 * Collects identifiers in the order they are added and returns them as a new array on each call.
 */
package com.pelnelio.foundation.device;

import com.pelnelio.foundation.device.identifier.DeviceIdentifier;
import com.pelnelio.foundation.device.identifier.IDeviceIdentifierContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of device identifiers that stands for a device which may not be connected, for example
 * the one last selected by the user.
 */
public class DeviceIdentifierContainer implements IDeviceIdentifierContainer {

	private final List<DeviceIdentifier> ids = new ArrayList<DeviceIdentifier>();

	/**
	 * Duplicates and null are stored as given.
	 */
	public void add(DeviceIdentifier id) {
		ids.add(id);
	}

	@Override
	public DeviceIdentifier[] ids() {
		// Changing the returned array does not change the container.
		return ids.toArray(new DeviceIdentifier[0]);
	}
}
