package com.pelnelio.studio.internal.installer.ui.utils;

import com.pelnelio.foundation.device.identifier.DeviceIdentifier;
import com.pelnelio.foundation.device.identifier.IDeviceIdentifierContainer;
import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.installer.ui.Activator;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * A general place to store product-specific state, such as the MRU items and
 * the selected connected devices.
 */
public abstract class ProductUIUtils {
	/** Node qualifier for prefs storage */
	protected static final String QUALIFIER = "com.pelnelio.studio.internal.api.launcher.ui.ProductInfoComposite"; //$NON-NLS-1$
	/**
	 * The key prefix for a selected and connected device that the user may wish
	 * to reconnect to
	 */
	protected static final String SEL_CONNECTED_DEVICE_KEY_PREFIX = "SELECTED_CONNECTED_DEVICE."; //$NON-NLS-1$
	/**
	 * The key for count of selected and connected devices that the user may
	 * wish to reconnect to
	 */
	protected static final String SEL_CONNECTED_DEVICE_KEY_COUNT = SEL_CONNECTED_DEVICE_KEY_PREFIX + "COUNT"; //$NON-NLS-1$
	/** Key to store the MRU items */
	protected static final String ITEMS_KEY = "MRU_ITEMS"; //$NON-NLS-1$
	/** Delimiter between items when string encoded */
	protected static final String ITEMS_DELIM = ";"; //$NON-NLS-1$
	/** Delimiter within an encoded item */
	protected static final String ITEM_DELIM = ","; //$NON-NLS-1$
	/** Prefix for a part */
	protected static final String PART_PREFIX = "part:"; //$NON-NLS-1$
	/** Prefix for a kit */
	protected static final String KIT_PREFIX = "kit:"; //$NON-NLS-1$

	/**
	 * Get the prefs node
	 */
	protected static IEclipsePreferences getPrefs() {
		// PDE launches keep this state in instance (workspace) scope; otherwise it goes in
		// configuration scope, shared by all workspaces of the install.
		IScopeContext scope = DevModeUtils.isPlatformPDELaunch() ? InstanceScope.INSTANCE : ConfigurationScope.INSTANCE;
		return scope.getNode(QUALIFIER);
	}

	/**
	 * Flushes the preferences.
	 */
	protected static void savePrefs(IEclipsePreferences preferences) {
		try {
			// On failure the error is only logged; the values stay in the in-memory node.
			preferences.flush();
		} catch (BackingStoreException e) {
			Activator.reporter.logError("Could not store product information", e); //$NON-NLS-1$
		}
	}

	/**
	 * Stores the most-recently used items.
	 * 
	 * @param items
	 *            the MRU items; may be empty or null, in which case nothing is
	 *            stored
	 */
	public static void storeItems(Set<Pair<IKitDescriptor, IPartDescriptor>> items) {
		// An empty or null set leaves the previously stored items unchanged; it does not clear
		// them.
		if (items == null || items.size() <= 0)
			return;

		// LinkedHashSet keeps the caller's order and drops items that encode to the same string.
		Set<String> itemNames = new LinkedHashSet<String>();
		for (Pair<IKitDescriptor, IPartDescriptor> item : items)
			itemNames.add(createStorageString(item));

		IEclipsePreferences preferences = getPrefs();
		// For example, two items stored together give "kit:K1,part:P1;part:P2".
		preferences.put(ITEMS_KEY, TextUtils.catenateStrings(itemNames, ITEMS_DELIM));
		savePrefs(preferences);
	}

	/**
	 * Returns a string encoding of the item contents.
	 */
	protected static String createStorageString(Pair<IKitDescriptor, IPartDescriptor> item) {
		StringBuilder sb = new StringBuilder();
		// instanceof is false for null, so a missing kit or part is just left out; if both are
		// missing the result is "".
		if (item.first instanceof IKitDescriptor) {
			IKitDescriptor kit = item.first;
			if (kit != null) {
				sb.append(KIT_PREFIX);
				sb.append(kit.getId());
				// The delimiter follows the kit even when no part comes after it, for example
				// "kit:K1," with no part, or "kit:K1,part:P1" with one.
				sb.append(ITEM_DELIM);
			}
		}
		if (item.second instanceof IPartDescriptor) {
			IPartDescriptor part = item.second;
			if (part != null) {
				sb.append(PART_PREFIX);
				sb.append(part.getId());
			}
		}
		return sb.toString();
	}

	/**
	 * Stores the selected and connected device identifiers. For subsequent
	 * reconnection.
	 * 
	 * @param dic
	 *            the list of selected and connected device identifiers
	 */
	public static void storeSelectedConnectedDeviceIds(IDeviceIdentifierContainer dic) {
		IEclipsePreferences preferences = getPrefs();
		DeviceIdentifier[] ids = dic.ids();
		// Keys run from PREFIX+0 to PREFIX+(count-1); higher indices left from an earlier, longer
		// store are not removed, so readers must go by the count.
		preferences.put(SEL_CONNECTED_DEVICE_KEY_COUNT, "" + ids.length); //$NON-NLS-1$
		for (int i = 0; i < ids.length; i++)
			preferences.put(SEL_CONNECTED_DEVICE_KEY_PREFIX + i, ids[i].toString());
		savePrefs(preferences);
	}

}
