/*
 * Captures one kit report from the agent together with the matching device-manager device. The
 * connection, kit and MCU contexts wrap the report's property maps, and the memento is filled once
 * at construction with the id, the device label and the kit and MCU names. Identity is the serial
 * number alone (equals, hashCode), while sameState compares the reported properties, so a caller
 * can tell a new device from a changed one.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.core.DeviceMemento;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.tcf.services.IDeviceContext;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;
import com.pelnelio.stubs.agent.SimulatedDeviceAgent;

import java.util.Objects;

/**
 * Snapshot of a device the agent reported. Snapshots of the same device are equal.
 */
public class AgentDevice implements IDevice {

	private final String id;
	/**
	 * Always built from the adapter map; kit and mcu stay null when the agent reported none.
	 */
	private final DeviceContext connection;
	private final KitContext kit;
	private final MCUContext mcu;
	private final com.pelnelio.foundation.device.IDevice device;
	private final DeviceMemento memento = new DeviceMemento();

	/**
	 * @param info
	 *            what the agent reported
	 * @param device
	 *            the same hardware in the device manager
	 */
	public AgentDevice(SimulatedDeviceAgent.KitInfo info, com.pelnelio.foundation.device.IDevice device) {
		this.id = info.serialNumber;
		this.connection = new DeviceContext(info.adapter);
		this.kit = info.kit != null ? new KitContext(info.kit) : null;
		this.mcu = info.mcu != null ? new MCUContext(info.mcu) : null;
		this.device = device;
		memento.setDeviceId(id);
		// The label comes from the device-manager device rather than the report; toString returns
		// it.
		memento.setLabel(device.label());
		// The kit name is read from the "BoardName" property.
		memento.setKitName(kit != null ? (String) kit.getProperty("BoardName") : null); //$NON-NLS-1$
		memento.setMCUName(mcu != null ? mcu.getName() : null);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public IDeviceContext getConnection() {
		return connection;
	}

	@Override
	public IDeviceKitContext getKit() {
		return kit;
	}

	@Override
	public IDeviceMCUContext getMCU() {
		return mcu;
	}

	@Override
	public com.pelnelio.foundation.device.IDevice getDevice() {
		return device;
	}

	@Override
	public IDeviceMemento getMemento() {
		return memento;
	}

	/**
	 * @return whether the agent reports the same properties for both snapshots
	 */
	public boolean sameState(AgentDevice other) {
		// Null-safe comparison: a kit or MCU missing in both snapshots counts as equal, one
		// missing on only one side counts as different. connection needs no check because the
		// constructor always sets it.
		return connection.getProperties().equals(other.connection.getProperties())
				&& Objects.equals(kit != null ? kit.getProperties() : null, other.kit != null ? other.kit.getProperties() : null)
				&& Objects.equals(mcu != null ? mcu.getProperties() : null, other.mcu != null ? other.mcu.getProperties() : null);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AgentDevice && id.equals(((AgentDevice) obj).id);
	}

	@Override
	public String toString() {
		return memento.getLabel();
	}
}
