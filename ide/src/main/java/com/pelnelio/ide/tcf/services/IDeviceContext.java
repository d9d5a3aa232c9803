/*
 * Gives a read-only view of one node the agent reports. Its id addresses the node in service
 * commands, and its properties are plain String, Integer or Boolean values fixed at the last
 * detection.
 */
package com.pelnelio.ide.tcf.services;

import java.util.Map;

/**
 * One node the device agent reports for a connected device: its debug adapter, its kit, its MCU
 * or a serial port. The properties are a snapshot taken when the device was last detected.
 */
public interface IDeviceContext {

	/**
	 * @return the agent's identifier of this context, used in service commands
	 */
	String getID();

	String getName();

	/**
	 * @return the property value (String, Integer or Boolean), or null when the agent did not
	 *         report it
	 */
	Object getProperty(String key);

	/**
	 * @return all properties, read-only
	 */
	Map<String, Object> getProperties();
}
