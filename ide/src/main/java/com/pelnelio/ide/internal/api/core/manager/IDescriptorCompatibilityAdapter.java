/*
 * Lets compatibility queries learn which descriptor class the registry they are built for holds.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

/**
 * Obtained from a registry through its getAdapter method; tells compatibility queries which
 * descriptor type the registry holds.
 */
public interface IDescriptorCompatibilityAdapter<T extends IDescriptor> {

	/**
	 * Class of the registry's descriptors.
	 */
	Class<T> getDescriptorClass();

}
