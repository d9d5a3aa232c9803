/*
 * Compares labels first and falls back to the first identifier's toString, both through one
 * case-insensitive comparison that handles null.
 */
package com.pelnelio.foundation.device;

import com.pelnelio.foundation.device.identifier.DeviceIdentifier;

import java.util.Comparator;

/**
 * Orders devices by label, ignoring case, and devices with equal labels by their first
 * identifier. A device without a label comes last.
 */
public class DeviceComparator implements Comparator<IDevice> {

	@Override
	public int compare(IDevice d1, IDevice d2) {
		int result = compareText(d1.label(), d2.label());
		if (result == 0) {
			result = compareText(firstId(d1), firstId(d2));
		}
		return result;
	}

	private static String firstId(IDevice device) {
		DeviceIdentifier[] ids = device.ids();
		// A device with no identifiers counts as a null id and sorts after devices that have one.
		return ids.length > 0 ? ids[0].toString() : null;
	}

	private static int compareText(String s1, String s2) {
		if (s1 == null) {
			// Two nulls are equal, and null sorts after any text.
			return s2 == null ? 0 : 1;
		}
		if (s2 == null) {
			return -1;
		}
		// For example, "alpha" sorts before "Beta". "Kit" and "kit" are equal, so the first
		// identifiers decide.
		return String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
	}
}
