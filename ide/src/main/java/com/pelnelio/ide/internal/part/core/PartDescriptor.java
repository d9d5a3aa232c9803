/*
 * Part descriptor holding its parent group and its memory regions, both set by code in this
 * package through package-private setters. Its properties default to the part scope.
 */
package com.pelnelio.ide.internal.part.core;

import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.part.core.IMemoryRegion;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

/**
 * A part read from a part database.
 */
public class PartDescriptor extends BaseDescriptor implements IPart {

	/**
	 * Default scope of the properties of parts and part groups.
	 */
	public static final String PROPERTY_SCOPE = "com.pelnelio.ide.part"; //$NON-NLS-1$

	private IPartGroupDescriptor parent;

	/**
	 * Empty rather than null until a setter replaces it.
	 */
	private IMemoryRegion[] memoryRegions = new IMemoryRegion[0];

	public PartDescriptor() {
		super();
	}

	public PartDescriptor(MDescriptor desc) {
		super(desc);
	}

	@Override
	protected String getDefaultPropertyScope() {
		return PROPERTY_SCOPE;
	}

	@Override
	public IPartGroupDescriptor getParent() {
		return parent;
	}

	void setParent(IPartGroupDescriptor parent) {
		this.parent = parent;
	}

	@Override
	public IMemoryRegion[] getMemoryRegions() {
		// Returns a copy, so callers cannot replace entries of the stored array. The regions
		// themselves are shared.
		return memoryRegions.clone();
	}

	void setMemoryRegions(IMemoryRegion[] memoryRegions) {
		// Stores the array as given, without copying it.
		this.memoryRegions = memoryRegions;
	}

}
