package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

/**
 * Configuration of a registry fed by databases.
 */
public interface IDatabaseBackedRegistryConfig<T extends IDescriptor> extends IRegistryConfig<T> {

}
