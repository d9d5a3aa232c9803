/*
 * Answers each configuration request with a new IDEPackageConfiguration holding the given state
 * and package; the registry info is not passed on.
 */
package com.pelnelio.studio.internal.api.launcher.ide;

import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationState;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;
import com.pelnelio.studio.internal.api.installer.core.config.BasePackageConfigurationProvider;

public class IDEPackageConfigurationProvider extends BasePackageConfigurationProvider {

	@Override
	public IPackageConfiguration getConfiguration(IPackageInstallationState state, InstallRegistryInfo registryInfo, IPackageDescriptor pkg) {
		// Passing this lets the configuration's copy methods build copies tied to the same
		// provider.
		return new IDEPackageConfiguration(state, this, pkg);
	}

}
