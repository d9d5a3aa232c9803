package com.pelnelio.studio.internal.api.installer.core;

import com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo;

import java.util.Map;

import org.eclipse.equinox.p2.core.IProvisioningAgent;

public interface IPackageInstallationState {

	public IProvisioningAgent getProvisioningAgent();
	
	public PackageInstallState getInstallState(IPackageDescriptor desc);
	
	/**
	 * Return a fresh new configuration. It should probably be a cached copy.
	 * Reuse it in your code where you need it. It will be checked to first being
	 * up to date.
	 */
	public IPackageConfiguration createConfiguration(IPackageDescriptor desc) throws Exception;

	/**
	 * Unlike createConfiguration, this declares no checked exception.
	 */
	public IPackageConfiguration getConfiguration(IPackageDescriptor desc);
	
	/**
	 * Makes sure the given feature package is present in this state.
	 */
	public void ensureFeaturePackage(IFeaturePackageDescriptor fpd);
	
	public IInstallationProfileInfo getProfileInfo(String id);
	
	public Map<String, IInstallationProfileInfo> getProfileMap();
}
