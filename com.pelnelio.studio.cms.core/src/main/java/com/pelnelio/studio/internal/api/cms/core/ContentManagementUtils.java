/*
 * Static helpers that move content items and categories between EMF XML resources and descriptor
 * objects. Content-item imports accept a container root or a single-item root. Each imported item
 * is stamped with "storedEResourceURI" so that ContentItemDescriptor can resolve relative paths
 * against the folder of its file. The file-based variants log I/O failures and return empty
 * results rather than throwing, while the stream variants pass on IOException.
 * getDescriptorsPersistence wraps the stream variants for the generic descriptor persistence.
 */
package com.pelnelio.studio.internal.api.cms.core;

import com.pelnelio.ide.internal.api.core.manager.IDescriptorsPersistence;
import com.pelnelio.ide.internal.api.core.manager.XercesXMLParserPool;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.studio.internal.api.cms.core.category.BaseCategory;
import com.pelnelio.studio.internal.api.cms.core.category.ICategoryDescriptor;
import com.pelnelio.studio.internal.api.cms.core.model.CMSModelFactory;
import com.pelnelio.studio.internal.api.cms.core.model.MCategories;
import com.pelnelio.studio.internal.api.cms.core.model.MCategory;
import com.pelnelio.studio.internal.api.cms.core.model.MContentItem;
import com.pelnelio.studio.internal.api.cms.core.model.MContentItems;
import com.pelnelio.studio.internal.api.cms.core.model.util.CMSModelResourceFactoryImpl;
import com.pelnelio.studio.internal.cms.core.Activator;
import com.pelnelio.studio.internal.cms.core.ContentItemsRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

public class ContentManagementUtils {
	/**
	 * Built once when the class loads and shared by every content-item load, so all of them use
	 * the same pooled Xerces parser. Category loads pass no options.
	 */
	static final Map<Object, Object> resourceLoadOptions = new HashMap<Object, Object>();
	static {
		resourceLoadOptions.put("USE_PARSER_POOL", new XercesXMLParserPool(true));
	}
	
	/**
	 * Create descriptors from the specified file
	 */
	public static List<IContentItemDescriptor> createDescriptorsFromFile(File itemFile) {
		// An item whose descriptor constructor throws IllegalArgumentException, for example from a
		// bad path URI, is logged and left out. A file that fails to load gives an empty list.
		List<IContentItemDescriptor> descs = new ArrayList<IContentItemDescriptor>();
		List<MContentItem> mItems = importContentItems(itemFile);
		for (MContentItem mItem : mItems) {
			try {
				ContentItemDescriptor desc = new ContentItemDescriptor(mItem);
				descs.add(desc);
			} catch (IllegalArgumentException e) {
				Activator.reporter.logError("Failed to create item descriptor for " + mItem.getName(), e);
			}
		}
		return descs;
	}

	
	/**
	 * Remove value properties (properties that derive from static descriptor
	 * data). Allows item to be used as a template in which to create a new
	 * item.
	 * 
	 * @param descs
	 *            one or more MContentItems to templatize
	 */
	public static void templatizeDescriptors(MContentItem... descs) {
		// The items are changed in place. Every key listed in the registry's extended preferences
		// is removed from each item's property map.
		for (MContentItem desc : descs) {
			for (String pref : ContentItemsRegistry.extendedPrefs) {
				desc.getProperties().removeKey(pref);
			}
		}
	}

	
	/**
	 * Create descriptors from the model and save them to a file.
	 * 
	 * @param shouldTemplatize
	 *            true if values are to be cleared from the objects (template environment)
	 */
	public static void exportContentItems(File itemFile, boolean shouldTemplatize, IContentItemDescriptor... items) {
		// Templatizing works on the live model returned by getModel. So exporting with
		// shouldTemplatize also strips those properties from the descriptors themselves.
		List<MContentItem> mItems = new ArrayList<MContentItem>();
		for (IContentItemDescriptor item : items) {
			MContentItem desc = item.getModel();
			if (shouldTemplatize) {
				templatizeDescriptors(desc);
			}
			mItems.add(desc);
		}
		exportContentItems(itemFile, mItems);
	}
	
	
	public static void exportContentItems(File itemFile, MContentItem... items) {
		exportContentItems(itemFile, Arrays.asList(items));
	}

	/**
	 * Save a model object to a stream
	 * @param stream the stream into which to write the XML data (note: this must be non-null)
	 */
	public static void exportContentItems(OutputStream stream, Collection<? extends MContentItem> descs, URI uri) throws IOException {
		// The items are wrapped in a new MContentItems container so that any number of them
		// serialize under one root. The uri can be null, as it is when called from the persistence
		// adapter.
		CMSModelResourceFactoryImpl factory = new CMSModelResourceFactoryImpl();
		Resource resource = factory.createResource(uri);
		MContentItems items = CMSModelFactory.eINSTANCE.createMContentItems();
		items.getContentItems().addAll(descs);
		resource.getContents().add(items);
		resource.save(stream, null);
	}
	
	/**
	 * Save a model object to a file
	 */
	public static void exportContentItems(File itemFile, List<MContentItem> descs) {
		// The stream is closed by try-with-resources, and FileOutputStream replaces any existing
		// file. A write failure is logged, not thrown.
		URI euri = URI.createURI(itemFile.toURI().toString());
		try (OutputStream stream = new FileOutputStream(itemFile)) {
			exportContentItems(stream, descs, euri);
		} catch (IOException e) {
			Activator.reporter.logError("Failed to write content item to " + euri, e);
		}
	}

