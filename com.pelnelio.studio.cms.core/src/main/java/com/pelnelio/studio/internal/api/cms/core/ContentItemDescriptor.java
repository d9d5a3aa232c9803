/*
 * Wraps an MContentItem model as a descriptor and turns its stored opened-file and opened-folder
 * strings into absolute paths. The constructor fills a variable lookup with the common variables
 * and then calls loadPaths. loadPaths uses resolveOpenedPath to substitute variables and to anchor
 * relative values at getContentRoot. That root comes from the model's content root and the
 * "storedEResourceURI" of the file the model was loaded from. Resolved paths are cached in the
 * model properties, so later loads reuse them instead of resolving again.
 */
package com.pelnelio.studio.internal.api.cms.core;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.variables.core.BaseStockVariableProvider;
import com.pelnelio.ide.internal.api.variables.core.CoreOperatorHandler;
import com.pelnelio.ide.internal.api.variables.core.IVariableLookup;
import com.pelnelio.ide.internal.api.variables.core.MapVariableLookup;
import com.pelnelio.ide.internal.api.variables.core.NullVariableLookup;
import com.pelnelio.ide.internal.api.variables.core.VariableSubstitutionEngine;
import com.pelnelio.studio.internal.api.cms.core.category.BaseCategory;
import com.pelnelio.studio.internal.api.cms.core.category.ICategoryDescriptor;
import com.pelnelio.studio.internal.api.cms.core.model.CMSModelFactory;
import com.pelnelio.studio.internal.api.cms.core.model.ContentType;
import com.pelnelio.studio.internal.api.cms.core.model.MContentItem;
import com.pelnelio.studio.internal.cms.core.Activator;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.URIUtil;

public class ContentItemDescriptor extends BaseCategory implements IWriteableContentItemDescriptor {

	protected IPath filePath;
	protected IPath folderPath;
	protected URI contentRootURI;

	protected IVariableLookup lookup;
	/**
	 * Set to allow recursion and to use the core operator handler in the constructor, before any
	 * string is resolved.
	 */
	private VariableSubstitutionEngine substEngine = new VariableSubstitutionEngine('(');

	public ContentItemDescriptor() {
		this(CMSModelFactory.eINSTANCE.createMContentItem(), null);
	}

	public ContentItemDescriptor(MDescriptor desc) {
		this(desc, null);
	}

	public ContentItemDescriptor(ICategoryDescriptor parentCategory) {
		this(CMSModelFactory.eINSTANCE.createMContentItem(), parentCategory);
	}

	public ContentItemDescriptor(MDescriptor desc, ICategoryDescriptor parentCategory) {
		// formatDesc runs inside the super call because nothing may run before it. This is why
		// that method is static.
		super(formatDesc(desc));
		if (parentCategory != null) {
			setParentCategory(parentCategory);
		}
		// The substitution engine and the lookup must be ready before loadPaths, because path
		// resolution substitutes variables through them.
		substEngine.allowRecursion(true);
		substEngine.setOperatorHandler(CoreOperatorHandler.INSTANCE);
		lookup = new MapVariableLookup();
		BaseStockVariableProvider.INSTANCE.setCommonVariables(((MapVariableLookup)lookup).getNamesToValues());
		loadPaths();
	}


	/**
	 * A cached property always wins. An opened string is resolved only when no cached entry
	 * exists, and its result is then written back as the cache. So while "storedFullFilePath" is
	 * present, later changes to the opened resource or to the variables leave filePath as it is.
	 * When neither value exists, the field keeps its previous value, which is null for a new
	 * descriptor.
	 */
	protected void loadPaths() {
		String cachedFile = getModel().getProperties().get("storedFullFilePath");
		String cachedFolder = getModel().getProperties().get("storedFullFolderPath");
		String openedFile = getModel().getOpenedResource();
		String openedFolder = getModel().getOpenedFolder();
		if (cachedFile == null && openedFile != null) {
			filePath = resolveOpenedPath(openedFile);
			getModel().getProperties().put("storedFullFilePath", filePath.toString());
		} else if (cachedFile != null) {
			filePath = new Path(cachedFile);
		}
		if (cachedFolder == null && openedFolder != null) {
			// The trailing separator marks the value as a folder, both in the field and in the
			// stored string.
			folderPath = resolveOpenedPath(openedFolder).addTrailingSeparator();
			getModel().getProperties().put("storedFullFolderPath", folderPath.toString());
		} else if (cachedFolder != null) {
			folderPath = new Path(cachedFolder);
		}
	}

