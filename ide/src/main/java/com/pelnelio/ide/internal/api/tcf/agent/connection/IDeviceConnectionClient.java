/*
 * Declares what a claim on a device exposes: who holds it and why, the device and its MCU, string
 * properties that arbitration reads, and a way to give the claim up.
 */
package com.pelnelio.ide.internal.api.tcf.agent.connection;

import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.tcf.services.IRunControl;

/**
 * A claim of a client on a device, usually with a connection to it through the device agent.
 */
public interface IDeviceConnectionClient {

	/**
	 * @return short name of the client, such as "flash"
	 */
	String getOwner();

	/**
	 * @return what the client uses the device for
	 */
	String getDescription();

	/**
	 * The device the claim was made on.
	 */
	IDevice getDevice();

	/**
	 * @return the MCU of the device, or null when it is unknown
	 */
	IDeviceMCUContext getMCUContext();

	/**
	 * @return the run control context of the MCU while connected, otherwise null
	 */
	IRunControl.RunControlContext getRunControlContext();

	/**
	 * Sets a property of the claim; "autoDisconnect" = "true" lets other clients take the device
	 * without asking.
	 */
	void setProperty(String key, String value);

	/**
	 * Returns the value given to setProperty, or null if none was set. The arbitration code treats
	 * anything other than exactly "true" for "autoDisconnect" as not opted in.
	 */
	String getProperty(String key);

	/**
	 * Gives up the claim and closes the connection, if any.
	 */
	void disconnect() throws CoreException;
}
