/*
 * An arbitration policy that asks the user once about the device's other clients that did not opt
 * into automatic disconnect, then disconnects every other client. If the user declines, it throws
 * before disconnecting anyone.
 */
package com.pelnelio.ide.internal.api.tcf.agent.arbitration;

import com.pelnelio.ide.internal.api.platform.core.ConfirmationHandler;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.tcf.agent.DeviceAgent;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Disconnects every other client of the device. Clients whose "autoDisconnect" property is "true"
 * go without asking; for the others the user is asked first.
 */
public class ArbitrateDisconnectOtherClients implements IDeviceArbitrationPolicy {

	/**
	 * Stateless, so one shared instance serves every arbitration.
	 */
	public static final ArbitrateDisconnectOtherClients INSTANCE = new ArbitrateDisconnectOtherClients();

	private ArbitrateDisconnectOtherClients() {
	}

	@Override
	public void arbitrate(IDevice device, IDeviceConnectionClient client, IDeviceConnectionClient[] others,
			ConfirmationHandler handler) throws CoreException {
		StringBuilder users = new StringBuilder();
		for (IDeviceConnectionClient other : others) {
			// The comparison is exact and tolerates null, so a missing value, "TRUE" or "yes" all
			// count as not opted in.
			if (!"true".equals(other.getProperty("autoDisconnect"))) { //$NON-NLS-1$ //$NON-NLS-2$
				// Each listed client adds a line such as "\n  Debugging (debug)" to the message.
				users.append("\n  ").append(other.getDescription()).append(" (").append(other.getOwner()).append(')'); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// With no other clients, or only auto-disconnect ones, the user is not asked.
		if (users.length() > 0) {
			String message = MessageFormat.format("{0} is in use by:{1}\n\nDisconnect to go on with {2}?", //$NON-NLS-1$
					device.getMemento().getLabel(), users, client.getDescription());
			// Declining throws a CANCEL status, so the caller stops and no client is disconnected.
			if (!handler.confirm("Device in use", message)) { //$NON-NLS-1$
				throw new CoreException(DeviceAgent.reporter.newStatus(IStatus.CANCEL,
						"The device " + device.getMemento().getLabel() + " stays in use", null)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Auto-disconnect clients are disconnected here too. If one disconnect throws, the clients
		// after it stay connected.
		for (IDeviceConnectionClient other : others) {
			other.disconnect();
		}
	}
}
