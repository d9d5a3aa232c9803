/*
 * Gives lazy, thread-safe access to the single SDKManager: the holder class is initialised, and
 * the manager built, on the first manager() call.
 */
package com.pelnelio.ide.internal.api.sdk.core;

import com.pelnelio.ide.internal.api.core.manager.SingletonAccessor;

/**
 * Holds the SDK manager of the running installation, created on first access.
 */
public class SDK {

	private SDK() {
	}

	private static class SingletonHolder {
		private static final ISDKManager INSTANCE = new SDKManager();
	}

	@SingletonAccessor
	public static ISDKManager manager() {
		return SingletonHolder.INSTANCE;
	}

}
