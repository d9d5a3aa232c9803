/*
 * Defines the callbacks that DeviceSelectorManager sends to its listeners, along with the event
 * record for single detection changes. Every detection callback has an empty default, so a
 * listener that implements only deviceSelected ignores detection news.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.ISerialPort;

/**
 * Told by the {@link DeviceSelectorManager} which device is selected and how the detected hardware
 * changes. Only {@link #deviceSelected(IDevice)} must be implemented.
 */
public interface IDeviceSelectorListener {

	/**
	 * What happened to a detected device or serial port.
	 */
	enum ConnectionEvent {
		/**
		 * The kind of change carried by a DetectionEvent.
		 */
		ADDED, REMOVED, CHANGED
	}

	/**
	 * A change of one detected device or serial port.
	 */
	class DetectionEvent {

		public final ConnectionEvent type;

		/**
		 * The {@link IDevice} (its new snapshot, or the last one when removed) or the
		 * {@link ISerialPort}.
		 */
		public final Object detected;

		/**
		 * The detected object should be an IDevice or an ISerialPort. Nothing here checks that.
		 */
		public DetectionEvent(ConnectionEvent type, Object detected) {
			this.type = type;
			this.detected = detected;
		}

		/**
		 * @return whether the event is about a device rather than a serial port
		 */
		public boolean isDeviceEvent() {
			// Decided by runtime type alone, so a null or any non-IDevice object gives false and
			// is treated as a serial port event.
			return detected instanceof IDevice;
		}
	}

	/**
	 * Called in the thread that changed the selection.
	 *
	 * @param selectedDevice
	 *            the newly selected device, or null when the selection was cleared
	 */
	void deviceSelected(IDevice selectedDevice);

	/**
	 * Devices were added or removed.
	 */
	default void deviceListChanged(IDevice[] devices) {
	}

	/**
	 * Serial ports were added or removed.
	 */
	default void serialPortListChanged(ISerialPort[] serialPorts) {
	}

	/**
	 * Detection of the connected hardware has started.
	 */
	default void refreshStarted() {
	}

	/**
	 * Detection of the connected hardware has ended.
	 */
	default void refreshComplete() {
	}
}
