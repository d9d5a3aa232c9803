package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.internal.api.core.manager.IDetector;

/**
 * Finds toolchains; contributed as a "toolchainDetector" of the extension point
 * {@value ToolchainManager#EXTENSION_POINT_ID}.
 */
public interface IToolchainDetector extends IDetector<IToolchainDescriptor> {

}
