package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.core.IDescriptor;

/**
 * A script module giving access to the descriptors of a registry.
 *
 * @param <T>
 *            the descriptor type
 */
public interface ISLSRegistryModuleBase<T extends IDescriptor> extends IScriptModule {

}
