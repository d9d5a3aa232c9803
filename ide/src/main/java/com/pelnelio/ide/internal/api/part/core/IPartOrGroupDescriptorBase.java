package com.pelnelio.ide.internal.api.part.core;

import com.pelnelio.ide.core.IDescriptor;

/**
 * What parts and part groups share: both sit in the tree of part groups.
 * 
 * @param <T>
 *            the type of the parent group
 */
public interface IPartOrGroupDescriptorBase<T> extends IDescriptor {

	/**
	 * @return the group holding this part or group, or null at the top of the tree
	 */
	T getParent();

}
