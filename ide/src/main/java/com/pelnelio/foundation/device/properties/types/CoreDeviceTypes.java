/*
 * Holds the shared DeviceType constants; because DeviceType compares by identity, TYPE values must
 * be tested against these very objects.
 */
package com.pelnelio.foundation.device.properties.types;

import com.pelnelio.foundation.device.properties.CoreDeviceTokens;

/**
 * The kinds of device, values of {@link CoreDeviceTokens#TYPE}.
 */
public final class CoreDeviceTypes {

	/**
	 * A debug adapter, on its own or built into a kit.
	 */
	public static final CoreDeviceTokens.DeviceType DEBUG_ADAPTER = new CoreDeviceTokens.DeviceType("debugAdapter"); //$NON-NLS-1$

	private CoreDeviceTypes() {
	}
}
