package com.pelnelio.studio.internal.cms.core;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.manager.BaseExtensionBackedRegistry;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.studio.internal.api.cms.core.ContentItemDescriptor;
import com.pelnelio.studio.internal.api.cms.core.ContentManagementUtils;
import com.pelnelio.studio.internal.api.cms.core.IContentItemDescriptor;
import com.pelnelio.studio.internal.api.cms.core.model.ContentType;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Extension-backed registry of content item descriptors for a single ContentType. The manager
 * creates one instance per managed type.
 */
public class ContentItemsRegistry extends BaseExtensionBackedRegistry<IContentItemDescriptor> {

	private static final class DomainFilter implements ITypedFilter<IConfigurationElement> {
		private ContentType type;

		public DomainFilter(ContentType type) {
			this.type = type;
		}
		
		@Override
		public boolean accept(IConfigurationElement cfgElement) {
			String domainAttribute = cfgElement.getAttribute("contentType");
			return domainAttribute.equals(type.toString());
		}
		
	}

	/*
	 * Name of field holding full path of stored XML or PDF file
	 */
	public static final String STORED_FULL_FILE_PATH = "storedFullFilePath";
	
	/*
	 * Name of field holding full path of containing folder
	 */
	public static final String STORED_FULL_FOLDER_PATH = "storedFullFolderPath";
	
	/*
	 * Name of field holding a resolved resource URI, e.g. a URL to a web site
	 */
	public static final String STORED_ERESOURCE_URI = "storedEResourceURI";
	
	/* key for flag which will be set on detected descriptors */
	private static final String CORE_DETECTED = "core.detected";
	
	public static final String [] extendedPrefs = new String [] { 
		STORED_FULL_FILE_PATH,  
		STORED_FULL_FOLDER_PATH, 
		STORED_ERESOURCE_URI,
		CORE_DETECTED
	};

	private static final String EXTENSION = "contentItemsSupport";

	public ContentItemsRegistry(ContentType domain) {
		// The configuration, including the bundle ID, is built when the registry is constructed.
		super(createFactory(domain).createExtensionBackedRegistryConfig());

		// Load any previously detected items from a cache
		loadPrefs(null);
	}
	
	/**
	 * The preference scope is "contentManagement." followed by the type's name, so types do not
	 * share stored state. Transient and detected descriptors are not persisted.
	 */
	static RegistryConfigFactory<IContentItemDescriptor> createFactory(ContentType domain) {
		// we create our configuration from the top
		return RegistryConfigFactory
				.forDescriptor(IContentItemDescriptor.class, ContentItemDescriptor.class)  // the public descriptor interface and our implementation of it
				.forBundle(Activator.ID) // my bundle
				.withPreferenceScope(
						"contentManagement." + domain.toString() // my bundle + my specific categ of content
				)
				.withDescriptorsPersistence(ContentManagementUtils.getDescriptorsPersistence())
				.persistTransientDescriptors(false)
				.persistDetectedDescriptors(false)
				.withExtensionName(EXTENSION) // after bundle, scope and preferences, this is the natural step
				.withDetector("contentItemsDetector", "Detecting content items...")
				.withConfigurationElementFilter(new DomainFilter(domain));
	}
	
	
	@Override
	protected boolean verifyDescriptor(IContentItemDescriptor descr) {
		// A descriptor passes only if the base checks pass and both its opened resource and its
		// opened folder still exist on disk.
		if (!super.verifyDescriptor(descr)) {
			return false;
		}

		if (!descr.getOpenedResource().toFile().exists()) {
			return false;
		}
		
		if (!descr.getOpenedFolder().toFile().exists()) {
			return false;
		}
		
		return true;
	}

}
