package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateProperties;

/**
 * Accepts, among the templates {@link TemplateKitPartSDKFilter} accepts, those the built-in IDE
 * can build: the templates with a project file for it.
 */
public class TemplateKitPartSDKToolchainFilter extends TemplateKitPartSDKFilter {

	public TemplateKitPartSDKToolchainFilter(INewProjectDescriptor projectDescriptor) {
		super(projectDescriptor);
	}

	@Override
	public boolean accept(IDescriptor template) {
		return super.accept(template)
				&& template.getProperty(TemplateProperties.SupportedIDEs.SIMPLICITY.PROPERTY_PROJECT_FILE_URI) != null;
	}
}
