/*
 * Declares one factory method that takes a package configuration and install registry information
 * and returns a JFace wizard for editing that configuration's details.
 */
package com.pelnelio.studio.internal.api.installer.ui;

import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;

import org.eclipse.jface.wizard.IWizard;

/**
 * Produces wizards for configuring package configuration details
 */
public interface IPackageConfigurationUIProvider {
    public IWizard createWizard(IPackageConfiguration packageConfig,
        InstallRegistryInfo installRegistry);
}
