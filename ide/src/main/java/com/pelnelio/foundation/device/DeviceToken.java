/*
 * Names a device property and keeps identity equality, so two tokens with the same name are still
 * different keys in DeviceProperties.
 */
package com.pelnelio.foundation.device;

/**
 * Plain {@link IDeviceToken} holding the property name.
 *
 * @param <T> type of the property value
 */
public final class DeviceToken<T> implements IDeviceToken<T> {

	private final String name;

	public DeviceToken(String name) {
		this.name = name;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
