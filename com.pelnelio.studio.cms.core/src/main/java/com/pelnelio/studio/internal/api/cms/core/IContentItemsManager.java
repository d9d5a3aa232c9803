/*
 * Interface for the content-items manager. It gets items and registries per content type,
 * initializes from an extension registry, and offers refresh and reset operations. INSTANCE is the
 * shared ContentItemsManager, and ManagedContentTypes lists five content types.
 */
package com.pelnelio.studio.internal.api.cms.core;

import com.pelnelio.ide.internal.api.core.extensions.ExtensionManagerRegistry;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.studio.internal.api.cms.core.model.ContentType;
import com.pelnelio.studio.internal.cms.core.ContentItemsManager;

public interface IContentItemsManager {
	
	public static final ContentType[] ManagedContentTypes = {ContentType.APP_NOTES, ContentType.KIT_DOCS, ContentType.PRESENTATIONS, ContentType.UNIVERSITY, ContentType.SOFTWARE_DOCS}; 
			
	/**
	 * Interface fields are implicitly static and final, so this single instance is created when
	 * the interface is initialized.
	 */
	static final IContentItemsManager INSTANCE = new ContentItemsManager();
	
	public IContentItemDescriptor[] getItems(ContentType type);
	

	public IRegistry<IContentItemDescriptor> getRegistry(ContentType type);
	

	public void initRegistry(ExtensionManagerRegistry registry);
	

	public void refresh();

	
	public void resetSync();
	
	
	public void reset();

	
}
