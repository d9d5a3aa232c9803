package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.internal.api.core.manager.IRegistry;

/**
 * The registry of template descriptors.
 */
public interface ITemplateRegistry extends IRegistry<ITemplateDescriptor> {

	/**
	 * @return the number of template descriptors
	 */
	int count();

}
