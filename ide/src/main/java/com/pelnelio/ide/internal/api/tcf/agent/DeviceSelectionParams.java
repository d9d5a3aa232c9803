/*
 * Mutable, chainable settings for a device prompt, plus the tests the prompt applies to each
 * device. accepts checks the device filter first, then that the device has the kit and MCU being
 * chosen, then that no client holds it, then that it is compatible with the kit and part filters.
 * By default the prompt chooses an MCU, saves the choice, and refuses busy and incompatible
 * devices.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.KitUtils;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.tcf.agent.ConnectionRegistry;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.util.Arrays;

/**
 * What a prompt for a connected device offers and does. Each setter changes these parameters and
 * returns them, so calls can be chained.
 */
public class DeviceSelectionParams {

	private boolean allowSelectingBusyDevice;
	private boolean allowSelectingIncompatibleDevice;
	private boolean autoPickDevice;
	/**
	 * These are the only two fields that start true; every other flag starts false and every
	 * filter starts null.
	 */
	private boolean saveSelectedDevice = true;
	private boolean selectKit;
	private boolean selectMCU = true;
	private ITypedFilter<IDevice> deviceFilter;
	private IKitDescriptor[] kitFilter;
	private IPartDescriptor[] partFilter;
	private String instructions;

	/**
	 * @return parameters for choosing an MCU among the devices that are not busy and are
	 *         compatible, with the choice saved as the selected device
	 */
	public static DeviceSelectionParams createSelectionParams() {
		return new DeviceSelectionParams();
	}

	/**
	 * Whether a device another client is connected to may be chosen.
	 */
	public DeviceSelectionParams allowSelectingBusyDevice(boolean allow) {
		allowSelectingBusyDevice = allow;
		return this;
	}

	/**
	 * Whether a device outside the kit and part filters may be chosen.
	 */
	public DeviceSelectionParams allowSelectingIncompatibleDevice(boolean allow) {
		allowSelectingIncompatibleDevice = allow;
		return this;
	}

	/**
	 * Whether the only suitable device is taken without asking.
	 */
	public DeviceSelectionParams autoPickDevice(boolean autoPick) {
		autoPickDevice = autoPick;
		return this;
	}

	/**
	 * Whether the chosen device becomes the {@link DeviceSelectorManager}'s selected device.
	 */
	public DeviceSelectionParams saveSelectedDevice(boolean save) {
		saveSelectedDevice = save;
		return this;
	}

	/**
	 * Whether a kit is chosen.
	 */
	public DeviceSelectionParams selectKit(boolean select) {
		selectKit = select;
		return this;
	}

	/**
	 * Whether an MCU is chosen.
	 */
	public DeviceSelectionParams selectMCU(boolean select) {
		selectMCU = select;
		return this;
	}

	/**
	 * Only devices the filter accepts are offered.
	 */
	public DeviceSelectionParams withDeviceFilter(ITypedFilter<IDevice> filter) {
		deviceFilter = filter;
		return this;
	}

	/**
	 * Devices with one of these kits are the compatible ones.
	 */
	public DeviceSelectionParams withKitFilter(IKitDescriptor[] kits) {
		kitFilter = kits;
		return this;
	}

	/**
	 * Devices with one of these parts are the compatible ones.
	 */
	public DeviceSelectionParams withPartFilter(IPartDescriptor[] parts) {
		partFilter = parts;
		return this;
	}

	/**
	 * Text telling the user what the device is chosen for.
	 */
	public DeviceSelectionParams instructions(String text) {
		instructions = text;
		return this;
	}

	public boolean isAutoPickDevice() {
		return autoPickDevice;
	}

	public boolean isSaveSelectedDevice() {
		return saveSelectedDevice;
	}

	/**
	 * @return the text telling the user what the device is chosen for, or null
	 */
	public String getInstructions() {
		return instructions;
	}

	/**
	 * @return whether the device may be chosen: the device filter accepts it, it has a kit when a
	 *         kit is chosen and an MCU when an MCU is chosen, it is not busy unless that is
	 *         allowed, and it is compatible unless that is not required
	 */
	public boolean accepts(IDevice device) {
		if (deviceFilter != null && !deviceFilter.accept(device)) {
			return false;
		}
		// && binds tighter than ||, so this reads as (selectKit and no kit) or (selectMCU and no
		// MCU).
		if (selectKit && device.getKit() == null || selectMCU && device.getMCU() == null) {
			return false;
		}
		// This is checked before compatibility, so a busy device is refused even when the filters
		// match it.
		if (!allowSelectingBusyDevice && isBusy(device)) {
			return false;
		}
		// For example, with the defaults, a free device that has an MCU and whose parts include
		// one of partFilter's is accepted; set allowSelectingIncompatibleDevice and the part check
		// is skipped.
		return allowSelectingIncompatibleDevice || isCompatible(device);
	}

	/**
	 * @return whether a client has claimed the device
	 */
	public static boolean isBusy(IDevice device) {
		return ConnectionRegistry.getClients(device).length > 0;
	}

	/**
	 * @return whether the device has one of the filter's kits when a kit is chosen, and one of the
	 *         filter's parts when an MCU is chosen; true where there is no filter
	 */
	public boolean isCompatible(IDevice device) {
		// Each filter applies only while its level is being chosen: the kit filter is ignored when
		// selectKit is false, and the part filter when selectMCU is false.
		if (selectKit && kitFilter != null
				&& !containsAny(kitFilter, KitUtils.getKitsFromDeviceSelector(device.getMemento()))) {
			return false;
		}
		if (selectMCU && partFilter != null
				&& !containsAny(partFilter, KitUtils.getPartsFromDeviceSelector(device.getMemento()))) {
			return false;
		}
		return true;
	}

	/**
	 * Matching uses equals, and an empty filter or an empty value list gives false, so an empty
	 * filter array, unlike a null one, makes every device incompatible.
	 */
	private static boolean containsAny(Object[] filter, Object[] values) {
		for (Object value : values) {
			// This returns on the first value found in the filter, so the order of the values
			// doesn't change the result.
			if (Arrays.asList(filter).contains(value)) {
				return true;
			}
		}
		return false;
	}
}
