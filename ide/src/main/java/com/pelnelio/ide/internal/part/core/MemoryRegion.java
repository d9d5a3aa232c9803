/*
 * Immutable pair of a name and a size implementing IMemoryRegion; both values are fixed at
 * construction.
 */
package com.pelnelio.ide.internal.part.core;

import com.pelnelio.ide.internal.api.part.core.IMemoryRegion;

/**
 * A memory region read from a part database.
 */
public class MemoryRegion implements IMemoryRegion {

	private final String name;

	private final long size;

	public MemoryRegion(String name, long size) {
		this.name = name;
		this.size = size;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public long getSize() {
		return size;
	}

}
