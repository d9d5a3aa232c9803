/*
 * Holds the core property tokens and the DeviceType value class used with TYPE.
 */
package com.pelnelio.foundation.device.properties;

import com.pelnelio.foundation.device.DeviceToken;
import com.pelnelio.foundation.device.IDeviceToken;
import com.pelnelio.foundation.device.properties.types.CoreDeviceTypes;

/**
 * Properties every locator may set.
 */
public final class CoreDeviceTokens {

	/**
	 * Kind of device; the known kinds are in {@link CoreDeviceTypes}. Compared by identity.
	 */
	public static final class DeviceType {

		/**
		 * DeviceType keeps identity equality, so a type made elsewhere with the same name is a
		 * different value from the shared constant.
		 */
		private final String name;

		public DeviceType(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			// The name serves only as display text; equality never looks at it.
			return name;
		}
	}

	/**
	 * The kind of device.
	 */
	public static final IDeviceToken<DeviceType> TYPE = new DeviceToken<DeviceType>("core.type"); //$NON-NLS-1$

	/**
	 * Set to true while a device is in use, for example while it is being flashed, so that
	 * refreshes leave it alone.
	 */
	public static final IDeviceToken<Boolean> PROTECT_FROM_LOCATOR_UPDATES = new DeviceToken<Boolean>("core.protectFromLocatorUpdates"); //$NON-NLS-1$

	private CoreDeviceTokens() {
	}
}
