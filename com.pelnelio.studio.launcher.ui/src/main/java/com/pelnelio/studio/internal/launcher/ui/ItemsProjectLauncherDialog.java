/*
 * Items dialog that adds an import button for project content. The button lives in the button bar,
 * ahead of the superclass buttons. Its enabled state is refreshed whenever the superclass updates
 * its buttons. Pressing it resolves the selected item's project path for the preferred IDE. A
 * background job then either creates a new project in Simplicity or opens the path in the other
 * IDE.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager;
import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager.IDE;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.studio.internal.api.cms.core.IContentItemDescriptor;
import com.pelnelio.studio.internal.api.cms.core.model.ContentType;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ui.ItemsLauncherDialog;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ItemsProjectLauncherDialog extends ItemsLauncherDialog {

	/**
	 * Custom button id, used both to create the import button and to find it again in
	 * updateButtons.
	 */
	private static final int IMPORT_PROJECT_ID = 1025;

	/**
	 * Read only while the button bar is built. setShowImportButton must therefore be called before
	 * the dialog creates its buttons to have any effect.
	 */
	private boolean showImportButton = true;
	
	public ItemsProjectLauncherDialog(ContentType contentType, ILaunchContext context, String title, String subtitle, IDialogSettings settings, String helpContext) {
		super(SWTUtils.getActiveShell(), title, subtitle, settings, contentType, helpContext);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (showImportButton) {
			createButton(parent, IMPORT_PROJECT_ID, Messages.getString("ItemsProjectLauncherDialog.buttonText"), false).addSelectionListener(new SelectionAdapter() { //$NON-NLS-1$
				@Override
				public void widgetSelected(SelectionEvent e) {
					IContentItemDescriptor item = getSelectedItem();
					openProject(item);
				}
			});
		}
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void updateButtons() {
		super.updateButtons();
		
		IContentItemDescriptor item = getSelectedItem();
		// getButton returns null when the button was never created, for example when
		// showImportButton was false.
		Button importButton = getButton(IMPORT_PROJECT_ID);
		if (importButton != null) {
			// Disabled when nothing is selected or the selected item cannot be imported.
			importButton.setEnabled(item != null && LauncherProjectUtils.canImportProject(item));
		}
	}

	private void openProject(IContentItemDescriptor item) {
		// The importability check is repeated here because the selection may have changed since
		// the button state was last updated. A null project path ends the action without feedback.
		if (LauncherProjectUtils.canImportProject(item)) {
			IDE ide = IDEPreferenceManager.getPreferredIDE();
			final IPath projectPath = LauncherProjectUtils.getProjectPath(ide, item);
			if (projectPath != null) {
				Job job = new Job("Creating Project") { //$NON-NLS-1$
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						// Compared by id string. "simplicity" creates a project from the path.
						// Every other IDE receives the path through openInOtherIDE. The job
						// reports OK in both cases.
						if ("simplicity".equals(ide.getId())) { //$NON-NLS-1$
							monitor.beginTask(MessageFormat.format("Creating new project from {0}", projectPath.lastSegment()), IProgressMonitor.UNKNOWN);
							LauncherProjectUtils.launchUniversityProject(projectPath);
						} else {
							monitor.beginTask(MessageFormat.format("Opening {0} in {1}", projectPath.lastSegment(), ide.getLabel()), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
							LauncherProjectUtils.openInOtherIDE(projectPath, ide);
						}
						monitor.done();
						return Status.OK_STATUS;
					}
				};
				// Marks the job as user-initiated, so the platform may show its progress to the
				// user instead of running it silently.
				job.setUser(true);
				job.schedule();
			}
		}
	}

	public void setShowImportButton(boolean showImportButton) {
		this.showImportButton = showImportButton;
	}

}
