/*
 * Acts as the catalog source that discovered categories and items point to; it identifies itself
 * by the package registry instance and resolves resource names as URLs.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.equinox.internal.p2.discovery.AbstractCatalogSource;
import org.eclipse.equinox.internal.p2.discovery.Policy;

public class PackageDiscoverySource extends AbstractCatalogSource {

	public PackageDiscoverySource() {
		this.setPolicy(new Policy(true));
	}

	@Override
	public Object getId() {
		return IPackageRegistry.INSTANCE;
	}

	@Override
	public URL getResource(String resourceName) {
		try {
			if (resourceName.startsWith("jar:")) {
				// For example, jar:file:/a.jar!/i.png becomes archive:file:/a.jar!/i.png; a name
				// that still cannot be parsed yields null.
				resourceName = "archive:" + resourceName.substring("jar:".length());
			}
			return new URL(resourceName);
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
