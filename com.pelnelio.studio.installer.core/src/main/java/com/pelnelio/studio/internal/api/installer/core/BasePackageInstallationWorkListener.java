/*
 * Implements both IPackageInstallationWorkListener callbacks as no-ops, so a subclass can override
 * just the selection or configuration change it handles.
 */
package com.pelnelio.studio.internal.api.installer.core;

import java.util.Map;

public class BasePackageInstallationWorkListener implements IPackageInstallationWorkListener {
	@Override
	public void changedSelections(IPackageInstallationWork work, Map<? extends IPackageDescriptor, PackageWorkState> map) {
	}
	
	@Override
	public void changedConfiguration(IPackageInstallationWork work, 
	                    IPackageConfiguration old, IPackageConfiguration conf) {
	}
}
