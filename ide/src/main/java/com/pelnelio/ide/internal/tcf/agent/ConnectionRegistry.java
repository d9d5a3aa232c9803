/*
 * Keeps a process-wide map from device id to the clients that claimed it, with every method
 * synchronized on the class. add sets the protection flag on the device-manager device, and remove
 * clears it only when the last client leaves; DetectionManager reads that flag to skip property
 * updates and removal.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.foundation.device.properties.CoreDeviceTokens;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The clients that have claimed each device. A device with clients is protected from locator
 * updates.
 */
public final class ConnectionRegistry {

	/**
	 * Keyed by device id rather than by IDevice object, so clients of snapshots rebuilt on each
	 * update still land in the same list. An emptied list is always removed, so no key maps to an
	 * empty list.
	 */
	private static final Map<String, List<IDeviceConnectionClient>> clients = new HashMap<String, List<IDeviceConnectionClient>>();

	private ConnectionRegistry() {
	}

	/**
	 * @return the clients of the device, oldest first
	 */
	public static synchronized IDeviceConnectionClient[] getClients(IDevice device) {
		List<IDeviceConnectionClient> list = clients.get(device.getId());
		// Returns a copy, so callers can iterate it without holding the class lock.
		return list != null ? list.toArray(new IDeviceConnectionClient[0]) : new IDeviceConnectionClient[0];
	}

	public static synchronized void add(IDeviceConnectionClient client) {
		IDevice device = client.getDevice();
		List<IDeviceConnectionClient> list = clients.get(device.getId());
		if (list == null) {
			list = new ArrayList<IDeviceConnectionClient>();
			clients.put(device.getId(), list);
		}
		// A client added twice is stored once, though the flag is set again.
		if (!list.contains(client)) {
			list.add(client);
		}
		device.getDevice().properties().put(CoreDeviceTokens.PROTECT_FROM_LOCATOR_UPDATES, Boolean.TRUE);
	}

	public static synchronized void remove(IDeviceConnectionClient client) {
		IDevice device = client.getDevice();
		List<IDeviceConnectionClient> list = clients.get(device.getId());
		// Short-circuit order: the flag is cleared only when this call removed the client and left
		// the list empty; an unknown client changes nothing.
		if (list != null && list.remove(client) && list.isEmpty()) {
			clients.remove(device.getId());
			device.getDevice().properties().put(CoreDeviceTokens.PROTECT_FROM_LOCATOR_UPDATES, null);
		}
	}
}
