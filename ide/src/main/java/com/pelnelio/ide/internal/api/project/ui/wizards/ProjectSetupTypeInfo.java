/*
 * Wraps the descriptor the wizard's first page filled in, so it can be handed on as a single
 * value.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;

/**
 * What the first page of the new-project wizard chose; the project type providers decide from it
 * whether they make the project.
 */
public class ProjectSetupTypeInfo {

	/**
	 * Final and set only by the constructor, but the descriptor it points to can still be changed
	 * by the wizard pages.
	 */
	private final INewProjectDescriptor projectDescriptor;

	public ProjectSetupTypeInfo(INewProjectDescriptor projectDescriptor) {
		this.projectDescriptor = projectDescriptor;
	}

	public INewProjectDescriptor getProjectDescriptor() {
		return projectDescriptor;
	}
}
