/*
 * Read-only settings every registry takes: the descriptor types, the owning bundle, test mode,
 * where and how descriptors are persisted, and which registries sync first.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

/**
 * Configuration shared by every registry; made by {@link RegistryConfigFactory}.
 */
public interface IRegistryConfig<T extends IDescriptor> {

	/**
	 * Interface used as the element type of the registry's arrays.
	 */
	Class<T> getDescriptorInterface();

	/**
	 * Class instantiated for new descriptors.
	 */
	Class<? extends T> getDescriptorClass();

	/**
	 * Bundle that owns the registry.
	 */
	String getBundleId();

	/**
	 * In test mode a registry neither reads nor writes preferences.
	 */
	boolean isTestMode();

	/**
	 * @return the preference node path, below the bundle's configuration node, where descriptors
	 *         are persisted, or null for none
	 */
	String getPreferenceScope();

	/**
	 * @return the persistence for descriptor models, or null to store them as XMI
	 */
	IDescriptorsPersistence getDescriptorsPersistence();

	boolean isPersistTransientDescriptors();

	boolean isPersistDetectedDescriptors();

	/**
	 * @return registries synced before this one
	 */
	IRegistry<?>[] getDependedRegistries();

}
