/*
 * Holds one named session with its own DeviceSupportService and FlashSupportService, created in
 * the constructor, and the connection clients it opened. Both services send through the shared
 * DeviceAgent singleton, so sessions share the agent but not flash progress listeners. The
 * volatile active flag gates getTCFService and connect; dispose clears it and then closes every
 * client.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.agent.DeviceAgentTaskFactory;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.connection.DeviceConnectionClient;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.tcf.services.IDeviceSupport;
import com.pelnelio.ide.tcf.services.IFlashSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.tcf.protocol.IService;

/**
 * A session with the device agent. Each session has its own service objects, so flash progress
 * listeners of one session do not hear another's.
 */
public class DeviceAgentSession implements IDeviceAgentSession {

	private final String name;
	private final DeviceAgentTaskFactory taskFactory = new DeviceAgentTaskFactory();
	/**
	 * Filled only in the constructor and read without a lock afterwards; getTCFService returns
	 * null for any other name.
	 */
	private final Map<String, IService> services = new HashMap<String, IService>();
	private final List<IDeviceConnectionClient> clients = new ArrayList<IDeviceConnectionClient>();
	/**
	 * volatile so a dispose on one thread is seen by checkActive on others.
	 */
	private volatile boolean active = true;

	public DeviceAgentSession(String name) {
		this.name = name;
		services.put(IDeviceSupport.NAME, new DeviceSupportService());
		services.put(IFlashSupport.NAME, new FlashSupportService());
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public IService getTCFService(String serviceName) throws CoreException {
		checkActive();
		return services.get(serviceName);
	}

	@Override
	public DeviceAgentTaskFactory getTaskFactory() {
		return taskFactory;
	}

	@Override
	public IDeviceConnectionClient connect(String owner, String description, IDevice device, Map<String, Object> options)
			throws CoreException {
		checkActive();
		DeviceConnectionClient client = new DeviceConnectionClient(owner, description, device);
		// The client is connected before it is recorded, so a connect that throws never enters the
		// list.
		client.connect(options);
		synchronized (clients) {
			clients.add(client);
		}
		return client;
	}

	@Override
	public void disconnectAll() throws CoreException {
		List<IDeviceConnectionClient> toDisconnect;
		synchronized (clients) {
			// Copying and clearing under the lock and disconnecting outside it means a slow
			// disconnect does not block connect, and concurrent calls never disconnect the same
			// client twice.
			toDisconnect = new ArrayList<IDeviceConnectionClient>(clients);
			clients.clear();
		}
		CoreException failure = null;
		for (IDeviceConnectionClient client : toDisconnect) {
			try {
				client.disconnect();
			} catch (CoreException e) {
				// The remaining connections are still closed; the first failure is reported.
				if (failure == null) {
					failure = e;
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	/**
	 * Closes the connections and ends the session.
	 */
	void dispose() {
		// Cleared first, so later connect and getTCFService calls fail even while the disconnects
		// are running.
		active = false;
		try {
			disconnectAll();
		} catch (CoreException e) {
			// The failure is logged rather than thrown, so dispose never throws a CoreException.
			DeviceAgent.reporter.logException(e);
		}
	}

	private void checkActive() throws CoreException {
		if (!active) {
			throw DeviceAgent.reporter.newCoreException("The device agent session '" + name + "' has ended"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
