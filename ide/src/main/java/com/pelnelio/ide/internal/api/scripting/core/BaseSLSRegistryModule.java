/*
 * Gives script modules a registry for looking up descriptors, and maps the values scripts pass, an
 * id string or a descriptor object, back to the registry's own descriptor.
 */
package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;

/**
 * Base for script modules over a registry. Scripts name descriptors either by the descriptor
 * objects they got from the module or by id.
 *
 * @param <T>
 *            the descriptor type
 */
public abstract class BaseSLSRegistryModule<T extends IDescriptor> implements ISLSRegistryModuleBase<T> {

	protected final IRegistry<T> registry;

	protected BaseSLSRegistryModule(IRegistry<T> registry) {
		this.registry = registry;
	}

	/**
	 * Returns the registry's descriptor that a script value names: the descriptor itself if it is one
	 * of the registry's, else the one found by {@link IRegistry#findDescriptor(String)} for a string.
	 *
	 * @return the descriptor, or null if the value names none
	 */
	protected T formatToDescriptor(Object object) {
		if (object instanceof String) {
			return registry.findDescriptor((String) object);
		}
		if (object instanceof IDescriptor) {
			for (T desc : registry.getAllDescriptors()) {
				// This compares identity, not equals, so a descriptor that only equals one of the
				// registry's yields null, as does any value that is neither a String nor an
				// IDescriptor.
				if (desc == object) {
					return desc;
				}
			}
		}
		return null;
	}
}
