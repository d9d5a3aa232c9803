/*
 * Supplies the configuration wizard for part-and-kit packages by wrapping the configuration and
 * the registry in a PartKitConfigurationWizard.
 */
package com.pelnelio.studio.internal.api.installer.ui.config;

import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;
import com.pelnelio.studio.internal.api.installer.core.config.PartKitPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.ui.IPackageConfigurationUIProvider;

import org.eclipse.jface.wizard.IWizard;

public class PartKitConfigurationUIProvider implements IPackageConfigurationUIProvider {

	@Override
	public IWizard createWizard(IPackageConfiguration config, InstallRegistryInfo regInfo) {
		// Any configuration that is not a PartKitPackageConfiguration throws ClassCastException
		// here.
		return new PartKitConfigurationWizard((PartKitPackageConfiguration) config, regInfo);
	}
}
