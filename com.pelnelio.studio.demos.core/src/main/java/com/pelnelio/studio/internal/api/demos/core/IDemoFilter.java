package com.pelnelio.studio.internal.api.demos.core;

import com.pelnelio.ide.core.IDescribable;

/**
 * A Demo filter, which will be able to accept, process, and return a list of
 * {@link IDemoDescriptor}s.
 *
 */
public interface IDemoFilter extends IDescribable {
	
	/**
	 * Filters the list of demos passed in and returns the ones that pass the filter.
	 * Implementers must never return a {@code null} array.
	 * 
	 * @param demos the demos to filter
	 * @return the demos that pass the filter
	 */
	public IDemoDescriptor[] filter(IDemoDescriptor[] demos);
	
}
