package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.internal.api.core.manager.IRegistry;

/**
 * The registry of the toolchains found by the toolchain detectors.
 */
public interface IToolchainManager extends IRegistry<IToolchainDescriptor> {

	/**
	 * @return the toolchain of the descriptor with that id, made by the provider of its unversioned
	 *         id, or null if there is no such descriptor or provider
	 */
	IToolchain find(String id);

}