	/**
	 * The path is resolved by substituting variables and parsing the result as a URI. A relative
	 * URI is appended to the content root and converted to a file path. For example,
	 * "docs/guide.pdf" with content root "file:/work/items/" becomes
	 * "file:/work/items/docs/guide.pdf". A syntax error becomes an IllegalArgumentException, which
	 * the descriptor import catches to skip the item. An IOException is only logged, and the plain
	 * Path of the substituted string is returned.
	 */
	protected IPath resolveOpenedPath(String path) {
		IPath retPath;
		if (path == null) {
			return null;
		}
		String fixedPathStr = resolveString(path);
		retPath = new Path(fixedPathStr);
		URI resURI;
		try {
			if (fixedPathStr.contains("%")) {
				resURI = URI.create(fixedPathStr); // path containing an escape (e.g. "%20") is taken as already escaped
			} else {
				resURI = URIUtil.fromString(fixedPathStr);
			}
		} catch (URISyntaxException e1) {
			throw new IllegalArgumentException("Failed to create path URI", e1);
		}
		try {
			if (!resURI.isAbsolute()) {
				URI contentRoot = getContentRoot();
				resURI = URIUtil.append(contentRoot, fixedPathStr);
			}
			retPath = URIUtils.resolveURIToPath(resURI);
		} catch (IOException e) {
			Activator.reporter.logException(e);
		}
		return retPath;
	}

	/**
	 * The first result is kept in contentRootURI, so later variable updates do not change it. An
	 * empty root becomes "./", and a trailing slash is forced so that appending treats it as a
	 * folder. For example, "media" becomes "media/". A relative root is then appended to the
	 * folder of the model's source file, found by dropping the file name from
	 * "storedEResourceURI". A root that is absolute, or that has no source URI, is used as is.
	 */
	protected URI getContentRoot() {
		if (contentRootURI != null) {
			return contentRootURI;
		}
		String contentRootStr = getModel().getContentRoot();
		if (TextUtils.isEmpty(contentRootStr)) {
			contentRootStr = "./";
		}
		contentRootStr = resolveString(contentRootStr);
		if (!contentRootStr.endsWith("/")) {
			contentRootStr += '/';
		}
		URI contentRoot = URI.create(contentRootStr);
		String eUri = getModel().getProperties().get("storedEResourceURI");
		if (eUri != null && !contentRoot.isAbsolute()) {
			IPath ePath = new Path(eUri);
			if (!ePath.hasTrailingSeparator()) {
				ePath = ePath.removeLastSegments(1);
			}
			URI modelRoot = (eUri != null && !eUri.isEmpty()) ? URI.create(ePath.toString()) : URI.create("./");
			contentRootURI = URIUtil.append(modelRoot, contentRootStr);
			return contentRootURI;
		}
		contentRootURI = contentRoot;
		return contentRootURI;
	}

	/**
	 * A null input returns null. With a NullVariableLookup the string is returned unchanged.
	 * Otherwise variables are substituted through the configured engine.
	 */
	protected String resolveString(String string) {
		if (string == null) {
			return null;
		}
		if (lookup instanceof NullVariableLookup) {
			return string;
		}
		return substEngine.substitute(string, lookup);
	}

