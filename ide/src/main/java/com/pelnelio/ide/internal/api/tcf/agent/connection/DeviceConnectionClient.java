/*
 * Holds one client's claim on a device: its owner, description, string properties and, once
 * connected, the connection id the agent returned. connect first disconnects the device's
 * auto-disconnect clients, then asks the agent for a connection, then adds this client to
 * ConnectionRegistry. disconnect undoes those steps in reverse. The run control context is given
 * out only while a connection id is held.
 */
package com.pelnelio.ide.internal.api.tcf.agent.connection;

import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.tcf.agent.ConnectionRegistry;
import com.pelnelio.ide.internal.tcf.agent.DeviceAgent;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;
import com.pelnelio.stubs.agent.SimulatedDeviceAgent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.tcf.services.IRunControl;

/**
 * A client of a device. Made on its own it is a claim without a connection, which
 * {@link DeviceConnectionClientUtils#confirmConnection} registers; {@link #connect(Map)} opens a
 * connection through the device agent.
 */
public class DeviceConnectionClient implements IDeviceConnectionClient {

	private final String owner;
	private final String description;
	private final IDevice device;
	/**
	 * ConcurrentHashMap rejects null keys and values, so setProperty with a null argument throws
	 * NullPointerException.
	 */
	private final Map<String, String> properties = new ConcurrentHashMap<String, String>();
	/**
	 * Null means there is no agent connection. It is set by connect and cleared by disconnect.
	 */
	private volatile String connectionId;

	public DeviceConnectionClient(String owner, String description, IDevice device) {
		this.owner = owner;
		this.description = description;
		this.device = device;
	}

	@Override
	public String getOwner() {
		return owner;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public IDevice getDevice() {
		return device;
	}

	@Override
	public IDeviceMCUContext getMCUContext() {
		// Read from the device snapshot on every call, and may be null.
		return device.getMCU();
	}

	@Override
	public IRunControl.RunControlContext getRunControlContext() {
		// A client registered through confirmConnection without calling connect has no id, so it
		// always gets null here.
		if (connectionId != null && device.getMCU() instanceof IRunControl.RunControlContext) {
			return (IRunControl.RunControlContext) device.getMCU();
		}
		return null;
	}

	@Override
	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	@Override
	public String getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * Connects to the device through the agent, after disconnecting the device's clients whose
	 * "autoDisconnect" property is "true", and registers this client.
	 *
	 * @param options
	 *            "noDebugging" (Boolean) connects without halting the MCU
	 */
	public void connect(final Map<String, Object> options) throws CoreException {
		// The identity check skips this client if it is already registered for the device.
		for (IDeviceConnectionClient other : ConnectionRegistry.getClients(device)) {
			if (other != this && "true".equals(other.getProperty("autoDisconnect"))) { //$NON-NLS-1$ //$NON-NLS-2$
				other.disconnect();
			}
		}
		// If the agent call fails, the registry add below is never reached and the client stays
		// unregistered.
		connectionId = DeviceAgent.instance().call(new DeviceAgent.Command<String>() {
			@Override
			public String run(SimulatedDeviceAgent agent) throws Exception {
				return agent.connect(device.getId(), owner, options);
			}
		});
		// Registered only after the agent has returned a connection id.
		ConnectionRegistry.add(this);
	}

	@Override
	public void disconnect() throws CoreException {
		// Removed from the registry first, so the claim is gone even if the agent call below
		// fails.
		ConnectionRegistry.remove(this);
		// The id is taken and cleared before the agent call, so a second disconnect skips the
		// agent entirely.
		final String id = connectionId;
		connectionId = null;
		if (id != null) {
			DeviceAgent.instance().call(new DeviceAgent.Command<Void>() {
				@Override
				public Void run(SimulatedDeviceAgent agent) {
					agent.disconnect(id);
					return null;
				}
			});
		}
	}

	@Override
	public String toString() {
		// For example, "Flash programmer (flash)".
		return description + " (" + owner + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
