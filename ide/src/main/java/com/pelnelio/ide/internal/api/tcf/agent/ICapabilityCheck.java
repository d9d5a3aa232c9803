package com.pelnelio.ide.internal.api.tcf.agent;

import org.eclipse.core.runtime.CoreException;

/**
 * Something a caller needs from the device agent, checked when a session is created.
 */
public interface ICapabilityCheck {

	/**
	 * @throws CoreException
	 *             when the agent behind the session lacks the capability
	 */
	void check(IDeviceAgentSession session) throws CoreException;
}
