package com.pelnelio.ide.core;

import org.eclipse.core.runtime.IAdaptable;

/**
 * An adaptable whose adapters can also be asked for with the result typed by the requested class.
 */
public interface ITypedAdaptable extends IAdaptable {

	/**
	 * @return the adapter of the given type, or null if there is none
	 */
	<T> T getTypedAdapter(Class<T> klass);

}
