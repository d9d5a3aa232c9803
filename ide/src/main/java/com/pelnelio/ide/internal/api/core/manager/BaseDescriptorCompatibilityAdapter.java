/*
 * Adapter that only reports the descriptor interface its registry holds.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

/**
 * Compatibility adapter for a registry of descriptors of one interface.
 */
public class BaseDescriptorCompatibilityAdapter<T extends IDescriptor> implements IDescriptorCompatibilityAdapter<T> {

	/**
	 * The descriptor interface that getDescriptorClass reports.
	 */
	private final Class<T> descriptorClass;

	public BaseDescriptorCompatibilityAdapter(Class<T> descriptorClass) {
		this.descriptorClass = descriptorClass;
	}

	@Override
	public Class<T> getDescriptorClass() {
		return descriptorClass;
	}

}
