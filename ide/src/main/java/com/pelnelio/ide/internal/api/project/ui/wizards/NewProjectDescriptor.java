/*
 * Holds what the new-project wizard's pages choose, as plain fields with no checks. Each page
 * writes its share through the setters: KitPartAndSDKPage writes the kit, part and SDK ids,
 * TemplateSelectionPage the template id, ProjectLocationAndImportModePage the name, location and
 * link mode, and ProjectChooseConfigsPage the files. TemplateProjectWizard and the template
 * filters then read the values back, mostly through INewProjectDescriptor. An id stays null until
 * a page sets it, and the filters read a null id as no constraint.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * What the pages of the new-project wizard chose: kit, part, SDK, template, project name and
 * location, whether the template's files are copied or linked, and which of them.
 */
public class NewProjectDescriptor implements INewProjectDescriptor {

	/**
	 * Null means no kit was chosen; TemplateKitPartSDKFilter then skips its kit check.
	 */
	private String kitId;
	private String partId;
	private String sdkId;
	private String templateId;
	private String projectName;
	/**
	 * Null when the default-location box is checked or the typed location is blank; project
	 * creation passes it unchanged to IProjectDescription.setLocation.
	 */
	private IPath location;
	private boolean linkFiles;
	/**
	 * Starts empty so getFiles never returns null before ProjectChooseConfigsPage stores its
	 * checked list.
	 */
	private List<String> files = new ArrayList<String>();

	@Override
	public String getKitId() {
		return kitId;
	}

	public void setKitId(String kitId) {
		this.kitId = kitId;
	}

	@Override
	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	@Override
	public String getSdkId() {
		return sdkId;
	}

	public void setSdkId(String sdkId) {
		this.sdkId = sdkId;
	}

	@Override
	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * @return the folder of the new project, or null for the default one in the workspace
	 */
	public IPath getLocation() {
		return location;
	}

	public void setLocation(IPath location) {
		this.location = location;
	}

	/**
	 * @return true to link the template's files into the project, false to copy them
	 */
	public boolean isLinkFiles() {
		return linkFiles;
	}

	public void setLinkFiles(boolean linkFiles) {
		this.linkFiles = linkFiles;
	}

	/**
	 * @return the paths, relative to the template's folder, of the files the project gets
	 */
	public List<String> getFiles() {
		return files;
	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes to that list show through
	 * getFiles.
	 */
	public void setFiles(List<String> files) {
		this.files = files;
	}
}
