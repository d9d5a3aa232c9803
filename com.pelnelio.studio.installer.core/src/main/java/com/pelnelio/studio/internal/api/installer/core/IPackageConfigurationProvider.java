package com.pelnelio.studio.internal.api.installer.core;

import com.pelnelio.ide.core.ITypedAdaptable;
import com.pelnelio.ide.core.ScriptReferenced;

/**
 * Provider of complex {@link IPackageConfiguration} instances for various package descriptors.
 * 
 * This model is usually very tightly coupled to the core installer service.
 */
@ScriptReferenced
public interface IPackageConfigurationProvider extends ITypedAdaptable {
	/**
	 * Create or adapt a configuration to work with the current session and registry info.
	 * The installation manager must be ready to apply this configuration at all times.
	 */
	public IPackageConfiguration getConfiguration(IPackageInstallationState installState, InstallRegistryInfo registryInfo, IPackageDescriptor descriptor);

}
