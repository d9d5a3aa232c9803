/*
 * Settles a claim on a device. It runs every arbitration policy over the device's other registered
 * clients, then registers the claiming client if no policy throws.
 */
package com.pelnelio.ide.internal.api.tcf.agent.connection;

import com.pelnelio.ide.internal.api.platform.core.ConfirmationHandler;
import com.pelnelio.ide.internal.api.tcf.agent.arbitration.IDeviceArbitrationPolicy;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.tcf.agent.ConnectionRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Settles who may use a device.
 */
public class DeviceConnectionClientUtils {

	/**
	 * Lets each policy deal with the device's other clients, then registers the client as a user
	 * of the device.
	 *
	 * @return the registered client
	 * @throws CoreException
	 *             when a policy refuses, for example because the user declined
	 */
	public static IDeviceConnectionClient confirmConnection(IDevice device, IDeviceConnectionClient client,
			ConfirmationHandler handler, IDeviceArbitrationPolicy[] policies) throws CoreException {
		// Matching is by identity, so the claiming client is left out even when it is already
		// registered.
		List<IDeviceConnectionClient> others = new ArrayList<IDeviceConnectionClient>();
		for (IDeviceConnectionClient other : ConnectionRegistry.getClients(device)) {
			if (other != client) {
				others.add(other);
			}
		}
		// The array is taken once. Every policy sees the same clients, even ones an earlier policy
		// has just disconnected.
		IDeviceConnectionClient[] otherClients = others.toArray(new IDeviceConnectionClient[0]);
		// Policies run in array order. The first one that throws stops the rest, and the client is
		// not registered.
		for (IDeviceArbitrationPolicy policy : policies) {
			policy.arbitrate(device, client, otherClients, handler);
		}
		// With an empty policies array, the client is registered without any check.
		ConnectionRegistry.add(client);
		return client;
	}
}
