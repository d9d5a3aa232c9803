package com.pelnelio.ide.internal.api.tcf.core;

import com.pelnelio.ide.tcf.services.IDeviceContext;

/**
 * A serial port the device agent found, usually the virtual COM port of a kit.
 */
public interface ISerialPort {

	/**
	 * @return the port context; property "OSID" is the operating system's name of the port and
	 *         "Devices" the serial numbers of the devices behind it
	 */
	IDeviceContext getPort();
}
