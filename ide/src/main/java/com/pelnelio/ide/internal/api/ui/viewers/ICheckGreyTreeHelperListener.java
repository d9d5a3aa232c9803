package com.pelnelio.ide.internal.api.ui.viewers;

import java.util.Collection;

/**
 * Told when elements of a {@link CheckGreyTreeHelper} are checked or unchecked through the helper:
 * by the user or by its select methods.
 */
public interface ICheckGreyTreeHelperListener<T> {

	/**
	 * @param elements
	 *            the elements whose state changed
	 * @param checked
	 *            their new state
	 */
	void changedState(Collection<T> elements, boolean checked);
}
