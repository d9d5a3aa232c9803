package com.pelnelio.studio.internal.api.installer.core;

import org.eclipse.core.runtime.IPath;

/**
 * Product Descriptor is a special-purpose sub-descriptor.
 */
public interface IProductDescriptor extends IPackageDescriptor {
	/**
	 * Products are only valid in the context of a Package Descriptor. And a
	 * Product Descriptor can be seen to be a sub-descriptor. After all,
	 * most packages are for a single IDE support. A product represents
	 * support for a single IDE on Windows.
	 * 
	 * Product descriptor itself is a subset of Package descriptor. And this
	 * method provides the most accurate reference back to the solid IDE profile.
	 */
	public String getProductProfileId();
	
	/**
	 * If present, will indicate a valid launcher around the product.
	 * Only works with IDE factories implementing the 'products', if you've ever
	 * heard of that.
	 */
	public String getLauncherName();
	
	/**
	 * Path relative to the installation; getLauncherPath returns the complete launcher path.
	 */
	public IPath getInstallationRelativePath();
	
	/**
	 * Get the complete path to the launcher for this product, if the IDE has a concept
	 * of launchers.
	 * Launchers are most IDEs. Products are less IDEs.
	 */
	public IPath getLauncherPath(boolean preferConsole);
}
