/*
 * Records each package's installation state and configuration, and caches p2 profile information
 * by profile id. fetchStates loads the update sites and feature packages, caches the effective
 * profile, then builds a configuration and an install state for every non-hidden package;
 * ensureFeaturePackage does the same on demand for a single feature. With pretendCleanInstall,
 * profiles become NullInstallationProfileInfo, and every fetched package reads as NOT_INSTALLED
 * with default configuration values. Readers get NOT_INSTALLED for unknown packages, and the
 * setters overwrite recorded states directly.
 */
package com.pelnelio.studio.internal.installer.core;

import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo;
import com.pelnelio.ide.internal.api.installer.core.InstallationProfileInfo;
import com.pelnelio.ide.internal.api.installer.core.NullInstallationProfileInfo;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.installer.core.SLSP2UpdateSites;
import com.pelnelio.studio.internal.api.installer.core.IFeaturePackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfigurationProvider;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationState;
import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;
import com.pelnelio.studio.internal.api.installer.core.PackageInstallState;
import com.pelnelio.studio.internal.api.installer.core.config.BasePackageConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;

@SuppressWarnings("restriction")
public class PackageInstallationState implements IPackageInstallationState 
{
    /**
     * Packages never fetched or set are absent from this map and read as NOT_INSTALLED.
     */
    private Map<IPackageDescriptor, PackageInstallState> installed = new HashMap<>();
    /**
     * A key with a null value means a fetch was attempted but produced no configuration.
     */
    private Map<IPackageDescriptor, IPackageConfiguration> configurations = new HashMap<>();
    private IProvisioningAgent agent;
    /**
     * getProfileMap hands out this map itself, so callers see later additions.
     */
    private Map<String, IInstallationProfileInfo> profileMap = new HashMap<>();

    private boolean pretendCleanInstall;

    private InstallRegistryInfo regInfo;
    
    public PackageInstallationState(IProvisioningAgent agent, boolean pretendCleanInstall, InstallRegistryInfo regInfo)
    {
        // Both the agent and the registry info are required; a null for either fails with
        // IllegalArgumentException.
        if (agent == null || regInfo == null) {
            throw new IllegalArgumentException();
        }
        this.agent = agent;
        this.pretendCleanInstall = pretendCleanInstall;
        this.regInfo = regInfo;
    }
    
    public PackageInstallationState(IProvisioningAgent agent, InstallRegistryInfo regInfo)
    {
        this(agent, false, regInfo);
    }
    
    public void setCurrentProfile(@SuppressWarnings("synthetic-access") IProfile profile)
    {
        // Replaces any cached info under this profile id, since put overwrites.
        InstallationProfileInfo info = new InstallationProfileInfo(profile, new NullProgressMonitor());
        profileMap.put(profile.getProfileId(), info);
    }
    
