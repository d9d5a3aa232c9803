/*
 * Passes the label to BaseDescribable as both label and description, and returns it from toString,
 * so anything that prints the node shows its label.
 */
package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.internal.api.core.BaseDescribable;

/**
 * A category node of a tree whose children are of type T; its label is also its description and
 * its string form.
 */
public class CategoryDescribable<T> extends BaseDescribable {

	public CategoryDescribable(String id, String label) {
		super(id, label, label);
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
