/*
 * Declares the detection side of the device agent: per-item listeners, a blocking refresh, and the
 * devices and serial ports found by the last detection.
 */
package com.pelnelio.ide.internal.api.tcf.agent.detection;

import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.ISerialPort;
import com.pelnelio.ide.internal.tcf.agent.detection.DetectionManager;

import org.eclipse.core.runtime.CoreException;

/**
 * Knows the devices and serial ports the device agent has detected.
 */
public interface IDetectionManager {

	/**
	 * The shared manager. DeviceUtils and DeviceDetectorDialog reach detection results through it.
	 */
	IDetectionManager INSTANCE = new DetectionManager();

	/**
	 * Listeners get one DetectionEvent per changed device or serial port.
	 */
	void addListener(IDetectableListener listener);

	void removeListener(IDetectableListener listener);

	/**
	 * Asks the agent to look at the connected hardware again, and waits for the answer.
	 */
	void refresh() throws CoreException;

	/**
	 * @return the devices found by the last detection
	 */
	IDevice[] getCurrentDevices();

	/**
	 * @return the serial ports found by the last detection
	 */
	ISerialPort[] getCurrentSerialPorts();

	/**
	 * @return the agent's view of a device found by the device locators, or null when the agent
	 *         does not know it
	 */
	IDevice findDevice(com.pelnelio.foundation.device.IDevice device);
}
