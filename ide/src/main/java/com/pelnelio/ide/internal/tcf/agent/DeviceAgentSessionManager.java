/*
 * Creates sessions after making sure the agent has started, then runs each capability check
 * against the new session, disposing it and rethrowing if a check fails. The device variant first
 * makes sure the device's memento is current and then creates a session with no checks.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.agent.DeviceMatchingUtils;
import com.pelnelio.ide.internal.api.tcf.agent.ICapabilityCheck;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;

import org.eclipse.core.runtime.CoreException;

/**
 * Makes and ends sessions with the device agent.
 */
public class DeviceAgentSessionManager implements IDeviceAgentSessionManager {

	@Override
	public IDeviceAgentSession createSession(String name, ICapabilityCheck[] checks) throws CoreException {
		// Starts the device agent if it is not running yet.
		DeviceAgent.instance();
		DeviceAgentSession session = new DeviceAgentSession(name);
		try {
			for (ICapabilityCheck check : checks) {
				check.check(session);
			}
		} catch (CoreException e) {
			// Disposing closes any connections a check may have opened before it failed.
			session.dispose();
			throw e;
		}
		return session;
	}

	@Override
	public IDeviceAgentSession createSession(String name, IDevice device) throws CoreException {
		// Throws before any session exists if the memento is not current.
		DeviceMatchingUtils.ensureCurrentDevice(device.getMemento());
		return createSession(name, new ICapabilityCheck[0]);
	}

	@Override
	public void disposeSession(IDeviceAgentSession session) {
		((DeviceAgentSession) session).dispose();
	}
}