    public void fetchStates(IProgressMonitor monitor)
    {
        monitor.beginTask("Discovering current installation state", 250);
        // Progress is split as 30 units for the update sites, 50 for each registry and 70 for the
        // package loop.
        SLSP2UpdateSites.ensureStudioReposLoaded(new SubProgressMonitor(monitor, 30));
        
        String effectiveProfile = P2InstallerUtils.getEffectiveProfile();
        if (!profileMap.containsKey(effectiveProfile)) {
            // Fetch effective profile info if not cached yet
            IInstallationProfileInfo info = fetchProfileInfo(effectiveProfile);
            profileMap.put(effectiveProfile, info);
        }
        IPackageRegistry.INSTANCE.ensureFeaturePackages(new SubProgressMonitor(monitor, 50));
        regInfo.getPackageRegistry().ensureFeaturePackages(new SubProgressMonitor(monitor, 50));
        IPackageDescriptor[] allPkgs = regInfo.getPackageRegistry().getAllDescriptors();

        SubProgressMonitor spm = new SubProgressMonitor(monitor, 70);
        spm.beginTask("", allPkgs.length); 
        for (IPackageDescriptor pkg : allPkgs) {
            // Hidden packages get no state or configuration, so they read as NOT_INSTALLED with a
            // null configuration.
            if (pkg.isHidden()) {
                continue;
            }
            fetchState(pkg, new SubProgressMonitor(spm, 1));
            // Cancellation is checked after each package and ends the loop with an exception;
            // states fetched so far stay recorded and the monitors are not marked done.
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }
        }
        spm.done();
        monitor.done();
    }
    
    @Override
    public IProvisioningAgent getProvisioningAgent() 
    {
        return agent;
    }
    
    @SuppressWarnings("synthetic-access")
    @Override
    public IInstallationProfileInfo getProfileInfo(String profileId) 
    {
        // A null id selects the effective profile.
        if (profileId == null) {
            profileId = P2InstallerUtils.getEffectiveProfile();
        }
        IInstallationProfileInfo info = profileMap.get(profileId);
        // Each profile is fetched at most once and then served from the cache.
        if (info == null) {
            // First time we got this profile, no point making more than one call to fetch p2 stuff
            info = fetchProfileInfo(profileId);
            profileMap.put(profileId, info);
        }
        return info;
    }
    
    @Override
    public Map<String, IInstallationProfileInfo> getProfileMap() 
    {
        return profileMap;
    }
    
    @SuppressWarnings("synthetic-access")
    private IInstallationProfileInfo fetchProfileInfo(String profileId)
    {
        IInstallationProfileInfo info;
        // In pretend mode no p2 profile is read at all.
        if (!pretendCleanInstall) {
            info = new InstallationProfileInfo(agent, profileId, new NullProgressMonitor());
        } else {
            info = new NullInstallationProfileInfo(profileId);
        }
        return info;
    }

    @Override
    public IPackageConfiguration createConfiguration(IPackageDescriptor pkg) throws Exception
    {
        IPackageConfiguration conf = null;
        // A package without a provider class gets null; otherwise a new provider is built through
        // its no-argument constructor on every call, and any exception reaches the caller.
        Class<? extends IPackageConfigurationProvider> confProvClass = pkg.getConfigurationProvider();
        if (confProvClass != null) {
            IPackageConfigurationProvider confProv = confProvClass.newInstance();
            if (confProv != null) {
                conf = confProv.getConfiguration(this, regInfo, pkg);
            }
        }
        return conf;
    }

    private void fetchState(IPackageDescriptor pkg, IProgressMonitor monitor)
    {
        IPackageConfiguration conf = null;
        // Recording null first marks the package as fetched even if creation throws, so
        // ensureFeaturePackage will not try it again.
        configurations.put(pkg, null);
        try {
            // Create the configuration using the package's configuration provider
            conf = createConfiguration(pkg);
            configurations.put(pkg, conf);
        } catch (Exception e) {
            Activator.reporter.logError("could not create configuration provider " + pkg.getConfigurationProvider(), e);
        }
        
        PackageInstallState pkgState;
        // Pretend mode skips all detection and only applies the configuration defaults.
        if (pretendCleanInstall) {
            pkgState = PackageInstallState.NOT_INSTALLED;
            if (conf != null) {
                conf.setDefaults();
            }
        } else {
            if (conf != null) {
                // Using configuration if available.
                pkgState = conf.fetchInstallState(monitor);
            } else {
                // Default is to use installed versions to decide the current state.
                pkgState = BasePackageConfiguration.fetchInstallState(this, pkg, monitor);
            }
            // Install test mode NEW overrides whatever state was detected.
            if (P2InstallerUtils.installTestMode == P2InstallerUtils.InstallTestMode.NEW) {
                // Almost nothing installed
                pkgState = PackageInstallState.NOT_INSTALLED;
            }
            // On a PDE launch with -fakep2, each package is marked INSTALLED at random when
            // Math.random() exceeds 0.2, which can override the NOT_INSTALLED set just above.
            if (DevModeUtils.isPlatformPDELaunch() && ArrayUtils.contains(Platform.getCommandLineArgs(), "-fakep2")) {
                if (Math.random() > 0.2) {
                    pkgState = PackageInstallState.INSTALLED;
                }
            }
        }
        installed.put(pkg, pkgState);
    }
    
    @Override
    public void ensureFeaturePackage(IFeaturePackageDescriptor feat)
    {
        // Presence of the key, even with a null value, counts as already fetched.
        if (!configurations.containsKey(feat)) {
            fetchState(feat, new NullProgressMonitor());
        }
    }
        
    @Override
    public PackageInstallState getInstallState(IPackageDescriptor pkg) 
    {
        PackageInstallState state = installed.get(pkg);
        return state != null ? state : PackageInstallState.NOT_INSTALLED;
    }

    
    @Override
    public IPackageConfiguration getConfiguration(IPackageDescriptor pkg) 
    {
        return configurations.get(pkg);
    }
    
    public void setInstallState(IPackageDescriptor pkg, PackageInstallState state)
    {
        installed.put(pkg, state);
    }
    
    /**
     * Only packages already recorded are changed; absent ones still read as NOT_INSTALLED.
     */
    public void setAllStates(PackageInstallState state)
    {
        for (Map.Entry<IPackageDescriptor, PackageInstallState> ent : installed.entrySet()) {
            ent.setValue(state);
        }
    }    

       
}
