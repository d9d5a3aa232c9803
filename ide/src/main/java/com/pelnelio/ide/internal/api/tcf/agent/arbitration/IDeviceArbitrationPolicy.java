package com.pelnelio.ide.internal.api.tcf.agent.arbitration;

import com.pelnelio.ide.internal.api.platform.core.ConfirmationHandler;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;

import org.eclipse.core.runtime.CoreException;

/**
 * Decides what happens to the clients of a device when another client claims it.
 */
public interface IDeviceArbitrationPolicy {

	/**
	 * @param client
	 *            the client claiming the device
	 * @param others
	 *            the device's other clients
	 * @param handler
	 *            asks the user where the policy needs a decision
	 * @throws CoreException
	 *             when the claim must not go on; a cancel status when the user declined
	 */
	void arbitrate(IDevice device, IDeviceConnectionClient client, IDeviceConnectionClient[] others,
			ConfirmationHandler handler) throws CoreException;
}
