/*
 * Declares the device agent's snapshot of one detected device. It ties the adapter, kit and MCU
 * contexts to the device locators' device and to a memento that outlives the snapshot.
 */
package com.pelnelio.ide.internal.api.tcf.core;

import com.pelnelio.ide.tcf.services.IDeviceContext;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;

/**
 * A device as the device agent sees it: a debug adapter (the connection), the kit it belongs to
 * and the MCU it debugs. Each object is a snapshot; a detected change gives a new object that is
 * equal to the old one.
 */
public interface IDevice {

	/**
	 * @return the agent's identifier of the device, its adapter serial number
	 */
	String getId();

	/**
	 * @return the debug adapter; properties Type, SerialNumber, Manufacturer and Vendor
	 */
	IDeviceContext getConnection();

	/**
	 * @return the kit, or null for an adapter without a kit
	 */
	IDeviceKitContext getKit();

	/**
	 * @return the MCU, or null when it is unknown
	 */
	IDeviceMCUContext getMCU();

	/**
	 * @return the same hardware as found by the device locators
	 */
	com.pelnelio.foundation.device.IDevice getDevice();

	/**
	 * DeviceSelectorManager stores this memento as the selection, and DeviceDetectorDialog uses it
	 * for row labels and for kit and part lookup.
	 */
	IDeviceMemento getMemento();
}
