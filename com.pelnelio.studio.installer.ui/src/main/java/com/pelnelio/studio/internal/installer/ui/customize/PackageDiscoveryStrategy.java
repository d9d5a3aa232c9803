package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.studio.internal.api.installer.core.ICategoryDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IDecoratedDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.internal.p2.discovery.AbstractDiscoveryStrategy;
import org.eclipse.equinox.internal.p2.discovery.model.CatalogCategory;
import org.eclipse.equinox.internal.p2.discovery.model.CatalogItem;
import org.eclipse.equinox.internal.p2.discovery.model.Icon;
import org.eclipse.equinox.internal.p2.discovery.model.Overview;

/**
 * Builds one catalog item per package, in list order. Categories are created on first use and
 * shared by the items that follow.
 */
@SuppressWarnings("restriction")
public class PackageDiscoveryStrategy extends AbstractDiscoveryStrategy {
	private List<IPackageDescriptor> pkgs;
	private PackageUpdatesInfo updatesInfo;

	public PackageDiscoveryStrategy(List<IPackageDescriptor> pkgs, PackageUpdatesInfo updatesInfo) {
		this.pkgs = pkgs;
		this.updatesInfo = updatesInfo;
	}

	@Override
	public void performDiscovery(IProgressMonitor monitor) throws CoreException {

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		// IProgressMonitor.UNKNOWN reports an unknown amount of work.
		monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$

		PackageDiscoverySource source = new PackageDiscoverySource();

		Map<ICategoryDescriptor, CatalogCategory> catMap = new HashMap<>();
		// Replacements are the keys of the replaced-package map. Without updates info the set is
		// empty and no tags are added.
		Set<IPackageDescriptor> replacements = (updatesInfo != null)
				? updatesInfo.getReplacedPackageMap().keySet() : Collections.emptySet();
		// Process each package.
		for (IPackageDescriptor desc : pkgs) {

			ICategoryDescriptor cat = desc.getRegistry().findCategoryDescriptor(desc.getCategoryId());

			// Add category to catalog if not already added.
			CatalogCategory category = getCategory(source, catMap, cat);
			if (category == null)
				continue;

			// Create item.
			CatalogItem item = createItem(source, desc);
			item.setCategoryId(category.getId());
			// A package can carry both the NEW and the REPLACEMENT tag.
			if (updatesInfo != null) {
				if (updatesInfo.getNewPackages().contains(desc))
					item.addTag(SLSCatalogViewer.TAG_NEW);
				if (replacements.contains(desc))
					item.addTag(SLSCatalogViewer.TAG_REPLACEMENT);
			}

			// Add item to the set of catalog items.
			getItems().add(item);
		}

		monitor.done();
	}

	/**
	 * Returns one CatalogCategory per descriptor, keyed by descriptor equality, and adds it to the
	 * categories only once. cat must not be null, because it is dereferenced when the category is
	 * created.
	 */
	private CatalogCategory getCategory(PackageDiscoverySource source, Map<ICategoryDescriptor, CatalogCategory> catMap,
			ICategoryDescriptor cat) {
		CatalogCategory category = catMap.get(cat);
		if (category == null) {
			// Create the information cache of the category and configured
			// descriptor.
			category = new CatalogCategory();
			category.setSource(source);
			category.setData(cat);
			category.setDescription(cat.getDescription());
			category.setId(cat.getId());
			category.setName(cat.getLabel());
			URI iconURI = cat.getIconUri();
			if (iconURI != null) {
				Icon icon = new Icon();
				// The category icon is only set at the 64 size.
				icon.setImage64(iconURI.toString());
				category.setIcon(icon);
			}

			// Create category overview if configured and install it.
			Overview overview = createOverviewFromDescriptor(cat);
			if (overview != null) {
				overview.setCategory(category);
				category.setOverview(overview);
			}

			// Add the category to the catalog.
			catMap.put(cat, category);
			getCategories().add(category);
		}
		return category;
	}

	/**
	 * Creates a catalog item use the source of discovery and the information
	 * gathered in this discovery.
	 *
	 * @param source
	 *            the discovery source
	 * @param desc
	 *            the package descriptor used to gather the information
	 * @return the catalog item
	 */
	public static CatalogItem createItem(PackageDiscoverySource source, IPackageDescriptor desc) {
		CatalogItem item = new CatalogItem();
		item.setId(desc.getId());
		item.setData(desc);
		item.setSource(source);
		// Every item is marked available, whatever its install state.
		item.setAvailable(true);
		item.setDescription(desc.getDescription());
		item.setName(desc.getLabel());
		URI iconURI = desc.getIconUri();
		if (iconURI != null) {
			Icon icon = new Icon();
			String iconUriStr = iconURI.toString();
			// The 32 size is always set. Each size whose digits appear anywhere in the URI also
			// gets the same URI. For example, "icon_16.png" fills both 16 and 32.
			icon.setImage32(iconUriStr);
			if (iconUriStr.contains("16"))
				icon.setImage16(iconUriStr);
			if (iconUriStr.contains("32"))
				icon.setImage32(iconUriStr);
			if (iconUriStr.contains("64"))
				icon.setImage64(iconUriStr);
			if (iconUriStr.contains("128"))
				icon.setImage128(iconUriStr);
			item.setIcon(icon);
		}

		// Create connector overview if configured and install it.
		Overview overview = createOverviewFromDescriptor(desc);
		if (overview != null) {
			overview.setItem(item);
			item.setOverview(overview);
		}

		item.setProvider(desc.getProvider());
		item.setLicense(desc.getLicense());

		return item;
	}

	/**
	 * Returns an overview extracted from the target discovery descriptor. If
	 * the configuration doesn't provide any of the overview information
	 * <code>null</code> is returned.
	 */
	protected static Overview createOverviewFromDescriptor(IDecoratedDescriptor desc) {
		// The description is used as summary only when a link or screenshot was already found. A
		// descriptor with only a description therefore yields null.
		Overview overview = new Overview();
		boolean anything = false;

		URI moreInfoURI;
		// The "moreInfoUri" property must be a URI or null. Any other type fails the cast.
		moreInfoURI = (URI) desc.getProperty("moreInfoUri");
		if (moreInfoURI != null) {
			overview.setUrl(moreInfoURI.toString());
			anything = true;
		}

		URI screenshotURI = desc.getScreenshotUri();
		if (screenshotURI != null) {
			overview.setScreenshot(screenshotURI.toString());
			anything = true;
		}

		String summary;
		summary = desc.getSummary();
		if (anything && TextUtils.isEmpty(summary)) {
			summary = desc.getDescription();
		}
		if (!TextUtils.isEmpty(summary)) {
			overview.setSummary(summary);
			anything = true;
		}

		// If nothing was configured then return null.
		return (anything) ? overview : null;
	}

}
