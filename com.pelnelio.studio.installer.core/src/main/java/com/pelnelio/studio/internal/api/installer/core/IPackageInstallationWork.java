package com.pelnelio.studio.internal.api.installer.core;

import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.installer.core.config.OptionalSoftwareHandler;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.equinox.p2.core.IProvisioningAgent;

/**
 * Representation for tracking work to be performed by a software package installation session. Such work would usually
 * include work related to a set of package descriptors to be installed, another set of package descriptors to be marked
 * for removal, and another set of package descriptors expected to be configured via automated configuration
 * providers.
 * <p>
 * This environment is not strictly UI, complex UI panels usually implement this interface and pass it into installer
 * integrations for processing. Complex installation work can also be marked for deferred execution at a later session.
 * Initial applications for this will be phased-method of running large installations in batches. For instance, all part
 * support may be a much bigger task than all other tooling. Breaking up jobs can allow for leaner start of the IDE.
 */
public interface IPackageInstallationWork {

    public InstallRegistryInfo getRegistryInfo();

    public IProvisioningAgent getProvisioningAgent();
    
    public IPackageInstallationState getCurrentState();
    
    public PackageUpdatesInfo getPackageUpdatesInfo();
    
    public void setPackageUpdatesInfo(PackageUpdatesInfo updatesInfo);
    
    /**
     * True when the work holds changes.
     */
    public boolean isDirty();
    
    /**
     * clear empties the selections; setDefaults applies the default selections instead.
     */
    public void clear();
    
    public void setDefaults();
   
    public IPackageDescriptor[] getAllToInstall();

    public IPackageDescriptor[] getAllToRemove();

    public IPackageDescriptor[] getAllToConfigure();

    /**
     * Install and configure sets together, for callers that treat both alike.
     */
    public IPackageDescriptor[] getAllToInstallOrConfigure();
    
    /**
     * Work state of a single descriptor; getWorkStates returns the whole map.
     */
    public PackageWorkState getWorkState(IPackageDescriptor descriptor);
    
    public Map<? extends IPackageDescriptor, PackageWorkState> getWorkStates();
    
    /**
     * setWorkStates and updateWorkStates both take a map whose keys may be any descriptor subtype.
     */
    public void setWorkStates(Map<? extends IPackageDescriptor, PackageWorkState> states);
    
    public void updateWorkStates(Map<? extends IPackageDescriptor, PackageWorkState> states);
    
    public IPackageConfiguration getConfiguration(IPackageDescriptor descriptor);

    /**
     * Parts come from three views: all relevant parts, the current selection's relevant parts, and
     * the broader full set.
     */
    public IPackageDescriptor[] getPartProvidingPackages();

    public Set<IPartDescriptor> getRelevantParts();

    public Set<IPartDescriptor> getAllRelevantParts();

    public String[] getRelevantProfileIds();

    public IInstallationProfileInfo[] getAffectedProfiles();

    public IPackageDescriptor[] getAllToolPackages();
    
    public OptionalSoftwareHandler getOptionalSoftwareHandler();
    
    /**
     * Hands the collected work to the given core installer.
     */
    public void applyTo(CoreInstaller inst);
    
    public void addListener(IPackageInstallationWorkListener listener);
    
    public void removeListener(IPackageInstallationWorkListener listener);

    /**
     * Takes the selection map from before the change, so listeners can compare it with the new
     * state.
     */
    public void fireChangedSelections(Map<? extends IPackageDescriptor, PackageWorkState> old);
    
    public void fireChangedConfiguration(IPackageConfiguration old, IPackageConfiguration conf);

    /**
     * Time of the last listener notification, as a long.
     */
    public long getListenerFiredTime();
    
    /**
     * Overrides the categories of interest for this work; IPackageRegistry.getInterestedCategories
     * gives them per profile.
     */
    public void setInterestedCategoriesOverride(List<String> categories);
    
	public List<String> getInterestedCategoriesOverride();
	
    public IPackageDescriptor[] getFirstTimePackages();

    public Set<IPartDescriptor> getCurrentRelevantParts();

    public IPackageDescriptor[] getCurrentToolPackages();

    public IPackageDescriptor[] getCurrentRelevantPackages();
}
