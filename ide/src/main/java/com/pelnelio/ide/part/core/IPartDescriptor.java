package com.pelnelio.ide.part.core;

import com.pelnelio.ide.internal.api.part.core.IMemoryRegion;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;

/**
 * Describes one part (an MCU). Its name is the part number, e.g. "EFM32GG990F1024"; its id is the
 * id of its group followed by the lower-cased part number.
 */
public interface IPartDescriptor extends IPartOrGroupDescriptorBase<IPartGroupDescriptor> {

	/**
	 * @return the memory regions of the part, possibly none
	 */
	IMemoryRegion[] getMemoryRegions();

}
