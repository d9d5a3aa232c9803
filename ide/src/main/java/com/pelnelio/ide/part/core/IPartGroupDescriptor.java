package com.pelnelio.ide.part.core;

import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;

/**
 * Describes a group of parts, e.g. a family; groups nest.
 */
public interface IPartGroupDescriptor extends IPartOrGroupDescriptorBase<IPartGroupDescriptor> {

	/**
	 * @return the architecture family of the group's parts, e.g. "Cortex-M3", or null
	 */
	String getArchitectureFamily();

	/**
	 * @return the groups directly below this one
	 */
	IPartGroupDescriptor[] getGroups();

	/**
	 * @return the parts directly in this group
	 */
	IPartDescriptor[] getParts();

}
