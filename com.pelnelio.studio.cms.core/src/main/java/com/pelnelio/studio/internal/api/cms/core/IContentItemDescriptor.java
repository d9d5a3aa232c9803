package com.pelnelio.studio.internal.api.cms.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.variables.core.IVariableLookup;
import com.pelnelio.studio.internal.api.cms.core.category.ICategoryDescriptor;
import com.pelnelio.studio.internal.api.cms.core.model.ContentType;
import com.pelnelio.studio.internal.api.cms.core.model.MContentItem;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

/**
 * Read view of a content item that can also act as a category.
 */
abstract public interface IContentItemDescriptor extends IDescriptor, ICategoryDescriptor {
	
	/**
	 * Returns the absolute path to the associated folder.
	 * @return the path or null
	 */
	IPath getOpenedFolder();
	
	/**
	 * Returns the absolute path to the associated file.
	 * @return the path or null
	 */
	IPath getOpenedResource();
	
	/**
	 * Returns the content type for this descriptor.
	 * @return The type
	 */	
	ContentType getContentType();
	
	/**
	 * Returns true if this descriptor is a User's Guide type document.
	 * @return true if the descriptor should be treated as a User's Guide
	 */
	boolean isUserGuide();
	
	
	/**
	 * Reads the "partCompatibility" property.
	 */
	List<String> getPartCompatibility();
	
	/**
	 * Reads the "kitCompatibility" property.
	 */
	List<String> getKitCompatibility();
	
	MContentItem getModel();
	
	/**
	 * Adds the given variables to this item's lookup, then re-resolves only paths not already
	 * stored. A null map only re-resolves.
	 */
	void updateVariables(Map<String, Object> variables);
	
	IVariableLookup getVariableLookup();

}
