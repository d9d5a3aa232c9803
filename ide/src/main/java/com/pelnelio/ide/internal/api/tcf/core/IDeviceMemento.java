/*
 * Declares the lasting record of a device that selections and lookups keep in place of an IDevice
 * snapshot.
 */
package com.pelnelio.ide.internal.api.tcf.core;

/**
 * What is remembered of a device: enough to find it again and to look up its kit and MCU
 * descriptors, even after it has been disconnected.
 */
public interface IDeviceMemento {

	/**
	 * @return the agent's identifier of the device (its adapter serial number), or null for a
	 *         memento that only names a kit or an MCU
	 */
	String getDeviceId();

	/**
	 * Shown to users, for example in dialog rows and in-use messages.
	 */
	String getLabel();

	/**
	 * @return the kit's board part number, for example "BRD4001A", or null
	 */
	String getKitName();

	/**
	 * @return the MCU part number, for example "EFM32GG990F1024", or null
	 */
	String getMCUName();

	/**
	 * @return whether the MCU of the device is unknown
	 */
	boolean isIndeterminate();
}
