package com.pelnelio.ide.internal.api.project.core;

import org.eclipse.core.resources.IProject;

/**
 * What a template's processes work on while a project is made from it.
 */
public interface ITemplateContext {

	/**
	 * @return the project being made
	 */
	IProject getProject();

}
