/*
 * Mutable, chainable settings for a device detection dialog, starting with nothing selected,
 * nothing enabled, no part filter and no required install level.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.part.core.IPartDescriptor;

/**
 * What a device detection dialog looks for and does with what it finds. Each setter changes these
 * parameters and returns them, so calls can be chained.
 */
public class DeviceDetectionParams {

	/**
	 * How far a detected part must be installed to be offered.
	 */
	public enum InstallationLevel {
		/** The part can be installed from the update sites. */
		AVAILABLE
	}

	/**
	 * The fields keep Java defaults until a setter is called: false for the flags and null for the
	 * filter and the level.
	 */
	private boolean selectMCU;
	private boolean autoEnableSelected;
	private ITypedFilter<IPartDescriptor> partFilter;
	private InstallationLevel partInstallLevel;

	/**
	 * @return parameters that select nothing and filter nothing
	 */
	public static DeviceDetectionParams create() {
		// A new object is made on each call, so settings made on one don't carry over to another.
		return new DeviceDetectionParams();
	}

	/**
	 * Whether the MCUs of the detected devices are selected.
	 */
	public DeviceDetectionParams selectMCU(boolean select) {
		selectMCU = select;
		return this;
	}

	/**
	 * Whether selected parts and kits are enabled at once.
	 */
	public DeviceDetectionParams autoEnableSelected(boolean enable) {
		autoEnableSelected = enable;
		return this;
	}

	/**
	 * Only parts the filter accepts are offered.
	 */
	public DeviceDetectionParams withPartFilter(ITypedFilter<IPartDescriptor> filter) {
		// Null, the initial value, means every part is offered, and a later call replaces the
		// earlier filter.
		partFilter = filter;
		return this;
	}

	/**
	 * Only parts installed at least this far are offered.
	 */
	public DeviceDetectionParams requirePartInstallLevel(InstallationLevel level) {
		partInstallLevel = level;
		return this;
	}

	public boolean isSelectMCU() {
		return selectMCU;
	}

	public boolean isAutoEnableSelected() {
		return autoEnableSelected;
	}

	/**
	 * @return the filter of the parts offered, or null for all
	 */
	public ITypedFilter<IPartDescriptor> getPartFilter() {
		return partFilter;
	}
}
