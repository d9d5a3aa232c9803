/*
 * Adds setters to IContentItemDescriptor, together with IWriteableDescriptor. They cover the
 * opened folder and resource, the content type, kit and part compatibility, and the parent
 * category.
 */
package com.pelnelio.studio.internal.api.cms.core;

import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.studio.internal.api.cms.core.category.ICategoryDescriptor;
import com.pelnelio.studio.internal.api.cms.core.model.ContentType;

import org.eclipse.core.runtime.IPath;

public interface IWriteableContentItemDescriptor extends IContentItemDescriptor, IWriteableDescriptor {
	
	void setOpenedFolder(IPath openedFolder);
	void setOpenedResource(IPath openedResource);	
	void setContentType(ContentType type);
	void setKitCompatibility(String string);
	void setPartCompatibility(String string);
	void setParentCategory(ICategoryDescriptor category);
}
