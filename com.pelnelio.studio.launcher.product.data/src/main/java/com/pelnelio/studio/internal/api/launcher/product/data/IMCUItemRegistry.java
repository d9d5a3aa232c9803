/*
 * Registry of MCU items that adds queries: filtering a set by key/values conditions, and
 * collecting the distinct values a key takes.
 */
package com.pelnelio.studio.internal.api.launcher.product.data;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.studio.internal.launcher.product.data.MCUItemRegistry;

import java.util.Collection;
import java.util.Set;

public interface IMCUItemRegistry extends IRegistry<IMCUItem> {

	/**
	 * Built once when the interface is initialized, so every caller shares this one registry.
	 */
	IMCUItemRegistry INSTANCE = MCUItemRegistry.create();

	Set<IMCUItem> getMatchingItems(Set<IMCUItem> items, Collection<Pair<String, Set<String>>> query);

	Set<Object> getValuesForKey(Collection<? extends IMCUItem> items, String key);

}
