package com.pelnelio.studio.internal.api.installer.core;

import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerListener;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A configuration in the context of IDE Installer can be either 
 * a high-level descriptor for the overall package, or a child-descriptor.
 * A child descriptor usually maps to an optional feature in some package.
 * 
 * Some Descriptor configurations are more complex, as they can model a potentially
 * complex graph of parts. Such configurations will implement a more specialized
 * subinterface of {@link IPackageConfiguration}.
 * 
 * Configuration defaults are rule-based, and for stringent installation control, configuration
 * instances can be persisted and then re-loaded for programmatic installation.
 */
@ScriptReferenced
public interface IPackageConfiguration {
	/**
	 * Descriptor, installation state and provider are the inputs
	 * IPackageConfigurationProvider.getConfiguration is given, together with registry info.
	 */
	public IPackageDescriptor getPackageDescriptor();
	
	public IPackageInstallationState getInstallationState();
	
	public IPackageConfigurationProvider getConfigurationProvider();
	
	public void setDefaults();
	
	public boolean isCustomized();
	
	public IPackageConfiguration copy();
	
	/**
	 * Same as copy(), but it is also handed an InstallRegistryInfo.
	 */
	public IPackageConfiguration copy(InstallRegistryInfo reginfo);
	
	public ICoreInstallerListener getInstallerListener();
	
	/**
	 * Adds this configuration's changes to the given work for the given core installer.
	 */
	public void queueChangesTo(IPackageInstallationWork work, CoreInstaller installer);
	
	public PackageInstallState fetchInstallState(IProgressMonitor monitor);
	
}