	/**
	 * Load MContentItem objects from an InputStream
	 * @param stream the stream to read from
	 * @param uri the Resource URI to use for relative resolution
	 */
	@SuppressWarnings("resource")
    public static List<MContentItem> importContentItems(InputStream stream, URI uri) throws IOException {
		// Only the first root object of the resource is used. A container's items are copied into
		// a new ArrayList, while a single item gives a fixed-size list. Any other root type is
		// logged and gives an empty list.
		CMSModelResourceFactoryImpl factory = new CMSModelResourceFactoryImpl();
		Resource resource = factory.createResource(uri);
		resource.load(stream, resourceLoadOptions);
		EObject outputObj = resource.getContents().get(0);
		List<MContentItem> contentItems;
		if (outputObj instanceof MContentItems) {
			MContentItems items = (MContentItems) outputObj;
			contentItems = new ArrayList<MContentItem>(items.getContentItems());
		} else if (outputObj instanceof MContentItem) {
			MContentItem item = (MContentItem) outputObj;
			contentItems = Arrays.asList(item);
		} else {
			Activator.reporter.logError("Failed to load content item: Unknown object type: " + outputObj);
			return Collections.emptyList();
		}
		// Without a uri the items get no "storedEResourceURI". A relative content root then cannot
		// be anchored to a model folder.
		if (uri != null) {
		for (MContentItem item : contentItems) {
			item.getProperties().put("storedEResourceURI", uri.toString());
		}
		}
		return contentItems;
	}

	/**
	 * Load MContentItem objects from a file
	 */
	public static List<MContentItem> importContentItems(File inputFile) {
		URI euri = URI.createURI(inputFile.toURI().toString());
		// The file is opened through its URL and closed automatically. A read failure is logged
		// and gives an empty list.
		try (InputStream stream = inputFile.toURI().toURL().openStream()) {
			return importContentItems(stream, euri);
		} catch (IOException e) {
			Activator.reporter.logError("Failed to load content item " + inputFile.toString(), e);
			return Collections.emptyList();
		}
	}

	
	public static List<ICategoryDescriptor> createCategoriesFromFile(File categoryFile) {
		List<ICategoryDescriptor> descs = new ArrayList<ICategoryDescriptor>();
		List<MCategory> mcats = importCategories(categoryFile);
		for (MCategory mcat : mcats) {
			// Each category is wrapped as a plain BaseCategory, not as a content-item descriptor.
			descs.add(new BaseCategory(mcat));
		}
		return descs;
	}
	
	public static void exportCategories(File file, ICategoryDescriptor... categories) {
		MCategories container = CMSModelFactory.eINSTANCE.createMCategories();
		for (ICategoryDescriptor category : categories) {
			// Each category must be a BaseCategory, because its model is read through a cast.
			container.getCategories().add(((BaseCategory)(category)).getModel());
		}
		exportCategories(file, container);
	}

	public static void exportCategories(File file, MCategory... categories) {
		exportCategories(file, Arrays.asList(categories));
	}

	public static void exportCategories(File file, List<MCategory> categories) {
		MCategories container = CMSModelFactory.eINSTANCE.createMCategories();
		container.getCategories().addAll(categories);
		exportCategories(file, container);
	}

	/**
	 * The resource is created from the file URI and saved with default options. A failure is
	 * logged, not thrown.
	 */
	private static void exportCategories(File file, MCategories categories) {
		org.eclipse.emf.common.util.URI euri = URI.createURI(file.toURI().toString());
		CMSModelResourceFactoryImpl factory = new CMSModelResourceFactoryImpl();
		Resource resource = factory.createResource(euri);
		resource.getContents().add(categories);
		try {
			resource.save(null);
		} catch (IOException e) {
			Activator.reporter.logError("failed to write categories to " + euri, e);
		}
	}

	/**
	 * A container root returns the container's own category list, not a copy. A single category
	 * gives a fixed-size list, and a load failure gives an empty list. An unknown root type is
	 * logged and returns null.
	 */
	public static List<MCategory> importCategories(File inputFile) {
		org.eclipse.emf.common.util.URI euri = URI.createURI(inputFile.toURI().toString());
		CMSModelResourceFactoryImpl factory = new CMSModelResourceFactoryImpl();
		Resource resource = factory.createResource(euri);
		try {
			resource.load(null);
		} catch (IOException e) {
			Activator.reporter.logError("failed to load category " + inputFile.toString(), e);
			return Collections.emptyList();
		}
		EObject outputObj = resource.getContents().get(0);
		if (outputObj instanceof MCategories) {
			MCategories categories = (MCategories) outputObj;
			return categories.getCategories();
		} else if (outputObj instanceof MCategory) {
			MCategory category = (MCategory) outputObj;
			return Arrays.asList(category);
		} else {
			Activator.reporter.logError("Failed to load category: Unknown object type");
			return null;
		}
	}



	/**
	 * Both directions pass a null URI, so items read here carry no source-file location. On
	 * writing, every descriptor must be an MContentItem because of the cast.
	 */
	public static IDescriptorsPersistence getDescriptorsPersistence() {
		return new IDescriptorsPersistence() {
			@Override
			public void writeDescriptors(OutputStream stream,
					Collection<? extends MDescriptor> descs) throws IOException {
				exportContentItems(stream, (Collection<? extends MContentItem>) descs, null);
			}
			
			@Override
			public Collection<? extends MDescriptor> readDescriptors(
					InputStream stream) throws IOException {
				return importContentItems(stream, null);
			}
		};
	}

}
