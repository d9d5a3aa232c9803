/*
 * Base for wizards that turn the template id on the project descriptor into an ITemplate, loading
 * each template once per wizard. loadTemplate, which subclasses may override, wraps the registry
 * descriptor in a FolderTemplate tied to the main wizard's descriptor. That template's
 * executeTemplateProcesses later fills the project from the folder that getTemplateFolder derives
 * from its project file URI.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.platform.ui.PlatformWorkbenchUtils;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.ITemplateContext;
import com.pelnelio.ide.internal.api.project.core.templates.BaseTemplate;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.Template;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Base of the wizards that make a project from a template. The template chosen on the descriptor
 * is loaded once. By default a template makes the project from the files of its folder (the
 * folder of its project file for the built-in IDE): the files the descriptor lists are copied into
 * the project, or linked when the descriptor says so.
 */
public abstract class BaseTemplateProjectWizard extends Wizard {

	/**
	 * A loaded template.
	 */
	public static class LoadedTemplateInfo {
		public ITemplate template;
	}

	protected final IProjectWizard mainWizard;

	/**
	 * Keyed by template id. Entries are only ever added, so a template is loaded once per wizard
	 * even if the descriptor switches between templates.
	 */
	private final Map<String, LoadedTemplateInfo> loadedTemplates = new HashMap<String, LoadedTemplateInfo>();

	protected BaseTemplateProjectWizard(IProjectWizard mainWizard) {
		this.mainWizard = mainWizard;
		setNeedsProgressMonitor(true);
	}

	public INewProjectDescriptor getWriteableProjectDescriptor() {
		return mainWizard.getWriteableProjectDescriptor();
	}

	/**
	 * @return the template the descriptor names, or null when it names none or an unknown one
	 */
	public ITemplate getTemplate(INewProjectDescriptor desc) {
		String id = desc.getTemplateId();
		if (id == null) {
			return null;
		}
		LoadedTemplateInfo info = loadedTemplates.get(id);
		if (info == null) {
			// An unknown id is not cached, so every later call asks the registry again.
			ITemplateDescriptor templateDesc = Template.manager().getRegistry().findDescriptor(id);
			if (templateDesc == null) {
				return null;
			}
			info = loadTemplate(templateDesc);
			loadedTemplates.put(id, info);
		}
		return info.template;
	}

	protected LoadedTemplateInfo loadTemplate(ITemplateDescriptor templateDesc) {
		LoadedTemplateInfo info = new LoadedTemplateInfo();
		// The cast requires the main wizard's descriptor to be a NewProjectDescriptor. The
		// template keeps that live object, so the file list and the link flag are read when the
		// processes run, not now.
		info.template = new FolderTemplate(templateDesc, (NewProjectDescriptor) getWriteableProjectDescriptor());
		return info;
	}

	/**
	 * Shows the perspective projects are developed in.
	 * 
	 * @return the page showing it
	 */
	protected IWorkbenchPage switchToProjectPerspective() {
		PlatformWorkbenchUtils.openDevelopmentPerspective();
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * @return the folder of the template's files, or null if it has none
	 */
	public static File getTemplateFolder(ITemplate template) {
		Object uri = template.getProperty(TemplateProperties.SupportedIDEs.SIMPLICITY.PROPERTY_PROJECT_FILE_URI);
		// Only a java.net.URI value counts. A missing property, or a value of another type, yields
		// null.
		if (!(uri instanceof URI)) {
			return null;
		}
		try {
			// The folder is the parent of the resolved project file, e.g.
			// /sdk/ex/blinky/blinky.slsproj gives /sdk/ex/blinky. A URI that can't be resolved
			// yields null.
			return URIUtils.resolveURIToPath((URI) uri).toFile().getParentFile();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A template whose processes put the listed files of its folder into the project.
	 */
	private static final class FolderTemplate extends BaseTemplate {

		private final NewProjectDescriptor projectDescriptor;

		private FolderTemplate(ITemplateDescriptor desc, NewProjectDescriptor projectDescriptor) {
			super(desc, "com.pelnelio.ide"); //$NON-NLS-1$
			this.projectDescriptor = projectDescriptor;
		}

		@Override
		public void executeTemplateProcesses(ITemplateContext context, IProgressMonitor monitor) throws CoreException {
			File folder = getTemplateFolder(this);
			if (folder == null) {
				throw new CoreException(new Status(Status.ERROR, "com.pelnelio.ide", //$NON-NLS-1$
						"The template " + getLabel() + " has no project files")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Each listed name is a path relative to both the template folder and the project,
			// e.g. src/main.c is read from folder/src/main.c and written to src/main.c.
			for (String name : projectDescriptor.getFiles()) {
				File file = new File(folder, name);
				IPath path = new Path(name);
				// Missing parent folders are created first, one segment at a time, so the file has
				// a parent to go into. For src/app/main.c the loop makes src, then src/app.
				for (int i = 1; i < path.segmentCount(); i++) {
					IFolder parent = context.getProject().getFolder(path.uptoSegment(i));
					if (!parent.exists()) {
						parent.create(true, true, monitor);
					}
				}
				IFile target = context.getProject().getFile(path);
				if (projectDescriptor.isLinkFiles()) {
					// The link points at the absolute source file. REPLACE lets it replace an
					// existing link at that path.
					target.createLink(new Path(file.getAbsolutePath()), IResource.REPLACE, monitor);
				} else {
					try (InputStream in = new FileInputStream(file)) {
						target.create(in, true, monitor);
					} catch (IOException e) {
						// A missing or unreadable source file stops the run at that file. Files
						// handled before it stay in the project.
						throw new CoreException(new Status(Status.ERROR, "com.pelnelio.ide", "Could not copy " + file, e)); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
	}
}
