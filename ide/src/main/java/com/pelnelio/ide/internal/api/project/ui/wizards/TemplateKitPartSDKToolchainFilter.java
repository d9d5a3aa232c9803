/*
 * Narrows TemplateKitPartSDKFilter to templates the built-in IDE can build. A template must first
 * pass every kit, part and SDK check of the superclass and have a project file URI for the
 * built-in IDE. When a part is chosen, the template's toolchain compatibility list is then joined
 * into a single grammar string and handed to the toolchain manager. The manager must find a
 * default toolchain for that part under that grammar.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.ManagerUtils;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateProperties;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;

/**
 * Accepts, among the templates {@link TemplateKitPartSDKFilter} accepts, those the built-in IDE
 * can build: the templates with a project file for it and, with a part chosen, a toolchain for the
 * part that their "toolchainCompatibility" accepts (any toolchain when they have none).
 */
public class TemplateKitPartSDKToolchainFilter extends TemplateKitPartSDKFilter {

	private static final String TOOLCHAIN_COMPATIBILITY = "toolchainCompatibility"; //$NON-NLS-1$

	public TemplateKitPartSDKToolchainFilter(INewProjectDescriptor projectDescriptor) {
		super(projectDescriptor);
	}

	@Override
	public boolean accept(IDescriptor template) {
		// The superclass runs first, so a template its checks reject never reaches the toolchain
		// lookup.
		if (!super.accept(template)
				|| template.getProperty(TemplateProperties.SupportedIDEs.SIMPLICITY.PROPERTY_PROJECT_FILE_URI) == null) {
			return false;
		}
		String partId = projectDescriptor.getPartId();
		// With no part chosen there is nothing to look up a toolchain for, so any template that
		// got this far passes.
		if (partId == null) {
			return true;
		}
		// The list entries are joined with single spaces, e.g. ["gcc", "iar"] becomes "gcc iar";
		// an empty list gives "".
		String grammar = String.join(" ", template.gatherListProperty(TOOLCHAIN_COMPATIBILITY)); //$NON-NLS-1$
		// A list that is missing or only blank gives the grammar "ALL", which the class comment
		// describes as accepting any toolchain.
		if (TextUtils.isEmpty(grammar.trim())) {
			grammar = "ALL"; //$NON-NLS-1$
		}
		// The template passes only when the manager returns a non-null default toolchain id for
		// this part under the grammar.
		return ManagerUtils.getDefaultEntityIdWithPart(Toolchain.manager(), grammar, partId) != null;
	}
}
