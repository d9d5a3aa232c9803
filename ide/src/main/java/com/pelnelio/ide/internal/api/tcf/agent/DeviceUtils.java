/*
 * Maps a device found by the device locators to the device agent's view of it, by asking the
 * shared detection manager.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;

/**
 * Conversions between the device locators' devices and the device agent's.
 */
public class DeviceUtils {

	/**
	 * @return the agent's view of the device, or null when the device is not one the agent has
	 *         detected
	 */
	public static IDevice toStudio(com.pelnelio.foundation.device.IDevice device) {
		return IDetectionManager.INSTANCE.findDevice(device);
	}
}
