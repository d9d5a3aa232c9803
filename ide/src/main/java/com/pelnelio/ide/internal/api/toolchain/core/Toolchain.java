/*
 * Builds the single ToolchainManager with the holder-class idiom: the JVM runs the holder's static
 * block once, on the first manager call, so creation and extension startup happen once, without
 * explicit locking.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.internal.api.core.manager.SingletonAccessor;

/**
 * Holds the toolchain manager of the running installation, created and started on first access.
 */
public class Toolchain {

	private Toolchain() {
	}

	private static class SingletonHolder {
		private static final ToolchainManager INSTANCE;
		static {
			INSTANCE = new ToolchainManager();
			INSTANCE.getExtensionManager().startup();
		}
	}

	@SingletonAccessor
	public static IToolchainManager manager() {
		return SingletonHolder.INSTANCE;
	}

}
