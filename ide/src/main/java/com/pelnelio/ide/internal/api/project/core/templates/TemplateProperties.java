/*
 * Names template properties: the scope they live in and, for each supported IDE, the property key
 * that holds the template's project file URI.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

/**
 * Properties of project templates.
 */
public class TemplateProperties {

	/**
	 * Scope of the properties of template descriptors and templates.
	 */
	public static final String PROPERTY_SCOPE = "projectModelTemplate"; //$NON-NLS-1$

	private TemplateProperties() {
	}

	/**
	 * The IDEs a template can give a project for, by IDE id; a template has the URI of its project
	 * file for an IDE in the property {@link #PROPERTY_PROJECT_FILE_URI}, e.g. "keilProjectFileURI".
	 */
	public enum SupportedIDEs {
		SIMPLICITY("simplicity"), //$NON-NLS-1$
		KEIL("keil"), //$NON-NLS-1$
		IAR("iar"); //$NON-NLS-1$

		public final String PROPERTY_PROJECT_FILE_URI;

		private final String ideId;

		private SupportedIDEs(String ideId) {
			this.ideId = ideId;
			// The key is the IDE id followed by ProjectFileURI, e.g. an id x gives
			// xProjectFileURI.
			this.PROPERTY_PROJECT_FILE_URI = ideId + "ProjectFileURI"; //$NON-NLS-1$
		}

		/**
		 * @return the IDE with that id, or null
		 */
		public static SupportedIDEs getFromProperty(String ideId) {
			// Matching is exact and case-sensitive. A null id matches nothing and returns null
			// rather than throwing, because equals is called on each constant's own id.
			for (SupportedIDEs ide : values()) {
				if (ide.ideId.equals(ideId)) {
					return ide;
				}
			}
			return null;
		}
	}

}
