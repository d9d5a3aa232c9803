/*
 * Lists the startup wizard pages, each carrying a display label for IDescribable.
 */
package com.pelnelio.studio.internal.api.installer.core;

import com.pelnelio.ide.core.IDescribable;

/**
 * Enumeration of known pages in the Studio Startup wizard.
 */
public enum EPageType implements IDescribable {
	FIRST_TIME("First Time"),
	PART_SUPPORT("Part Support"),
	TOOLS("Tools"),
	OTHER("Optional Software"), ;
	
	private String	label;
	
	EPageType(String label) {
		this.label = label;
	}
	
	/**
	 * The ID and the name both return the constant's name, e.g. "PART_SUPPORT".
	 */
	@Override
	public String getId() {
		return toString();
	}
	
	@Override
	public String getName() {
		return toString();
	}
	
	/**
	 * The label and the description both return the same label, e.g. "Part Support".
	 */
	@Override
	public String getLabel() {
		return label;
	}
	
	@Override
	public String getDescription() {
		return label;
	}
}
