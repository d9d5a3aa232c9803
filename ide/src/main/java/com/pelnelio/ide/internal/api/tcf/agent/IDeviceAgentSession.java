/*
 * Declares a client's session with the device agent. The session looks up agent services by name,
 * supplies a factory for TCF tasks against those services, and keeps the connections opened
 * through it so disconnectAll can close them together.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.tcf.protocol.IService;

/**
 * A client's session with the device agent, made by the {@link IDeviceAgentSessionManager}. It
 * gives access to the agent's services and holds the connections the client opens.
 */
public interface IDeviceAgentSession {

	/**
	 * @return false once the session has been disposed
	 */
	boolean isActive();

	/**
	 * @return the agent service of that name, such as "DeviceSupport" or "FlashSupport", or null
	 *         when the agent has none
	 * @throws CoreException
	 *             when the session has been disposed
	 */
	IService getTCFService(String name) throws CoreException;

	/**
	 * Builds the TCF tasks that run service commands. FlashJob, for example, gets its flash task
	 * from here.
	 */
	DeviceAgentTaskFactory getTaskFactory();

	/**
	 * Connects to a device, first disconnecting the device's clients that asked to be disconnected
	 * automatically.
	 *
	 * @param owner
	 *            short name of the client, such as "flash"
	 * @param description
	 *            what the connection is for, shown to users of the device
	 * @param options
	 *            "noDebugging" (Boolean) connects without halting the MCU
	 */
	IDeviceConnectionClient connect(String owner, String description, IDevice device, Map<String, Object> options)
			throws CoreException;

	/**
	 * Closes every connection opened through this session.
	 */
	void disconnectAll() throws CoreException;
}
