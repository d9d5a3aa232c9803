/*
 * Value type that names a device by a kind and a value, with equality on both parts so identifiers
 * can be compared across containers, and with a text form that fromString reads back.
 */
package com.pelnelio.foundation.device.identifier;

/**
 * Identifies a device across connections and sessions, for example the USB serial number of a
 * debug adapter. Its string form is "type:value", as stored in preferences.
 */
public final class DeviceIdentifier {

	private static final char SEPARATOR = ':';

	private final String type;
	private final String value;

	/**
	 * @param type
	 *            kind of identifier, without ':'
	 * @param value
	 *            the identifier itself
	 */
	public DeviceIdentifier(String type, String value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * @return the identifier written as "type:value", or null when the text has no type or no
	 *         value
	 */
	public static DeviceIdentifier fromString(String text) {
		int index = text.indexOf(SEPARATOR);
		// Splits at the first ':'. An index of -1 means no separator, 0 means an empty type and
		// the last position means an empty value; text must not be null. For "usb:ab:1" the type
		// is "usb" and the value is "ab:1".
		if (index <= 0 || index == text.length() - 1) {
			return null;
		}
		return new DeviceIdentifier(text.substring(0, index), text.substring(index + 1));
	}

	/**
	 * @return whether any identifier of one container equals any identifier of the other; false
	 *         when either is null
	 */
	public static boolean atLeastOneDeviceIdMatches(IDeviceIdentifierContainer c1, IDeviceIdentifierContainer c2) {
		if (c1 == null || c2 == null) {
			return false;
		}
		// Read once, outside the loop. The first shared pair ends the search, and an empty array
		// on either side gives false.
		DeviceIdentifier[] ids2 = c2.ids();
		for (DeviceIdentifier id1 : c1.ids()) {
			for (DeviceIdentifier id2 : ids2) {
				if (id1.equals(id2)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes both parts, as equals compares them, so equal identifiers hash alike; type and
		// value must be non-null here and in equals.
		return 31 * type.hashCode() + value.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DeviceIdentifier)) {
			return false;
		}
		DeviceIdentifier other = (DeviceIdentifier) obj;
		return type.equals(other.type) && value.equals(other.value);
	}

	@Override
	public String toString() {
		return type + SEPARATOR + value;
	}
}
