/*
 * Sets the contract every descriptor registry offers: reading all descriptors or ids, lookup by
 * id, creating unregistered descriptors, registering and removing them, controlling when
 * contributions and detectors are read, and listeners told of each addition or removal.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

/**
 * A registry of descriptors, keyed by descriptor id and name together. Descriptors
 * come from contributions (extensions or databases), from detectors and from
 * {@link #registerDescriptor(IDescriptor)}. Reading methods sync the registry first.
 */
public interface IRegistry<T extends IDescriptor> {

	/**
	 * Every registered descriptor, in an array typed by the registry's descriptor interface.
	 */
	T[] getAllDescriptors();

	/**
	 * Ids of the registered descriptors.
	 */
	String[] getAllDescriptorIds();

	/**
	 * @return the descriptor with that name, else the first one with that id, else null
	 */
	T findDescriptor(String id);

	/**
	 * @return a new, unregistered descriptor of the registry's descriptor class
	 */
	T createDescriptor();

	/**
	 * @return a new, unregistered descriptor of the registry's descriptor class for the model
	 */
	T createDescriptor(MDescriptor model);

	/**
	 * Adds the descriptor, replacing one with the same id and name.
	 */
	void registerDescriptor(T desc);

	/**
	 * Removes the given descriptor from the registry.
	 */
	void removeDescriptor(T desc);

	/**
	 * Reads contributions and runs the detectors unless that was done since the last reset.
	 */
	void ensureSync();

	/**
	 * Drops what was detected or contributed, so the next sync detects again.
	 */
	void resetSync();

	/**
	 * Resets the sync and syncs again at once.
	 */
	void refresh();

	/**
	 * Empties the registry.
	 */
	void resetRegistry();

	/**
	 * Registers a listener for the registry's RegistryEvent notifications.
	 */
	void addRegistryListener(IRegistryListener<T> listener);

	/**
	 * Unregisters a listener added with addRegistryListener.
	 */
	void removeRegistryListener(IRegistryListener<T> listener);

}
