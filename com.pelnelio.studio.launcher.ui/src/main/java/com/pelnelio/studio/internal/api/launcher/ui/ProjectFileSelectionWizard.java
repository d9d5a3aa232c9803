/*
 * Opens an existing project file or starts a new project. When no editor with editorId is open in
 * the active page, runWizard looks for workspace projects that have a top-level file ending in
 * fileExtension. If none is found it calls the subclass's openNewProjectWizard; otherwise it shows
 * a modal list of those projects. In that list, Open opens each matching top-level file of the
 * chosen project, and New runs openNewProjectWizard and closes the dialog.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.ide.IDE;

public abstract class ProjectFileSelectionWizard
{
	private String fileExtension;
	private String projectTypeName;
	private String editorId;
	private IWorkbenchWindow window;
	

	/**
	 * File names are lower-cased before they are compared but fileExtension is not, so an
	 * extension containing capital letters never matches.
	 */
	public ProjectFileSelectionWizard(IWorkbenchWindow window, String projectTypeName, String fileExtension, String editorId)
	{
		this.projectTypeName = projectTypeName;
		this.fileExtension = fileExtension;
		this.editorId = editorId;
		this.window = window;
	}

	
	public void runWizard()
	{
		// Nothing happens when an editor with editorId is already open.
		if (shouldPromptUser())
		{
			List<IProject> projects = getProjects();
			if (projects.isEmpty())
			{
				openNewProjectWizard();
			}
			else
			{
				new ProjectSelectionDialog(projects, window).open();
			}
		}
	}
	
	protected abstract void openNewProjectWizard();
		
	
	protected List<IProject> getProjects()
	{
		List<IProject> projects = new ArrayList<IProject>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
		{
			try
			{
				// Only direct members of each project are checked, so files inside folders are not
				// found. A project whose members() throws, such as a closed project, is skipped.
				for (IResource member : project.members())
				{
					if (member.getName().toLowerCase().endsWith(fileExtension))
					{
						projects.add(project);
						// Stopping at the first matching file adds each project once.
						break;
					}
				}
			} catch (CoreException e)
			{
			}
		}
		return projects;
	}
	
	
	protected boolean shouldPromptUser()
	{
		// The active window comes from WorkbenchUtils, not from the window passed to the
		// constructor.
		IWorkbenchPage page = WorkbenchUtils.getActiveWorkbenchWindow().getActivePage();
		for (IEditorReference editor : page.getEditorReferences())
		{
			if (editorId.equals(editor.getId()))
			{
				return false;
			}
		}
		return true;
	}
	
	
	private final class ProjectSelectionDialog extends ListDialog
	{
		private IWorkbenchWindow window;
		
		public ProjectSelectionDialog(List<IProject> projects, IWorkbenchWindow window)
		{
			super(window.getShell());
			this.window = window;
			setAddCancelButton(true);
			setBlockOnOpen(true);
			setContentProvider(new ArrayContentProvider());
			setLabelProvider(new LabelProvider()
			{
				@Override
				public String getText(Object element)
				{
					return ((IProject) element).getName();
				}
			});
			setHelpAvailable(false);
			setInput(projects);
			// runWizard opens this dialog only with a non-empty list, so get(0) is safe here; the
			// first project is preselected.
			setInitialElementSelections(Collections.singletonList(projects.get(0)));
			setTitle(Messages.getString("ProjectFileSelectionWizard.titleCreateOpen"));
			setMessage(MessageFormat.format(Messages.getString("ProjectFileSelectionWizard.dialogMessage"), projectTypeName));
		}
		
		
		@Override
		protected void createButtonsForButtonBar(Composite parent)
		{
			// The New button is created before the standard buttons, so it appears first in the
			// button bar.
			createButton(parent, IDialogConstants.CLIENT_ID, Messages.getString("ProjectFileSelectionWizard.buttonNew"), false);
			super.createButtonsForButtonBar(parent);
		}
		
		
		@Override
		protected Button createButton(Composite parent, int id, String label, boolean defaultButton)
		{
			if (id == IDialogConstants.OK_ID)
			{
				// The OK button is relabelled Open and kept as the default button.
				return super.createButton(parent, IDialogConstants.OK_ID, Messages.getString("ProjectFileSelectionWizard.buttonOpen"), true);
			}
			else
			{
				return super.createButton(parent, id, label, defaultButton);
			}
		}
		
		
		@Override
		protected void buttonPressed(int buttonId)
		{
			// The base dialog acts only on its own button ids, so the custom id is handled here:
			// the wizard is opened, then the dialog closes.
			super.buttonPressed(buttonId);
			if (buttonId == IDialogConstants.CLIENT_ID)
			{
				openNewProjectWizard();
				close();
			}
		}
		
		
		@Override
		protected boolean isResizable()
		{
			return true;
		}
		
		
		@Override
		protected void okPressed()
		{
			ISelection selection = getTableViewer().getSelection();
			if (!selection.isEmpty())
			{
				IProject project = (IProject) ((IStructuredSelection) selection).getFirstElement();
				try
				{
					for (IResource member : project.members())
					{
						// Folders are ignored, and every matching top-level file is opened, not
						// only the first.
						if (member instanceof IFile)
						{
							if (member.getName().toLowerCase().endsWith(fileExtension))
							{
								IDE.openEditor(window.getActivePage(), (IFile) member);
							}
						}
					}
				} catch (CoreException e)
				{
				}
			}
			// The dialog closes with OK even when nothing is selected or opening a file fails.
			super.okPressed();
		}
	}
}
