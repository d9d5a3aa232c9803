/*
 * Identifies a port by its context ID, so a port rebuilt from a new report equals the earlier one;
 * toString shows the port name.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.core.ISerialPort;
import com.pelnelio.ide.tcf.services.IDeviceContext;

/**
 * A serial port reported by the device agent. Ports with the same context id are equal.
 */
public class SerialPort implements ISerialPort {

	private final IDeviceContext port;

	public SerialPort(IDeviceContext port) {
		this.port = port;
	}

	@Override
	public IDeviceContext getPort() {
		return port;
	}

	@Override
	public int hashCode() {
		// Uses the same ID as equals, so the two stay consistent.
		return port.getID().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SerialPort && port.getID().equals(((SerialPort) obj).port.getID());
	}

	@Override
	public String toString() {
		return port.getName();
	}
}
