/*
 * Shared getAdapter body: an object that already is the requested type answers with itself, and
 * otherwise the platform adapter manager is asked.
 */
package com.pelnelio.ide.internal.api.core;

import org.eclipse.core.runtime.Platform;

/**
 * The usual <code>getAdapter</code> behaviour for classes that implement
 * {@link org.eclipse.core.runtime.IAdaptable} themselves.
 */
public class AdapterUtils {

	private AdapterUtils() {
	}

	/**
	 * Returns the object itself if it is an instance of the adapter type, else what the platform's
	 * adapter factories give for it (null if none).
	 */
	public static Object getAdapter(Object adaptable, Class<?> adapter) {
		// Checked first, so an object is never wrapped by a factory for a type it already has.
		if (adapter.isInstance(adaptable)) {
			return adaptable;
		}
		return Platform.getAdapterManager().getAdapter(adaptable, adapter);
	}
}
