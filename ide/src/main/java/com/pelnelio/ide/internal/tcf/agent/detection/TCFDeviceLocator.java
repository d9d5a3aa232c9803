/*
 * Connects the device agent's detection to the foundation device locators. A full locate re-runs
 * the detection manager's refresh, and refreshing one device goes to the same singleton manager.
 */
package com.pelnelio.ide.internal.tcf.agent.detection;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.locator.IDeviceLocator;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;

import org.eclipse.core.runtime.CoreException;

/**
 * Finds the debug adapters of the kits the device agent detects. Contributed to
 * com.pelnelio.foundation.device.locators.
 */
public class TCFDeviceLocator implements IDeviceLocator {

	@Override
	public void locate() throws CoreException {
		IDetectionManager.INSTANCE.refresh();
	}

	/**
	 * The cast requires IDetectionManager.INSTANCE to be a DetectionManager, because the
	 * per-device refresh exists only there; any other implementation ends in a ClassCastException.
	 */
	@Override
	public void refresh(IDevice device) throws CoreException {
		((DetectionManager) IDetectionManager.INSTANCE).refresh(device);
	}
}
