/*
 * Declares a single callback taking installation work, its previous work-state map and an
 * InstallWorkDelta.
 */
package com.pelnelio.studio.internal.api.installer.core;

import java.util.Map;

public interface IPackageInstallationWorkUpdater {

	public void updateDelta(IPackageInstallationWork work,
			Map<? extends IPackageDescriptor, PackageWorkState> oldUpdates,
			InstallWorkDelta delta);

}
