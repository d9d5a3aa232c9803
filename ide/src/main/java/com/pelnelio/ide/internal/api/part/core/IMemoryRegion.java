/*
 * Exposes only a region's name and byte size; no address is part of this contract.
 */
package com.pelnelio.ide.internal.api.part.core;

/**
 * A named memory region of a part, e.g. "FLASH" or "RAM".
 */
public interface IMemoryRegion {

	String getName();

	/**
	 * @return the size in bytes
	 */
	long getSize();

}
