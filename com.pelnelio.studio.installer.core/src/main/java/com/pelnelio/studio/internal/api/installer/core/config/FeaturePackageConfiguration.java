/*
 * Configures feature packages, which have no settings of their own. Defaults do nothing, and each
 * copy is a new instance sharing the same state, provider and descriptor.
 */
package com.pelnelio.studio.internal.api.installer.core.config;

import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerListener;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfigurationProvider;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationState;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;

public class FeaturePackageConfiguration extends BasePackageConfiguration
		implements IPackageConfiguration {

	public FeaturePackageConfiguration(IPackageInstallationState state,
			IPackageConfigurationProvider provider, IPackageDescriptor pkg) {
		super(state, provider, pkg);
	}

	@Override
	public void setDefaults() {
	}

	@Override
	public IPackageConfiguration copy() {
		return new FeaturePackageConfiguration(state, confProvider, getPackageDescriptor());
	}

	@Override
	public IPackageConfiguration copy(InstallRegistryInfo regInfo) {
		return new FeaturePackageConfiguration(state, confProvider, getPackageDescriptor());
	}

	/**
	 * Returns null, meaning this configuration supplies no installer listener.
	 */
	@Override
	public ICoreInstallerListener getInstallerListener() {
		return null;
	}

}
