/*
 * Receives single detection events, one for each added, removed or changed device or serial port.
 */
package com.pelnelio.ide.internal.api.tcf.agent.detection;

import com.pelnelio.ide.internal.api.tcf.agent.IDeviceSelectorListener;

/**
 * Told by the {@link IDetectionManager} about every device or serial port that is added, removed
 * or changed. Calls come from a detection thread.
 */
public interface IDetectableListener {

	/**
	 * event.isDeviceEvent() tells whether event.detected is an IDevice.
	 */
	void detectionEvent(IDeviceSelectorListener.DetectionEvent event);
}
