/*
 * The manager calls a provider whose toolchainId matches the descriptor's id; a thrown
 * CoreException is logged and the next matching provider is tried.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

import org.eclipse.core.runtime.CoreException;

/**
 * Makes the toolchains of the descriptors of one unversioned toolchain id; contributed as a
 * "toolchainProvider" of the extension point {@value ToolchainManager#EXTENSION_POINT_ID}.
 */
public interface IToolchainProvider {

	IToolchain createToolchain(IToolchainDescriptor desc) throws CoreException;

}
