package com.pelnelio.studio.internal.api.installer.core;

import java.util.Map;

/**
 * Extend BasePackageInstallationWorkListener to override just one of these callbacks.
 */
public interface IPackageInstallationWorkListener {
	/**
	 * Old state based on removals minus new state based on additions. non-zero values are changes. Magnitude is totally irrelevant.
	 * @param work the installation work whose selections changed
	 * @param map the work states
	 */
	public void changedSelections(IPackageInstallationWork work, Map<? extends IPackageDescriptor, PackageWorkState> map);
	
	/**
	 * Gets the configuration both before and after the change.
	 */
	public void changedConfiguration(IPackageInstallationWork work, IPackageConfiguration old, IPackageConfiguration conf);
}
