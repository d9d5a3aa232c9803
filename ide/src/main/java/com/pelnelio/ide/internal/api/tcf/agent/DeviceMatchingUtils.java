/*
 * Resolves a saved device memento to a device currently known to the detection manager, refreshing
 * detection at most once per call before reporting the device as not connected.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.internal.tcf.agent.DeviceAgent;

import java.util.Objects;

import org.eclipse.core.runtime.CoreException;

/**
 * Finds the connected device a memento stands for.
 */
public class DeviceMatchingUtils {

	/**
	 * Returns the current snapshot of the device the memento stands for: the device with its id,
	 * or for a memento without id the first device with its kit and MCU names. When none is
	 * detected, the hardware is detected again once.
	 *
	 * @return the device, or null for a null memento
	 * @throws CoreException
	 *             when the device is not connected
	 */
	public static IDevice ensureCurrentDevice(IDeviceMemento memento) throws CoreException {
		if (memento == null) {
			return null;
		}
		IDevice device = findDevice(memento);
		if (device == null) {
			// One refresh gives a device plugged in since the last detection a chance to show up
			// before the call fails.
			IDetectionManager.INSTANCE.refresh();
			device = findDevice(memento);
		}
		if (device == null) {
			throw DeviceAgent.reporter.newCoreException("The device " + memento + " is not connected"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return device;
	}

	private static IDevice findDevice(IDeviceMemento memento) {
		for (IDevice device : IDetectionManager.INSTANCE.getCurrentDevices()) {
			IDeviceMemento current = device.getMemento();
			// With an id, only the id counts. Without one, the kit and MCU names must both match,
			// and two nulls match, so a memento with neither name takes the first device whose
			// memento also has neither.
			if (memento.getDeviceId() != null ? memento.getDeviceId().equals(device.getId())
					: Objects.equals(memento.getKitName(), current.getKitName())
							&& Objects.equals(memento.getMCUName(), current.getMCUName())) {
				return device;
			}
		}
		return null;
	}
}
