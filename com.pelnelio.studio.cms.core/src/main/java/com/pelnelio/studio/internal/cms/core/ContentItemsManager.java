/*
 * Holds one ContentItemsRegistry for each content type listed in ManagedContentTypes, all created
 * in the constructor. Calls for a single type go to that type's registry. Calls without a type
 * (refresh, sync reset, registry reset) go to every registry. initRegistry hands each registry to
 * the shared extension manager registry.
 */
package com.pelnelio.studio.internal.cms.core;

import com.pelnelio.ide.internal.api.core.extensions.ExtensionManagerRegistry;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManagerHolder;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.studio.internal.api.cms.core.IContentItemDescriptor;
import com.pelnelio.studio.internal.api.cms.core.IContentItemsManager;
import com.pelnelio.studio.internal.api.cms.core.model.ContentType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentItemsManager implements IContentItemsManager {

	private Map<ContentType, ContentItemsRegistry> registries;
	private List<ContentType> managedTypes = Arrays.asList(IContentItemsManager.ManagedContentTypes);
	
	public ContentItemsManager() {
		registries = new HashMap<>();
		for (ContentType domain : ContentType.values()) {
			// Unmanaged types get no registry, so the map holds only managed types.
			if (managedTypes.contains(domain)) {
				registries.put(domain, new ContentItemsRegistry(domain));
			}
		}
	}
	

	@Override
	public IContentItemDescriptor[] getItems(ContentType domain) {
		ContentItemsRegistry registry = registries.get(domain);
		// An unmanaged type returns an empty array before the null registry from the lookup above
		// is used.
		if (!managedTypes.contains(domain)) {
			return new IContentItemDescriptor[0];
		}
		return registry.getAllDescriptors();
	}


	@Override
	public IRegistry<IContentItemDescriptor> getRegistry(ContentType domain) {
		// Unlike getItems, this returns null for an unmanaged type.
		return registries.get(domain);
	}


	@Override
	public void initRegistry(ExtensionManagerRegistry extRegistry) {
		// Each registry is added as an extension manager holder, so its startup and shutdown
		// follow the shared registry's.
		for (IExtensionManagerHolder holder : registries.values()) {
			extRegistry.add(holder);
		}
	}


	@Override
	public void refresh() {
		for (ContentItemsRegistry registry : registries.values()) {
			registry.refresh();
		}
	}


	@Override
	public void resetSync() {
		for (ContentItemsRegistry registry : registries.values()) {
			registry.resetSync();
		}
	}


	@Override
	public void reset() {
		for (ContentItemsRegistry registry : registries.values()) {
			registry.resetRegistry();
		}
	}
	
}
