/*
 * Immutable base for describables fixed at construction. getName returns the id, so subclasses
 * supply only an id, a label and a description.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescribable;

/**
 * A fixed describable whose name is its id.
 */
public abstract class BaseDescribable implements IDescribable {

	private final String id;

	private final String label;

	private final String description;

	public BaseDescribable(String id, String label, String description) {
		this.id = id;
		this.label = label;
		this.description = description;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		// The name is always the id, so two instances with the same id cannot be told apart by
		// name.
		return id;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String getDescription() {
		return description;
	}

}
