/*
 * Lazily creates one shared part manager; the holder class is initialized only on the first call
 * to manager(), once, even across threads.
 */
package com.pelnelio.ide.internal.api.part.core.manager;

import com.pelnelio.ide.internal.api.core.manager.SingletonAccessor;
import com.pelnelio.ide.internal.part.core.PartManager;

/**
 * Holds the part manager of the running installation, created on first access.
 */
public class Part {

	private Part() {
	}

	private static class SingletonHolder {
		/**
		 * Kit's manager also needs this one, so either accessor may trigger its creation.
		 */
		private static final IPartManager INSTANCE = PartManager.create();
	}

	@SingletonAccessor
	public static IPartManager manager() {
		return SingletonHolder.INSTANCE;
	}

}
