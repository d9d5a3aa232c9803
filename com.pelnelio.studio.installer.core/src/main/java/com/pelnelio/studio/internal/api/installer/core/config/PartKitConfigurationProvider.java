/*
 * Hands out part-and-kit package configurations, creating a PartKitPackageConfiguration on the
 * first request.
 */
package com.pelnelio.studio.internal.api.installer.core.config;

import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationState;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;

public class PartKitConfigurationProvider extends
		BasePackageConfigurationProvider {
	private IPackageConfiguration conf;

	public PartKitConfigurationProvider() {
	}

	/**
	 * Only the first call's state, registry info and descriptor reach the new configuration. Every
	 * later call returns that instance unchanged.
	 */
	@Override
	public IPackageConfiguration getConfiguration(
			IPackageInstallationState state, InstallRegistryInfo regInfo,
			IPackageDescriptor pkg) {
		if (conf == null)
			conf = new PartKitPackageConfiguration(
					state, regInfo, this, pkg);
		return conf;
	}
}
