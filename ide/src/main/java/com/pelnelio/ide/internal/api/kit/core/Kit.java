/*
 * Lazily creates one shared kit manager with the holder-class idiom: the JVM initializes
 * SingletonHolder only on the first call to manager(), once, even across threads.
 */
package com.pelnelio.ide.internal.api.kit.core;

import com.pelnelio.ide.internal.api.core.manager.SingletonAccessor;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.kit.core.KitManager;

/**
 * Holds the kit manager of the running installation, created on first access.
 */
public class Kit {

	private Kit() {
	}

	private static class SingletonHolder {
		/**
		 * Building it passes in the part manager, so this first access also creates Part's
		 * manager.
		 */
		private static final IKitManager INSTANCE = KitManager.create(Part.manager());
	}

	@SingletonAccessor
	public static IKitManager manager() {
		return SingletonHolder.INSTANCE;
	}

}
