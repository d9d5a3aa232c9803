/*
 * Declares the string-valued tokens that describe the kit and the MCU behind a debug adapter. A
 * locator sets them in a device's DeviceProperties, and views read them back through the same
 * constants.
 */
package com.pelnelio.foundation.device.properties;

import com.pelnelio.foundation.device.DeviceToken;
import com.pelnelio.foundation.device.IDeviceToken;

/**
 * Properties of the kit and MCU behind a debug adapter.
 */
public final class HardwareDeviceTokens {

	/**
	 * Label of the kit the adapter belongs to, for example "Wireless Starter Kit Mainboard".
	 */
	public static final IDeviceToken<String> KIT_LABEL = new DeviceToken<String>("hardware.kitLabel"); //$NON-NLS-1$

	/**
	 * Part number of the MCU the adapter debugs, for example "EFM32GG990F1024".
	 */
	public static final IDeviceToken<String> MCU_ID = new DeviceToken<String>("hardware.mcuId"); //$NON-NLS-1$

	/**
	 * Name of the MCU the adapter debugs as shown to users.
	 */
	public static final IDeviceToken<String> MCU_LABEL = new DeviceToken<String>("hardware.mcuLabel"); //$NON-NLS-1$

	/**
	 * No instances; the constants are the class's only members.
	 */
	private HardwareDeviceTokens() {
	}
}
