/*
 * Lists every file found by walking the chosen template's folder recursively, each as a checked
 * table row. Rows show paths relative to that folder, with subfolders separated by "/". The list
 * is rebuilt only when the page is shown for a template it has not listed yet. Every check change
 * rewrites the descriptor's file list, and the page is complete only while at least one row is
 * checked.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.ui.wizards.BaseTemplateProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.NewProjectDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * The files of the template the project gets: every file of the template's folder, all checked at
 * first.
 */
public class ProjectChooseConfigsPage extends WizardPage {

	private Table table;

	/**
	 * The template id whose files the table holds. Showing the page again for the same template
	 * keeps the user's unchecked rows.
	 */
	private String shownTemplateId;

	public ProjectChooseConfigsPage() {
		super(ProjectChooseConfigsPage.class.getName());
		setTitle("Project Files"); //$NON-NLS-1$
		setDescription("Choose the files of the template the project gets."); //$NON-NLS-1$
		// complete once the template's files are listed and some are checked
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(c);
		table = new Table(c, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 200).applyTo(table);
		// Check-box tables send Selection events when a row is checked or unchecked, so every
		// toggle reaches update.
		table.addListener(SWT.Selection, e -> update());
		setControl(c);
	}

	@Override
	public void setVisible(boolean visible) {
		NewProjectDescriptor desc = getProjectDescriptor();
		// Nothing is rebuilt while no template is chosen or the template has not changed.
		if (visible && desc.getTemplateId() != null && !desc.getTemplateId().equals(shownTemplateId)) {
			shownTemplateId = desc.getTemplateId();
			table.removeAll();
			ITemplate template = ((BaseTemplateProjectWizard) getWizard()).getTemplate(desc);
			// With no template or no folder the table stays empty, so update marks the page
			// incomplete.
			File folder = template != null ? BaseTemplateProjectWizard.getTemplateFolder(template) : null;
			if (folder != null) {
				addFiles(folder, ""); //$NON-NLS-1$
			}
			// Stores the newly listed files, all checked, in the descriptor right away, without
			// waiting for a click.
			update();
		}
		super.setVisible(visible);
	}

	private void addFiles(File folder, String prefix) {
		File[] files = folder.listFiles();
		// listFiles returns null for a path that is not a readable folder, and that branch is
		// skipped.
		if (files == null) {
			return;
		}
		// Sorting by path gives a stable order, since listFiles has none.
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				// Only files become rows; a folder adds its name and "/" to the prefix, e.g.
				// "src/main.c".
				addFiles(file, prefix + file.getName() + "/"); //$NON-NLS-1$
			} else {
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(prefix + file.getName());
				item.setChecked(true);
			}
		}
	}

	private NewProjectDescriptor getProjectDescriptor() {
		return (NewProjectDescriptor) ((BaseTemplateProjectWizard) getWizard()).getWriteableProjectDescriptor();
	}

	private void update() {
		List<String> files = new ArrayList<String>();
		for (TableItem item : table.getItems()) {
			if (item.getChecked()) {
				files.add(item.getText());
			}
		}
		getProjectDescriptor().setFiles(files);
		// An empty template folder, or unchecking every row, leaves the page incomplete.
		setPageComplete(!files.isEmpty());
	}
}
