/*
 * Declares the token for a USB device's serial number, a string read and written through
 * DeviceProperties by this shared constant.
 */
package com.pelnelio.foundation.device.properties;

import com.pelnelio.foundation.device.DeviceToken;
import com.pelnelio.foundation.device.IDeviceToken;

/**
 * Properties of devices connected over USB.
 */
public final class UsbDeviceTokens {

	/**
	 * The USB serial number.
	 */
	public static final IDeviceToken<String> USB_SERIAL_NUMBER = new DeviceToken<String>("usb.serialNumber"); //$NON-NLS-1$

	private UsbDeviceTokens() {
	}
}
