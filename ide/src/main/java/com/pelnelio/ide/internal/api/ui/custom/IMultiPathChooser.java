package com.pelnelio.ide.internal.api.ui.custom;

import java.util.Collection;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;

/**
 * A control in which the user builds a list of file and/or folder paths.
 */
public interface IMultiPathChooser {

	/**
	 * Creates the chooser in the parent.
	 *
	 * @param title
	 *            the title of the group around the chooser
	 * @param description
	 *            a line of help shown above the list
	 * @param layoutData
	 *            the layout data of the chooser in the parent
	 * @param chooseFiles
	 *            whether the user can add files
	 * @param fileExtensions
	 *            the file name patterns offered when adding files (e.g. "*.log"), or null for all
	 *            files
	 * @param chooseFolders
	 *            whether the user can add folders
	 * @param initialPaths
	 *            the paths listed at first, or null for none
	 */
	void createMultiPathChooser(Composite parent, String title, String description, Object layoutData,
			boolean chooseFiles, String[] fileExtensions, boolean chooseFolders, Collection<String> initialPaths);

	/**
	 * Returns the listed paths.
	 */
	Set<String> getFiles();
}
