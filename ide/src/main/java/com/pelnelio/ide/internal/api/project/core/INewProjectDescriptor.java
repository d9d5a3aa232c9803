package com.pelnelio.ide.internal.api.project.core;

/**
 * What a new project is made for: its kit, part and SDK.
 */
public interface INewProjectDescriptor {

	/**
	 * @return the id of the kit, or null
	 */
	String getKitId();

	/**
	 * @return the id of the part, or null
	 */
	String getPartId();

	/**
	 * @return the id of the SDK, or null
	 */
	String getSdkId();

	/**
	 * @return the id of the template the project is made from, or null
	 */
	String getTemplateId();

}
