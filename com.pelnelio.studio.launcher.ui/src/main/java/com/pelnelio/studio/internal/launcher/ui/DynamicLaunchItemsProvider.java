/*
 * Builds launch items from installed package descriptors. When running as a platform PDE launch it
 * returns an empty list. Otherwise each descriptor with a non-empty launchItemCategory property
 * becomes a PackageLaunchItem, kept only when its image URL resolves to an existing file.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;
import com.pelnelio.studio.internal.api.launcher.ILaunchItemsProvider;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DynamicLaunchItemsProvider implements ILaunchItemsProvider {

	public DynamicLaunchItemsProvider() {
	}

	@Override
	public List<ILaunchItem> getLaunchItems(ILaunchContext context) {
		if (DevModeUtils.isPlatformPDELaunch()) {
			return Collections.emptyList();
		}
		List<ILaunchItem> ret = new ArrayList<ILaunchItem>();
						
		// collect launch items for packages that declare a launch item category and have an existing image
		IPackageDescriptor[] allPackageDescriptors = IPackageRegistry.INSTANCE.getAllDescriptors();
		for (IPackageDescriptor descriptor : allPackageDescriptors) {
			// The cast assumes the property, when present, is a String.
			String launchItemCategory = (String) descriptor.getProperty("launchItemCategory");

			if (launchItemCategory == null || launchItemCategory.isEmpty()) {
				// not a package of launch items
				continue;
			}
			
			PackageLaunchItem packageLaunchItem = new PackageLaunchItem(descriptor);
			URL imageURL = packageLaunchItem.getImageURL();
			try {
				// Converts the URL to a URI and then to a local path. A failure for one package is
				// logged and that package is skipped, while the loop continues with the rest.
				if (imageURL != null && URIUtils.resolveURIToPath(imageURL.toURI()).toFile().exists()) {
					ret.add(packageLaunchItem);
				}
			} catch (Exception e) {
				Activator.reporter.logError("Could not get image URL",  e);
			}
		}
		
		return ret;
	}
	
}
