package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;

import org.eclipse.jface.wizard.IWizard;

/**
 * The main new-project wizard. It holds the descriptor of the project to make, which its pages and
 * the pages of its project type wizard fill in.
 */
public interface IProjectWizard extends IWizard {

	/**
	 * @return the descriptor of the project to make (a {@link NewProjectDescriptor})
	 */
	INewProjectDescriptor getWriteableProjectDescriptor();

}