	/**
	 * An MContentItem is reused as the same object, so edits through this descriptor change that
	 * model. Any other descriptor is copied field by field, and only its description, id, label,
	 * name and properties are carried over.
	 */
	private static MContentItem formatDesc(MDescriptor desc) {
		MContentItem content;
		if (desc instanceof MContentItem) {
			content = (MContentItem) desc;
		} else {
		content = CMSModelFactory.eINSTANCE.createMContentItem();
		content.setDescription(desc.getDescription());
		content.setId(desc.getId());
		content.setLabel(desc.getLabel());
		content.setName(desc.getName());
		content.getProperties().putAll(desc.getProperties());
		}
		return content;
	}


	@Override
	protected String getDefaultPropertyScope() {
		return ContentManagementProperties.PROPERTY_SCOPE;
	}


	@Override
	public MContentItem getModel() {
		return (MContentItem) mdesc;
	}

	@Override
	public IPath getOpenedFolder() {
		return folderPath;
	}

	@Override
	public IPath getOpenedResource() {
		return filePath;
	}

	@Override
	public IVariableLookup getVariableLookup() {
		return lookup;
	}
	
	@Override
	public ContentType getContentType() {
		return getModel().getContentType();
	}

	/**
	 * Only the model string changes here. getOpenedFolder still returns the earlier resolved path
	 * until loadPaths runs again, and it keeps returning it while "storedFullFolderPath" is
	 * present.
	 */
	@Override
	public void setOpenedFolder(IPath openedFolder) {
		getModel().setOpenedFolder(openedFolder.toString());
	}


	/**
	 * Like setOpenedFolder, this writes only the model string and leaves the resolved filePath
	 * unchanged.
	 */
	@Override
	public void setOpenedResource(IPath openedResource) {
		getModel().setOpenedResource(openedResource.toString());
	}

	@Override
	public void setContentType(ContentType contentType) {
		getModel().setContentType(contentType);
	}
	
	@Override
	public List<String> getPartCompatibility() {
		return (List<String>)(getProperty("partCompatibility"));
	}

	@Override
	public List<String> getKitCompatibility() {
		return (List<String>)(getProperty("kitCompatibility"));
	}

	@Override
	public void setKitCompatibility(String compatibility) {
		setProperty("kitCompatibility", compatibility);
	}
	
	@Override
	public void setPartCompatibility(String compatibility) {
		setProperty("partCompatibility", compatibility);
	}


	/**
	 * The id is mirrored into the model properties so the parent link is saved with the model.
	 * Passing null removes it.
	 */
	@Override
	public void setParentCategory(ICategoryDescriptor category) {
		parent = category;
		if (category == null) {
			getModel().getProperties().remove("parentCategoryId");
		} else {
			getModel().getProperties().put("parentCategoryId", category.getId());
		}
	}
	/**
	 * On the first read of a key whose property value is still the default, a raw string in the
	 * model map is moved into the property store and removed from the map. Later reads come from
	 * the property store only.
	 */
	@Override
	public Object getProperty(String key) {
		String mprop = mdesc.getProperties().get(key);
		if (!getPropertyAccess().isValueNonDefault(key) && mprop != null) {
			// Shift values from EMF map to true properties
			setProperty(key, mprop);
			mdesc.getProperties().remove(key);
		}
		return super.getProperty(key);
	}

	@Override
	public boolean isUserGuide() {
		// A descriptor is a user guide only when its extended content type equals the user-guide
		// constant. A missing value means false.
		Object subType = getProperty(ContentManagementProperties.EXTENDED_CONTENT_TYPE); 
		if  (subType != null && subType.equals(ContentManagementProperties.CONTENT_TYPE_USERS_GUIDE)) {
			return true;
		}
		return false;
		
	}

	/**
	 * New variables are merged into the map lookup, overwriting any with the same name, and the
	 * paths are then reloaded. The cached path properties and the content root are still used, so
	 * only paths not yet cached are affected.
	 */
	@Override
	public void updateVariables(Map<String, Object> variables) {
		if (variables != null) {
			((MapVariableLookup)lookup).getNamesToValues().putAll(variables);
		}
		loadPaths();
	}

}
