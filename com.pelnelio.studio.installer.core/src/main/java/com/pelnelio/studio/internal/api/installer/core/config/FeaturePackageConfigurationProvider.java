/*
 * Hands out feature package configurations, creating one on the first request and reusing it
 * afterwards.
 */
package com.pelnelio.studio.internal.api.installer.core.config;

import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationState;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;

public class FeaturePackageConfigurationProvider extends
		BasePackageConfigurationProvider {
	private FeaturePackageConfiguration config;

	public FeaturePackageConfigurationProvider() {
	}

	/**
	 * Only the first call's state and descriptor are used. Later calls return that same instance
	 * whatever they pass, and regInfo is never read.
	 */
	@Override
	public IPackageConfiguration getConfiguration(
			IPackageInstallationState state, InstallRegistryInfo regInfo,
			IPackageDescriptor pkg) {
		if (config == null)
			config = new FeaturePackageConfiguration(state, this,
					pkg);
		return config;
	}
}
