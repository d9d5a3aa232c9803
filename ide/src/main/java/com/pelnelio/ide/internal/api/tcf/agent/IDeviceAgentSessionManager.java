/*
 * Declares how sessions with the device agent are created, either checked against a list of
 * capabilities or tied to one device, and how they are disposed.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.tcf.agent.DeviceAgentSessionManager;

import org.eclipse.core.runtime.CoreException;

/**
 * Makes sessions with the device agent, starting the agent when needed.
 */
public interface IDeviceAgentSessionManager {

	/**
	 * The shared manager that callers use, created when the interface is first initialised.
	 */
	IDeviceAgentSessionManager INSTANCE = new DeviceAgentSessionManager();

	/**
	 * @param name
	 *            what the session is for
	 * @param checks
	 *            capabilities the agent must have
	 */
	IDeviceAgentSession createSession(String name, ICapabilityCheck[] checks) throws CoreException;

	/**
	 * Makes a session for working with one device.
	 *
	 * @throws CoreException
	 *             when the device is no longer connected
	 */
	IDeviceAgentSession createSession(String name, IDevice device) throws CoreException;

	/**
	 * Closes the session's connections and ends it.
	 */
	void disposeSession(IDeviceAgentSession session);
}
