/*
 * Read access to a loaded template: its id, its name and its typed properties.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

/**
 * A project template loaded from its descriptor.
 */
public interface ITemplate {

	String getId();

	String getName();

	/**
	 * @return the typed value of the template's property, e.g. a project file URI, or null
	 */
	Object getProperty(String key);

}
