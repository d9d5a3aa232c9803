package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.project.core.ITemplateContext;
import com.pelnelio.ide.internal.api.project.core.templates.BaseTemplate;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ProjectChooseConfigsPage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ProjectLocationAndImportModePage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.TemplateSelectionPage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * The project type wizard that makes a project from a template: a template selection page, then
 * the project's name, location and import mode, then the template files it gets.
 */
public class TemplateProjectWizard extends BaseTemplateProjectWizard {

	protected TemplateSelectionPage templateSelectionPage;

	protected ProjectLocationAndImportModePage projectLocationPage;

	protected ProjectChooseConfigsPage projectConfigsPage;

	public TemplateProjectWizard(IProjectWizard mainWizard) {
		super(mainWizard);
	}

	@Override
	public void addPages() {
		templateSelectionPage = new TemplateSelectionPage("Project Template", "Select the template of the project."); //$NON-NLS-1$ //$NON-NLS-2$
		addPage(templateSelectionPage);
		projectLocationPage = new ProjectLocationAndImportModePage();
		addPage(projectLocationPage);
		projectConfigsPage = new ProjectChooseConfigsPage();
		addPage(projectConfigsPage);
	}

	/**
	 * Makes the project in the workspace from the chosen template and shows it in the development
	 * perspective.
	 */
	@Override
	public boolean performFinish() {
		final ITemplate template = getTemplate(getWriteableProjectDescriptor());
		final NewProjectDescriptor desc = (NewProjectDescriptor) getWriteableProjectDescriptor();
		if (!(template instanceof BaseTemplate) || desc.getProjectName() == null) {
			return false;
		}
		try {
			getContainer().run(true, false, (IProgressMonitor monitor) -> {
				try {
					final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(desc.getProjectName());
					IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(project.getName());
					description.setLocation(desc.getLocation());
					project.create(description, monitor);
					project.open(monitor);
					((BaseTemplate) template).executeTemplateProcesses(new ITemplateContext() {
						@Override
						public IProject getProject() {
							return project;
						}
					}, monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				}
			});
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), "New Project", "Could not make the project: " + e.getCause().getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		switchToProjectPerspective();
		return true;
	}
}
