/*
 * Keeps the chosen paths in an insertion-ordered set and shows the same paths, in the same order,
 * in an SWT list. Every addition, from the dialogs or from the initial paths, goes through
 * addPath, and removal updates the set and the list together, so both stay in step.
 * createMultiPathChooser must run before any button can be used, while getFiles hands out a copy
 * of the set.
 */
package com.pelnelio.ide.internal.api.ui.custom;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * An {@link IMultiPathChooser} made of a list and buttons to add files or folders and to remove
 * the selected paths.
 */
public class MultiPathChooserUI implements IMultiPathChooser {

	/**
	 * A LinkedHashSet keeps the order paths were added in and drops duplicates, so the list never
	 * shows a path twice.
	 */
	private final Set<String> paths = new LinkedHashSet<String>();

	private List list;

	@Override
	public void createMultiPathChooser(Composite parent, String title, String description, Object layoutData,
			final boolean chooseFiles, final String[] fileExtensions, boolean chooseFolders,
			Collection<String> initialPaths) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(title);
		group.setLayoutData(layoutData);
		// Two columns hold the list in the first and the button column in the second; the
		// description spans both.
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(group);

		if (description != null) {
			Label label = new Label(group, SWT.WRAP);
			label.setText(description);
			GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(label);
		}

		list = new List(group, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		// The list grows with the group and asks for 80 pixels of height by default.
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 80).applyTo(list);

		Composite buttons = new Composite(group, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(buttons);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(buttons);

		if (chooseFiles) {
			createButton(buttons, "Add Files...").addSelectionListener(new SelectionAdapter() { //$NON-NLS-1$
				@Override
				public void widgetSelected(SelectionEvent e) {
					FileDialog dialog = new FileDialog(list.getShell(), SWT.OPEN | SWT.MULTI);
					if (fileExtensions != null) {
						dialog.setFilterExtensions(fileExtensions);
					}
					if (dialog.open() != null) {
						for (String name : dialog.getFileNames()) {
							// The dialog gives names relative to its filter path; joining them and
							// making the result absolute yields one full path per chosen file.
							addPath(new File(dialog.getFilterPath(), name).getAbsolutePath());
						}
					}
				}
			});
		}
		if (chooseFolders) {
			createButton(buttons, "Add Folder...").addSelectionListener(new SelectionAdapter() { //$NON-NLS-1$
				@Override
				public void widgetSelected(SelectionEvent e) {
					String folder = new DirectoryDialog(list.getShell()).open();
					if (folder != null) {
						addPath(folder);
					}
				}
			});
		}
		final Button removeButton = createButton(buttons, "Remove"); //$NON-NLS-1$
		removeButton.setEnabled(false);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selected strings must be read before the items are removed. Since every path
				// appears once, removing them from the set by value matches removing the selected
				// indices from the list.
				paths.removeAll(Arrays.asList(list.getSelection()));
				list.remove(list.getSelectionIndices());
				// Nothing stays selected after removal, so the button stays disabled until the
				// user selects again.
				removeButton.setEnabled(false);
			}
		});
		list.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Enabled only while at least one path is selected.
				removeButton.setEnabled(list.getSelectionCount() > 0);
			}
		});

		if (initialPaths != null) {
			for (String path : initialPaths) {
				// Initial paths pass through addPath, so duplicates among them appear only once.
				addPath(path);
			}
		}
	}

	@Override
	public Set<String> getFiles() {
		return new LinkedHashSet<String>(paths);
	}

	private void addPath(String path) {
		// Added to the list only when the set accepted it as new.
		if (paths.add(path)) {
			list.add(path);
		}
	}

	private static Button createButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		GridDataFactory.fillDefaults().applyTo(button);
		return button;
	}
}
