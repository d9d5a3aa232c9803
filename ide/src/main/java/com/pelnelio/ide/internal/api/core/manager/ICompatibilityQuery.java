/*
 * Declares what a parsed compatibility grammar can be asked: whether it came from an empty
 * grammar, and whether it accepts a descriptor, any id in a white-space separated list, or any id
 * or descriptor another query also accepts.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

/**
 * A compatibility grammar, made ready to tell which descriptors or ids it accepts. See
 * {@link Compatibility} for the grammar.
 * 
 * @param <T>
 *            the kind of descriptors the query is meant for
 */
public interface ICompatibilityQuery<T> {

	/**
	 * @return true if the grammar was empty; such a query accepts nothing
	 */
	boolean isNull();

	/**
	 * True when the query accepts the given descriptor.
	 */
	boolean isCompatibleWith(IDescriptor desc);

	/**
	 * @param ids
	 *            one id or several separated by white space
	 * @return true if at least one of the ids is compatible
	 */
	boolean isCompatibleWith(String ids);

	/**
	 * @return true if some id or descriptor is accepted by both queries
	 */
	boolean isCompatibleWith(ICompatibilityQuery<?> query);

}
