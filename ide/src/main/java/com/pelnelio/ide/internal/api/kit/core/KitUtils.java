/*
 * Matches a device memento's names against the known kits and parts. Kits are found by their board
 * part number; parts by a prefix match on the MCU name, or, when no MCU name exists, through the
 * matching kits' allowed parts. A null memento or empty names give empty arrays.
 */
package com.pelnelio.ide.internal.api.kit.core;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the kits and parts of a device memento.
 */
public class KitUtils {

	private static final String BOARD_PART_NUMBER = "boardPartNumber"; //$NON-NLS-1$

	private KitUtils() {
	}

	/**
	 * @return the known kits whose board part number is the memento's kit name, ignoring case
	 */
	public static IKitDescriptor[] getKitsFromDeviceSelector(IDeviceMemento memento) {
		List<IKitDescriptor> kits = new ArrayList<IKitDescriptor>();
		// A null memento is treated like one without a kit name.
		String kitName = memento == null ? null : memento.getKitName();
		if (!TextUtils.isEmpty(kitName)) {
			for (IKitDescriptor kit : Kit.manager().getAllDescriptors()) {
				// A kit without the property gives null here, which equalsIgnoreCase never
				// matches.
				if (kitName.equalsIgnoreCase((String) kit.getProperty(BOARD_PART_NUMBER))) {
					kits.add(kit);
				}
			}
		}
		return kits.toArray(new IKitDescriptor[kits.size()]);
	}

	/**
	 * @return the known parts whose part number begins the memento's MCU name, ignoring case,
	 *         longest part number first (an ordering code like "EFM8BB10F8G-A-QFN20" finds
	 *         "EFM8BB10F8G"); without an MCU name, the allowed parts of the memento's kits
	 */
	public static IPartDescriptor[] getPartsFromDeviceSelector(IDeviceMemento memento) {
		List<IPartDescriptor> parts = new ArrayList<IPartDescriptor>();
		String mcuName = memento == null ? null : memento.getMCUName();
		if (!TextUtils.isEmpty(mcuName)) {
			for (IPartDescriptor part : Part.manager().getAllDescriptors()) {
				// Lower-cases both names, so "efm8bb10f8g-a-qfn20" starts with "efm8bb10f8g" and
				// that part matches; parts without a name are skipped.
				if (part.getName() != null && mcuName.toLowerCase().startsWith(part.getName().toLowerCase())) {
					parts.add(part);
				}
			}
			// Longest name first, so the most specific match comes first: of "EFM8BB1" and
			// "EFM8BB10F8G", both prefixes of the example, the second comes first.
			Collections.sort(parts, new Comparator<IPartDescriptor>() {
				@Override
				public int compare(IPartDescriptor p1, IPartDescriptor p2) {
					// Names are non-null here, as unnamed parts were never added.
					return p2.getName().length() - p1.getName().length();
				}
			});
		} else {
			// Used only without an MCU name; a memento with neither name gives no kits, and so no
			// parts.
			for (IKitDescriptor kit : getKitsFromDeviceSelector(memento)) {
				for (IPartDescriptor part : Part.manager().findAllDescriptorsFor(kit.getAllowedPartIds())) {
					// Removes duplicates across kits and keeps the first kit's order.
					if (!parts.contains(part)) {
						parts.add(part);
					}
				}
			}
		}
		return parts.toArray(new IPartDescriptor[parts.size()]);
	}

}
