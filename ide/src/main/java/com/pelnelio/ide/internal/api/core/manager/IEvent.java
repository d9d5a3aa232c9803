/*
 * Pairs an object with whether it was added or removed.
 */
package com.pelnelio.ide.internal.api.core.manager;

/**
 * An object that was added to or removed from a manager or registry.
 */
public interface IEvent<T> {

	T getObject();

	boolean isAdded();

	boolean isRemoved();

}
