/*
 * Edits the project name, an optional custom location and whether template files are copied or
 * linked. Every edit calls update, which writes the trimmed values into the wizard's
 * NewProjectDescriptor and then validates them. Only the first failing check is shown as the
 * page's error. When the page is first shown with an empty name, it fills in the template's name
 * made safe for a project name.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.ui.wizards.BaseTemplateProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.NewProjectDescriptor;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The name and location of the new project, and whether the template's files are copied into it
 * or linked.
 */
public class ProjectLocationAndImportModePage extends WizardPage {

	private Text nameText;

	private Button defaultLocationButton;

	private Text locationText;

	private Button linkButton;

	public ProjectLocationAndImportModePage() {
		super(ProjectLocationAndImportModePage.class.getName());
		setTitle("Project Location"); //$NON-NLS-1$
		setDescription("Name the project and choose where it is made."); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(c);
		new Label(c, SWT.NONE).setText("Project name:"); //$NON-NLS-1$
		nameText = new Text(c, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nameText);
		defaultLocationButton = new Button(c, SWT.CHECK);
		defaultLocationButton.setText("Use the default location in the workspace"); //$NON-NLS-1$
		// Checked by default, so the location field starts disabled and the location is null.
		defaultLocationButton.setSelection(true);
		GridDataFactory.swtDefaults().span(2, 1).applyTo(defaultLocationButton);
		new Label(c, SWT.NONE).setText("Location:"); //$NON-NLS-1$
		locationText = new Text(c, SWT.BORDER);
		locationText.setEnabled(false);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(locationText);
		Button copyButton = new Button(c, SWT.RADIO);
		copyButton.setText("Copy the template's files into the project"); //$NON-NLS-1$
		// Copy is selected by default, so linkFiles starts false.
		copyButton.setSelection(true);
		GridDataFactory.swtDefaults().span(2, 1).applyTo(copyButton);
		linkButton = new Button(c, SWT.RADIO);
		linkButton.setText("Link the template's files into the project"); //$NON-NLS-1$
		GridDataFactory.swtDefaults().span(2, 1).applyTo(linkButton);

		nameText.addListener(SWT.Modify, e -> update());
		locationText.addListener(SWT.Modify, e -> update());
		defaultLocationButton.addListener(SWT.Selection, e -> {
			locationText.setEnabled(!defaultLocationButton.getSelection());
			update();
		});
		linkButton.addListener(SWT.Selection, e -> update());
		setControl(c);
		// Runs once at creation so the descriptor and the error message match the initial widgets,
		// which means an empty name already shows "Enter a project name.".
		update();
	}

	@Override
	public void setVisible(boolean visible) {
		// Fills in a name only while the field is empty, so a name the user typed survives going
		// back and forth between pages.
		if (visible && nameText.getText().isEmpty()) {
			NewProjectDescriptor desc = getProjectDescriptor();
			ITemplate template = ((BaseTemplateProjectWizard) getWizard()).getTemplate(desc);
			if (template != null) {
				// Each character other than a letter, digit, "_", "." or "-" becomes "_", e.g.
				// "Blink LED (v2)" gives "Blink_LED__v2_".
				nameText.setText(template.getName().replaceAll("[^\\w.-]", "_")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		super.setVisible(visible);
	}

	private NewProjectDescriptor getProjectDescriptor() {
		return (NewProjectDescriptor) ((BaseTemplateProjectWizard) getWizard()).getWriteableProjectDescriptor();
	}

	private void update() {
		NewProjectDescriptor desc = getProjectDescriptor();
		String name = nameText.getText().trim();
		// A blank name is stored as null, which performFinish refuses.
		desc.setProjectName(name.isEmpty() ? null : name);
		boolean defaultLocation = defaultLocationButton.getSelection();
		// The location text is ignored while the default box is checked, and a blank custom
		// location is stored as null.
		desc.setLocation(defaultLocation || locationText.getText().trim().isEmpty() ? null
				: new Path(locationText.getText().trim()));
		desc.setLinkFiles(linkButton.getSelection());

		String error = null;
		// Checked in order: missing name, name the workspace rejects, existing project, then blank
		// custom location. The first failure becomes the error.
		if (desc.getProjectName() == null) {
			error = "Enter a project name."; //$NON-NLS-1$
		} else {
			IStatus status = ResourcesPlugin.getWorkspace().validateName(name, IResource.PROJECT);
			if (!status.isOK()) {
				error = status.getMessage();
			} else if (ResourcesPlugin.getWorkspace().getRoot().getProject(name).exists()) {
				error = "A project with that name exists."; //$NON-NLS-1$
			} else if (!defaultLocation && desc.getLocation() == null) {
				error = "Enter a location."; //$NON-NLS-1$
			}
		}
		setErrorMessage(error);
		// The page is complete exactly when no error was found.
		setPageComplete(error == null);
	}
}
