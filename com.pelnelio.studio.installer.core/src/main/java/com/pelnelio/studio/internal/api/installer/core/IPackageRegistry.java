package com.pelnelio.studio.internal.api.installer.core;

import com.pelnelio.ide.internal.api.core.manager.IDatabaseBackedRegistry;
import com.pelnelio.studio.internal.installer.core.PackageRegistry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;

public interface IPackageRegistry extends IDatabaseBackedRegistry<IPackageDescriptor> {
	
	/**
	 * Built once when the interface is initialized; every caller shares this single registry.
	 */
	public final static IPackageRegistry INSTANCE = PackageRegistry.create();
	
	public ICategoryDescriptor[] getAllCategoryDescriptors();
	public void registerCategoryDescriptor(ICategoryDescriptor desc);
	public ICategoryDescriptor findCategoryDescriptor(String id);
	
	/**
	 * This overload takes a provisioning agent supplied by the caller.
	 */
	public IPackageInstallationState createPackageInstallationState(IProvisioningAgent agent, IProgressMonitor monitor);

	/**
	 * Create IInstallationState, obtained from the CoreManager. 
	 * This creates preliminary state without performing the expensive
	 * queries that detect the actual bits.
	 * 
	 * @param monitor obligatory progress monitor to keep API clean
	 * @return the initial preparsed IInstallationState. Should keep the core manager for later use.
	 */
	public IPackageInstallationState createPackageInstallationState(IProgressMonitor monitor) throws CoreException;
	
	public IPackageInstallationWork createPackageInstallationWork(IPackageInstallationState installState);

	/**
	 * Categories of interest for one assist profile ID.
	 */
	public String[] getInterestedCategories(String assistProfileId);
	
	public void ensureFeaturePackages(IProgressMonitor monitor);
	
	public IFeaturePackageDescriptor[] getAllFeatureDescriptors();
	
	/**
	 * registerFeatureFromIU and ensureFeatureFromIU take the same agent and IU ID.
	 */
	public IFeaturePackageDescriptor registerFeatureFromIU(IProvisioningAgent agent, String iuid);
	
	public IFeaturePackageDescriptor ensureFeatureFromIU(IProvisioningAgent agent, String iuid);
}
