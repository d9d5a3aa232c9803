/*
 * Adds the three template project pages in order: template choice, then name, location and import
 * mode, then files. On finish it creates and opens the workspace project, passing the descriptor's
 * location, then runs the chosen template's processes on it. This work runs on a forked,
 * non-cancelable thread through the wizard container. Back on the UI thread, a failure is shown in
 * a dialog; on success it switches perspective and opens the file the template names.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.project.core.ITemplateContext;
import com.pelnelio.ide.internal.api.project.core.templates.BaseTemplate;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ProjectChooseConfigsPage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ProjectLocationAndImportModePage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.TemplateSelectionPage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.osgi.framework.FrameworkUtil;

/**
 * The project type wizard that makes a project from a template: a template selection page, then
 * the project's name, location and import mode, then the template files it gets.
 */
public class TemplateProjectWizard extends BaseTemplateProjectWizard {

	/**
	 * Used only to log a failure to open the initially opened resource; errors while creating the
	 * project go to a dialog instead.
	 */
	private static final StatusReporter reporter = new StatusReporter(FrameworkUtil.getBundle(TemplateProjectWizard.class));

	private static final String INITIALLY_OPENED_RESOURCE = "initiallyOpenedResource"; //$NON-NLS-1$

	protected TemplateSelectionPage templateSelectionPage;

	protected ProjectLocationAndImportModePage projectLocationPage;

	protected ProjectChooseConfigsPage projectConfigsPage;

	public TemplateProjectWizard(IProjectWizard mainWizard) {
		super(mainWizard);
	}

	@Override
	public void addPages() {
		// The pages are shown in the order they are added. The later pages read the template id
		// the first page stores in the descriptor.
		templateSelectionPage = new TemplateSelectionPage("Project Template", "Select the template of the project."); //$NON-NLS-1$ //$NON-NLS-2$
		addPage(templateSelectionPage);
		projectLocationPage = new ProjectLocationAndImportModePage();
		addPage(projectLocationPage);
		projectConfigsPage = new ProjectChooseConfigsPage();
		addPage(projectConfigsPage);
	}

	/**
	 * Makes the project in the workspace from the chosen template, shows it in the development
	 * perspective and opens the template's initially opened resource.
	 */
	@Override
	public boolean performFinish() {
		// The template is looked up from the descriptor's template id before anything else. Finish
		// fails without side effects if the template is not a BaseTemplate, since only
		// BaseTemplate can run processes, or if no valid name was entered.
		final ITemplate template = getTemplate(getWriteableProjectDescriptor());
		final NewProjectDescriptor desc = (NewProjectDescriptor) getWriteableProjectDescriptor();
		if (!(template instanceof BaseTemplate) || desc.getProjectName() == null) {
			return false;
		}
		try {
			// fork=true runs the work off the UI thread and cancelable=false hides cancel. The
			// lambda can throw only InvocationTargetException and InterruptedException, which is
			// why CoreException is wrapped inside it.
			getContainer().run(true, false, (IProgressMonitor monitor) -> {
				try {
					final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(desc.getProjectName());
					IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(project.getName());
					// A null location gives the default folder in the workspace.
					description.setLocation(desc.getLocation());
					project.create(description, monitor);
					// The project is opened before the template processes run, because they work
					// on its contents.
					project.open(monitor);
					((BaseTemplate) template).executeTemplateProcesses(new ITemplateContext() {
						@Override
						public IProject getProject() {
							return project;
						}
					}, monitor);
				} catch (CoreException e) {
					// Wrapping CoreException is how the failure leaves the runnable; the catch
					// below reads its message through getCause.
					throw new InvocationTargetException(e);
				}
			});
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), "New Project", "Could not make the project: " + e.getCause().getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		// Runs only after the project was made. A null page is allowed, because
		// openInitiallyOpenedResource returns early in that case.
		IWorkbenchPage page = switchToProjectPerspective();
		openInitiallyOpenedResource(page, template, desc);
		return true;
	}

	/**
	 * Opens the file the template names in its "initiallyOpenedResource" property, if the project
	 * got it. A failure is logged.
	 */
	private static void openInitiallyOpenedResource(IWorkbenchPage page, ITemplate template, NewProjectDescriptor desc) {
		// The property value is turned into a path relative to the new project via toString, e.g.
		// "src/main.c" gives the file at <project>/src/main.c.
		Object resource = template.getProperty(INITIALLY_OPENED_RESOURCE);
		if (page == null || resource == null) {
			return;
		}
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getProject(desc.getProjectName()).getFile(resource.toString());
		// Files the template's processes did not create are skipped without a message.
		if (file.exists()) {
			try {
				IDE.openEditor(page, file);
			} catch (PartInitException e) {
				reporter.logError("Could not open " + file.getFullPath(), e); //$NON-NLS-1$
			}
		}
	}
}
