/*
 * A plain mutable holder for the four memento fields. It does no validation, and every field
 * starts as null.
 */
package com.pelnelio.ide.internal.api.tcf.core;

/**
 * Settable {@link IDeviceMemento}. A memento made with only an MCU name serves to look up the kits
 * and parts of that MCU.
 */
public class DeviceMemento implements IDeviceMemento {

	private String deviceId;
	private String label;
	private String kitName;
	private String mcuName;

	@Override
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String getKitName() {
		return kitName;
	}

	public void setKitName(String kitName) {
		this.kitName = kitName;
	}

	@Override
	public String getMCUName() {
		return mcuName;
	}

	public void setMCUName(String mcuName) {
		this.mcuName = mcuName;
	}

	@Override
	public boolean isIndeterminate() {
		// A null or empty MCU name counts as indeterminate, so a memento with only a kit name set
		// is indeterminate.
		return mcuName == null || mcuName.isEmpty();
	}

	@Override
	public String toString() {
		// Falls back to the MCU name, and returns null when both the label and the MCU name are
		// unset.
		return label != null ? label : mcuName;
	}
}
