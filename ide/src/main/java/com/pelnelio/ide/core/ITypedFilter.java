/*
 * Typed predicate that selects objects of one type.
 */
package com.pelnelio.ide.core;

/**
 * Accepts or rejects objects of one type.
 */
public interface ITypedFilter<T> {

	boolean accept(T object);

}
