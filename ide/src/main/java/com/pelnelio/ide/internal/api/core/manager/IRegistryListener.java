/*
 * Callback that a registry calls with one RegistryEvent per descriptor it adds or removes.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

/**
 * Told about descriptors added to or removed from a registry.
 */
public interface IRegistryListener<T extends IDescriptor> {

	void eventFired(RegistryEvent<T> event);

}
