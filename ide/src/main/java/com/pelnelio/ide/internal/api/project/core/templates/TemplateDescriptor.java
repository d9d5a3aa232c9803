/*
 * Registry descriptor for templates, built empty or around an existing MDescriptor model. Its
 * properties default to the template property scope.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

/**
 * A template descriptor of the template registry.
 */
public class TemplateDescriptor extends BaseDescriptor implements ITemplateDescriptor {

	public TemplateDescriptor() {
		super();
	}

	public TemplateDescriptor(MDescriptor desc) {
		super(desc);
	}

	@Override
	protected String getDefaultPropertyScope() {
		return TemplateProperties.PROPERTY_SCOPE;
	}

}
