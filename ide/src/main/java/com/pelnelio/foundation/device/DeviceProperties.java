/*
 * Stores typed device properties in a concurrent map, where each token's type parameter ties the
 * value type to its key so that get can cast back.
 */
package com.pelnelio.foundation.device;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Property values of a device keyed by {@link IDeviceToken}. Locators fill them in from any
 * thread; readers see each value as a whole.
 */
public class DeviceProperties {

	private final Map<IDeviceToken<?>, Object> values = new ConcurrentHashMap<IDeviceToken<?>, Object>();

	/**
	 * @return the value, or null when the device has none
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(IDeviceToken<T> token) {
		// The cast holds because put is the only writer, and it pairs each token with a value of
		// that token's type.
		return (T) values.get(token);
	}

	/**
	 * @return the value, or defaultValue when the device has none
	 */
	public <T> T get(IDeviceToken<T> token, T defaultValue) {
		T value = get(token);
		return value != null ? value : defaultValue;
	}

	/**
	 * Sets the value; a null value removes the property.
	 */
	public <T> void put(IDeviceToken<T> token, T value) {
		// ConcurrentHashMap rejects null values, so a null value is turned into a removal.
		if (value == null) {
			values.remove(token);
		} else {
			values.put(token, value);
		}
	}
}
