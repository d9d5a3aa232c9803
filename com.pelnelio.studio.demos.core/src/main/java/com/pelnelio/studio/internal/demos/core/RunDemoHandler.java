/*
 * Demo handler labelled "Run" that runs single-node demos on a device. For each device it creates
 * a connection client owned as "RunDemo" and marked to auto-disconnect. It confirms the connection
 * under a policy that disconnects other clients, waits one second, then flashes and runs the demo.
 * The map-based overloads loop over their entries and call the single-device start.
 */
package com.pelnelio.studio.internal.demos.core;

import com.pelnelio.ide.internal.api.platform.core.ConfirmationHandler;
import com.pelnelio.ide.internal.api.tcf.agent.arbitration.ArbitrateDisconnectOtherClients;
import com.pelnelio.ide.internal.api.tcf.agent.arbitration.IDeviceArbitrationPolicy;
import com.pelnelio.ide.internal.api.tcf.agent.connection.DeviceConnectionClient;
import com.pelnelio.ide.internal.api.tcf.agent.connection.DeviceConnectionClientUtils;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.studio.internal.api.demos.core.DemoUtils;
import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoHandler;

import java.io.IOException;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

public class RunDemoHandler implements IDemoHandler {

	public static final String ID = "com.pelnelio.studio.demos.core.RunDemoHandler";
	public static final String OWNER_RUN_DEMO = "RunDemo";

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public String getLabel() {
		return "Run";
	}
	
	public void start(IDemoDescriptor demo, IDevice device) throws CoreException {
		IDeviceConnectionClient tmpClient = new DeviceConnectionClient(
				OWNER_RUN_DEMO, "running demo '" + demo.getLabel()
						+ "'", device);
        tmpClient.setProperty("autoDisconnect", "true");
        // Confirmation runs with a ConfirmationHandler and the policy that disconnects other
        // clients from the device.
        tmpClient = DeviceConnectionClientUtils
                .confirmConnection(device, tmpClient, new ConfirmationHandler(),
                        new IDeviceArbitrationPolicy[] { ArbitrateDisconnectOtherClients.INSTANCE });
		
		// give the disconnect some time to take effect
		try {
			// Waits one second so the other clients' disconnect takes effect before flashing; an
			// interrupt only cuts the wait short.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// Swallow it
		}
		
		DemoUtils.flashAndRunDemo(demo, device);
		
	}

	@Override
	public void start(Map<IDemoDescriptor, IDevice> nodes) throws CoreException {
		// Each demo runs on its mapped device in turn; a CoreException from one stops the loop, so
		// later demos are not started.
		for (IDemoDescriptor demo : nodes.keySet()) {
			start(demo, nodes.get(demo));
		}
	}

	@Override
	public boolean isDemoSupported(IDemoDescriptor demoDesc) {
		try {
			// Multi-node demos are refused, and a binary path that throws an IOException also
			// gives false.
			return !DemoUtils.isMultiNodeDemo(demoDesc) &&
					demoDesc.getBinaryPath().toFile().exists();
		} catch (IOException e) {
		}
		return false;
	}

	@Override
	public void start(IDemoDescriptor demo, Map<IDemoDescriptor, com.pelnelio.foundation.device.IDevice> nodes) {
		// Starts the given demo on every device in the map, ignoring the key d. Each foundation
		// device is resolved through the detection manager, and a failure is logged so the loop
		// moves on to the next device.
		for (IDemoDescriptor d : nodes.keySet()) {
			com.pelnelio.foundation.device.IDevice device = nodes.get(d);
			try {
				start(demo, IDetectionManager.INSTANCE.findDevice(device));
			} catch (CoreException e) {
				Activator.reporter.logError("Could not start demo", e);
			}
		}
	}

}
