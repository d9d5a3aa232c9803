/*
 * Immutable record of one registry change. It carries the registry, the descriptor and a single
 * added flag, from which both isAdded and isRemoved are derived.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

/**
 * A descriptor was added to or removed from a registry.
 */
public class RegistryEvent<T extends IDescriptor> implements IEvent<T> {

	private final IRegistry<T> registry;

	private final T object;

	private final boolean added;

	public RegistryEvent(IRegistry<T> registry, T object, boolean added) {
		this.registry = registry;
		this.object = object;
		this.added = added;
	}

	/**
	 * @return the registry that fired the event
	 */
	public IRegistry<T> getRegistry() {
		return registry;
	}

	@Override
	public T getObject() {
		return object;
	}

	@Override
	public boolean isAdded() {
		return added;
	}

	@Override
	public boolean isRemoved() {
		// Derived from the one flag, so an event is always exactly one of added or removed.
		return !added;
	}

	@Override
	public String toString() {
		// For example "added " followed by the descriptor's toString.
		return (added ? "added " : "removed ") + object; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
