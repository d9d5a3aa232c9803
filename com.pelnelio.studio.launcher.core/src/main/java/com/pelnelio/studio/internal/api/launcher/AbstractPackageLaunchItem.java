/*
 * Turns an installed package descriptor into a launcher tile. The label, tooltip, image, category
 * and priority are each read from the descriptor's properties by a fixed key and cast to the type
 * the interface expects. The descriptor is set once at construction and must be non-null.
 * Launching and new-content reporting are left to subclasses.
 */
package com.pelnelio.studio.internal.api.launcher;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;
import com.pelnelio.studio.internal.launcher.core.Activator;

import java.io.IOException;
import java.net.URI;
import java.net.URL;

import org.eclipse.core.runtime.IPath;

/**
 * Abstract base class for launch items described by an installed package.
 */
@SuppressWarnings("restriction")
public abstract class AbstractPackageLaunchItem implements ILaunchItem {
	protected IPackageDescriptor descriptor;
	
	public AbstractPackageLaunchItem(IPackageDescriptor descriptor) {
		// A package ID that the registry cannot find gives null here, so the ID constructor also
		// fails with IllegalArgumentException.
		if (descriptor == null)
			throw new IllegalArgumentException();
		this.descriptor = descriptor;
	}

	public AbstractPackageLaunchItem(String packageId) {
		this(IPackageRegistry.INSTANCE.findDescriptor(packageId));
	}

	@Override
	public String getText() {
		return (String)descriptor.getProperty("launchItemLabel");
	}
	
	@Override
	public String getToolTipText() {
		return (String)descriptor.getProperty("launchItemTooltip");
	}

	@Override
	public URL getImageURL() {
		// A failure to resolve the URI to a local file path is logged and returns null, which
		// matches the interface's no-image contract.
		URI uri = (URI)descriptor.getProperty("launchItemImage");
		try {
			IPath path = URIUtils.resolveURIToPath(uri);
			return path.toFile().toURI().toURL();
		} catch (IOException e) {
			Activator.reporter.logError("Could not get launcher image.", e);
			return null;
		}
	}
	
	@Override
	public ECategory getCategory() {
		// Any other value, including null or "DOCUMENTATION", gives a null category, and a
		// tools-only filter then drops the item.
		String category = (String)descriptor.getProperty("launchItemCategory");
		if ("TOOLS".equals(category))
			return ECategory.TOOLS;
		if ("SOFTWARE".equals(category))
			return ECategory.SOFTWARE;
		if ("RESOURCES".equals(category))
			return ECategory.RESOURCES;
		return null;
	}
	
	@Override
	public int getPriority() {
		// The property must hold an Integer, because it is unboxed directly.
		return (Integer)descriptor.getProperty("launchItemPriority");
	}
	
	
	public static URL getImageURLFromFeature(String featureId, IPath relativePath) {
		try {
			// The feature ID is looked up in the dev-mode project map, and the relative path is
			// appended to that location.
			IPath path = DevModeUtils.getProjectMap().get(featureId);
			path = path.append(relativePath);
			return path.toFile().toURI().toURL();
		} catch (IOException e) {
			Activator.reporter.logError("Couldn't find launcher image from feature and path", e);
			return null;
		}
	}
	
	@Override
	public String getId() {
		// The ID is the label, so tiles that share a label also share one launch-tracking group.
		return getText();
	}
}
