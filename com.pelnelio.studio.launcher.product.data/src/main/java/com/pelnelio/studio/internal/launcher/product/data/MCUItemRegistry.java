/*
 * Extension-backed registry of MCU items, configured with a detector and without preferences or
 * persistence, plus query helpers. The query form of getMatchingItems filters a caller's set by
 * intersecting it, one key at a time, with what the key/values overload finds across all
 * registered descriptors. getValuesForKey gathers the distinct values a key takes over given
 * items.
 */
package com.pelnelio.studio.internal.launcher.product.data;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.manager.BaseDescriptorCompatibilityAdapter;
import com.pelnelio.ide.internal.api.core.manager.BaseExtensionBackedRegistry;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorCompatibilityAdapter;
import com.pelnelio.ide.internal.api.core.manager.IExtensionBackedRegistryConfig;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItem;
import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItemRegistry;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MCUItemRegistry extends BaseExtensionBackedRegistry<IMCUItem> implements IMCUItemRegistry {

	private static final String EXTENSION = "mcuItemsSupport"; //$NON-NLS-1$

	public static IMCUItemRegistry create() {
		return new MCUItemRegistry();
	}

	private MCUItemRegistry() {
		super(createConfig());
	}

	private static IExtensionBackedRegistryConfig<IMCUItem> createConfig() {
		return RegistryConfigFactory.forDescriptor(IMCUItem.class, MCUItem.class).
				withNoPreferences().forBundle("com.pelnelio.studio.launcher.product.data"). //$NON-NLS-1$
				persistTransientDescriptors(false).persistDetectedDescriptors(false).
				withExtensionName(EXTENSION).withDetector("mcuItemsDetector", "Detecting mcu items...").
				createExtensionBackedRegistryConfig();
	}

	@Override
	protected void initExtensionConfig(IExtensionBackedRegistryConfig<IMCUItem> config) {
		super.initExtensionConfig(config);
	}

	
	/**
	 * Gets all items whose property for the given key matches one of the given values.
	 * 
	 * @param key
	 * @param values
	 * @return
	 */
	public Set<IMCUItem> getMatchingItems(String key, Set<String> values) {
		// Scans every registered descriptor, not a given subset. A collection-valued property
		// matches when it shares at least one element with values, so {UART, SPI} against [SPI,
		// USB] matches through SPI. A scalar must equal one of the values. Empty values match
		// nothing.
		Set<IMCUItem> matches = new HashSet<IMCUItem>();
		for (IMCUItem item : getAllDescriptors()) {
			Object value = item.getProperty(key);
			if (value instanceof Collection<?>) {
				@SuppressWarnings("unchecked")
				Collection<String> valueItems = (List<String>) value;
				Set<String> intersection = new HashSet<String>(values);
				intersection.retainAll(valueItems);
				if (!intersection.isEmpty()) {
					matches.add(item);
				}
			} else {
				if (values.contains(value)) {
					matches.add(item);
				}
			}
		}
		return matches;
	}

	@Override
	public Set<IMCUItem> getMatchingItems(Set<IMCUItem> items, Collection<Pair<String, Set<String>>> query) {
		// Conditions combine with AND across pairs and OR within each pair's values. An empty
		// query returns a copy of items. retainAll depends on item equality, which for MCUItem is
		// by part number.
		Set<IMCUItem> matches = new HashSet<IMCUItem>(items);
		for (Pair<String, Set<String>> keyValuesPair : query) {
			matches.retainAll(getMatchingItems(keyValuesPair.first, keyValuesPair.second));
		}
		return matches;
	}

	@Override
	public Set<Object> getValuesForKey(Collection<? extends IMCUItem> items, String key) {
		// LinkedHashSet drops repeats and keeps the first-seen order across items.
		Set<Object> values = new LinkedHashSet<Object>();
		for (IMCUItem item : items) {
			Object value = item.getProperty(key);
			// && binds tighter than ||, so the test keeps non-empty strings and any Boolean. Null,
			// empty strings and other non-collection types are skipped, while collection elements
			// are added as they are.
			if (value instanceof String && !((String) value).isEmpty() || value instanceof Boolean) {
				values.add(value);
			} else if (value instanceof Collection<?>) {
				@SuppressWarnings("unchecked")
				Collection<Object> valueItems = (Collection<Object>) value;
				values.addAll(valueItems);
			}
		}
		return values;
	}

	@Override
	protected IDescriptorCompatibilityAdapter<IMCUItem> createDescriptorCompatibilityAdapter() {
		return new BaseDescriptorCompatibilityAdapter<IMCUItem>(IMCUItem.class);
	}

}
