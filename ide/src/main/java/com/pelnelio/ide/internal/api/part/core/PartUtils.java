/*
 * Reduces KitUtils' ordered part list to its first entry: the part with the longest matching part
 * number when the memento has an MCU name, otherwise the first allowed part of the first matching
 * kit.
 */
package com.pelnelio.ide.internal.api.part.core;

import com.pelnelio.ide.internal.api.kit.core.KitUtils;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.part.core.IPartDescriptor;

/**
 * Finds the part of a device memento.
 */
public class PartUtils {

	private PartUtils() {
	}

	/**
	 * @return the best matching part of the memento (see
	 *         {@link KitUtils#getPartsFromDeviceSelector(IDeviceMemento)}), or null
	 */
	public static IPartDescriptor getPartFromDeviceSelector(IDeviceMemento memento) {
		IPartDescriptor[] parts = KitUtils.getPartsFromDeviceSelector(memento);
		// Null when nothing matches, including for a null memento.
		return parts.length > 0 ? parts[0] : null;
	}

}
