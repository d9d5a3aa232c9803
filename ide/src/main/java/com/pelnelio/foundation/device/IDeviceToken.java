package com.pelnelio.foundation.device;

/**
 * Key of one device property. Tokens are compared by identity, so each one is a constant.
 *
 * @param <T> type of the property value
 */
public interface IDeviceToken<T> {

	/**
	 * @return the name of the property, for example "usb.serialNumber"
	 */
	String name();
}
