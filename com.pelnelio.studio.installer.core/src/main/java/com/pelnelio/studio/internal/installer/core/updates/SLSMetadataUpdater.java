/*
 * Gathers installable-unit metadata and works out which packages of a p2 profile can be updated,
 * passing the work to handlers registered per capability namespace. Callers are expected to run
 * fetchCurrentState, then fetchMetadata, then detectUpdates. fetchCurrentState snapshots the
 * handler namespaces and resets the namespace-to-IU map. fetchMetadata scans features for those
 * namespaces and fills the map. detectUpdates combines the installed state, a statically cached
 * map from old to newer units, each handler's diffs and the replaced-feature capabilities into one
 * PackageUpdatesInfo.
 */
package com.pelnelio.studio.internal.installer.core.updates;

import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.URICacheUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.installer.core.ScannedInstallableUnits;
import com.pelnelio.ide.internal.api.kit.core.IKitManager;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.studio.internal.api.installer.core.IFeaturePackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationState;
import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;
import com.pelnelio.studio.internal.api.installer.core.InstallerUtils;
import com.pelnelio.studio.internal.api.installer.core.updates.ISLSMetadataUpdater;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;
import com.pelnelio.studio.internal.installer.core.Activator;
import com.pelnelio.studio.internal.installer.core.PackageInstallationState;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IProvidedCapability;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

@SuppressWarnings({"restriction", "deprecation"})
public class SLSMetadataUpdater implements ISLSMetadataUpdater {
    
    // Static and computed once at class load, true under a PDE launch or a JUnit run.
    static boolean DEBUG = DevModeUtils.isPlatformPDELaunch() || DevModeUtils.isJUnitRunning();
    
    protected IProvisioningAgent agent;
    protected IProfile profile;
    
    private PackageUpdatesInfo packageUpdatesInfo;
    
    protected ProvisioningSession session; 
    // Keyed by namespace, and a LinkedHashMap, so handlers are visited in registration order in
    // every fetch and detect loop.
    private Map<String, IMetadataUpdaterHandler> updaterHandlers = new LinkedHashMap<String, IMetadataUpdaterHandler>();
    // Null until fetchCurrentState first runs; it then holds one IU set per handler namespace,
    // filled by fetchMetadata.
    private Map<String, Collection<IInstallableUnit>> namespaceToIUsMap;

    // These three statics form a cache shared by all instances; findAllUpdatedIUs reads and writes
    // them, and the profile's id and timestamp decide whether the cache is still valid.
    private static URI[] previouslyCheckedURIs;
    private static Map<IInstallableUnit, IInstallableUnit> previousUpdatesMap;
    private static IProfile previouslyCheckedProfile;

    private ScannedInstallableUnits metadataFeatures;
    
    protected String profileId;
    
    private InstallRegistryInfo regInfo;
    private String[] namespaces;
    

    public SLSMetadataUpdater(IProvisioningAgent agent, IProfile profile, InstallRegistryInfo regInfo) {
        this.agent = agent;
        this.profile = profile;
        // With a null profile the id falls back to the effective profile, but the fetch and detect
        // methods still throw CoreException because they require a profile.
        this.profileId = (profile != null) ? profile.getProfileId() : P2InstallerUtils.getEffectiveProfile();
        session = new ProvisioningSession(agent);
        this.regInfo = regInfo; 
    }    
    
    public IProvisioningAgent getAgent() {
        return agent;
    }
    
    public IProfile getProfile() {
        return profile;
    }
    
    public InstallRegistryInfo getNewRegistryInfo() {
        return regInfo;
    }
    
    public IPackageRegistry getNewPkgRegistry() {
        return regInfo.getPackageRegistry();
    }
    
    public IPartManager getNewPartManager() {
        return regInfo.getPartManager();
    }
    
    public IKitManager getNewKitManager() {
        return regInfo.getKitManager();
    }
    
    // A second handler with the same namespace replaces the first; LinkedHashMap keeps the
    // original position of the key, so the visiting order does not change.
    public void addMetadataUpdaterHandler(IMetadataUpdaterHandler updaterHandler) {
        updaterHandlers.put(updaterHandler.getNamespace(), updaterHandler);
        return;
    }
    
    // Removal goes by namespace only, so whatever handler is currently registered under that
    // namespace is removed, even if it is a different instance.
    public void removeMetadataUpdaterHandler(IMetadataUpdaterHandler updaterHandler) {
        updaterHandlers.remove(updaterHandler.getNamespace());
        return;
    }
    
    /**
     * Scans all IUs in all the repos to build a quick update map.  This map can then be used do detect which 
     * IUs in the profile need to be updated.
     * The result is cached and reused as long as the known repositories and the profile stay the same.
     * @throws CoreException 
     * @throws OperationCanceledException 
     */
    private Map<IInstallableUnit, IInstallableUnit> findAllUpdatedIUs(IProgressMonitor monitor) throws OperationCanceledException, CoreException {
        
        // The start time feeds the elapsed-seconds sub-task message at the end.
        long tmStart = System.currentTimeMillis();
        IMetadataRepositoryManager metaMgr = (IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
        URI[] currentURIs = metaMgr.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);

        // The update map is cached in static fields and shared by every instance. It is rebuilt
        // when it is missing or empty, when the profile id or timestamp differs, or when the repository list
        // differs. Arrays.equals compares in order, so the same repositories listed in another
        // order also force a rescan.
        if (previousUpdatesMap == null || 
                previouslyCheckedURIs == null || 
                previouslyCheckedProfile == null || 
                previousUpdatesMap.isEmpty() || 
                ! profile.getProfileId().equals(previouslyCheckedProfile.getProfileId()) || 
                profile.getTimestamp() != previouslyCheckedProfile.getTimestamp() || 
                ! Arrays.equals(currentURIs, previouslyCheckedURIs) ||
                // always re-scan when launched from PDE outside of JUnit
                (DevModeUtils.isPlatformPDELaunch() && !DevModeUtils.isJUnitRunning())) {  
            // An IU-any query makes the base checker look at every unit, and the map it produces
            // becomes the new shared cache.
            BaseUpdateChecker baseChecker = new BaseUpdateChecker(agent, profile, QueryUtil.createIUAnyQuery());
            baseChecker.check(monitor);
            previousUpdatesMap = baseChecker.getUpdatesMap();
            previouslyCheckedURIs = currentURIs;
            // The profile object itself is stored, so later checks compare against its id and
            // timestamp as they were at scan time.
            previouslyCheckedProfile = profile;
        }
        
        // TODO: remove this if a better and general mechanism is invented
        if (P2InstallerUtils.installTestMode == P2InstallerUtils.InstallTestMode.NEEDS_UPDATE) {
            // The query covers the manager's known repositories and keeps only the latest version
            // of each id.
            IMetadataRepositoryManager metadataRepoManager = (IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
            IQueryResult<IInstallableUnit> allStudioUnits = metadataRepoManager.query(QueryUtil.createLatestIUQuery(), new NullProgressMonitor());
            for (IInstallableUnit iu : allStudioUnits.toSet()) {
                // Only ids that match this regular expression get a synthetic older partner; all
                // others are skipped.
                if (!iu.getId().matches("com.(pelnelio|ember)\\..*")) { // discard any features that are neither Pelnelio nor Ember
                    continue;
                }
                MetadataFactory.InstallableUnitDescription desc = new MetadataFactory.InstallableUnitDescription();
                desc.setId(iu.getId());
                desc.setVersion(Version.createOSGi(0, 9, 9));
                IInstallableUnit oldIu = MetadataFactory.createInstallableUnit(desc);
                // Each latest Pelnelio or Ember unit is paired with a synthetic 0.9.9 unit of the
                // same id, so every such unit appears to have an update. These entries go into the
                // static cached map itself and stay there for later calls that reuse it.
                previousUpdatesMap.put(oldIu, iu);
            }
        }
        
        if (monitor != null) {
            // Elapsed time is shown in seconds, for example 2500 ms is shown as "2.5 secs".
            monitor.subTask("Find all update: "+((System.currentTimeMillis()-tmStart)/1000.) + " secs elapsed");
        }

        // The shared static map is returned directly, so callers copy its entries, as
        // detectUpdates does with putAll, rather than keep it.
        return previousUpdatesMap;
    }    

    /**
     * Ensures the feature packages of the registry and lets every registered handler
     * fetch its current state.
     */
    @Override
    public void fetchCurrentState(IProgressMonitor monitor) throws OperationCanceledException, CoreException {

        // cleanupSettings runs before the agent and profile check, so its registry changes happen
        // even when this method then throws.
        long tmStart = System.currentTimeMillis();

        cleanupSettings();

        // The map is replaced on every call, which drops IU sets from any earlier fetchMetadata
        // run.
        namespaceToIUsMap = new HashMap<String, Collection<IInstallableUnit>>();
        
        if (agent == null || profile == null) {
            throw new CoreException(Activator.reporter.newWarningStatus("Installation data was corrupted (likely, truncated as a result of an earlier installation failure).\n\nPlease reinstall Simplicity Studio."));
        }
        
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        
        // Start the progress monitor
        monitor.beginTask("Verifying current state...", 15);
        
        // The registry's feature packages have to be in place before handlers read the current
        // state.
        regInfo.getPackageRegistry().ensureFeaturePackages(new SubProgressMonitor(monitor, 5));
        monitor.worked(5);
        
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }

        // The namespaces are fixed here in handler order; a handler added after this call is not
        // scanned by fetchMetadata until fetchCurrentState runs again.
        namespaces = updaterHandlers.keySet().toArray(new String[updaterHandlers.size()]);

        monitor.subTask("Examining current state");
        // Cancellation is also checked inside doFetchCurrentState after each handler.
        doFetchCurrentState(new SubProgressMonitor(monitor, 7));

        if (monitor != null) {
            monitor.subTask("Examining current state: "+((System.currentTimeMillis()-tmStart)/1000.) + " secs elapsed");
        }
        monitor.done();
    }
    
    // Both the release-compatibility check and the test mode lead to the same reset of databases
    // and features.
    private void cleanupSettings() {
        // TODO remove once Simplicity Studio V2 is kicked out of the workflow
        if (P2InstallerUtils.installReleaseCompatibility == P2InstallerUtils.InstallReleaseCompatibility.V2 
                || P2InstallerUtils.installReleaseCompatibility == P2InstallerUtils.InstallReleaseCompatibility.V2_UPDATE_1) {
            revertToStudioV2Original();
        }
        else if (P2InstallerUtils.installTestMode == P2InstallerUtils.InstallTestMode.NEEDS_UPDATE) {
            revertToStudioV2Original();
        }
    }
 
    // Works on the global part, kit and package registries, not on this instance's regInfo. Each
    // block keeps only databases whose file name is in its list and removes all others. An
    // IOException while resolving a URI leaves that database registered.
    public static void revertToStudioV2Original() {
        {
            // Part databases
            String[] knownDatabases = {
                    "stock_si8051_group.parts",
                    "stock_si8051_C8051F300.parts",
                    "stock_si8051_C8051F310.parts",
                    "stock_si8051_C8051F320.parts",
                    "stock_si8051_C8051F330.parts",
                    "stock_si8051_C8051F336.parts",
                    "stock_si8051_C8051F340.parts",
                    "stock_si8051_C8051F380.parts",
                    "stock_si8051_C8051F388.parts",
                    "stock_si8051_C8051F390.parts",
                    "stock_si8051_C8051F410.parts",
                    "stock_si8051_C8051F850.parts",
                    "stock_si8051_C8051F911.parts",
                    "stock_si8051_C8051F912.parts",
                    "stock_si8051_C8051F930.parts",
                    "stock_si8051_C8051F960.parts",
                    "stock_si8051_C8051F990.parts",
                    "stock_si8051_group.parts",
                    "stock_si32_group.parts",
                    "stock_si32_efm32g.parts",
                    "stock_si32_efm32gg.parts",
                    "stock_si32_efm32lg.parts",
                    "stock_si32_efm32tg.parts",
                    "stock_si32_efm32wg.parts",
                    "stock_si32_efm32zg.parts",
                    "stock_si32_sim3u1xx.parts",
                    "stock_si32_sim3l1xx.parts",
                    "stock_si32_sim3c1xx.parts",
                    "stock_si32_sim3c2xx.parts",
                    };
            // Removing while iterating is done on the collection that getAllDatabases returns;
            // each URI is mapped to a file to compare only its name.
            for (URI uri : Part.manager().getAllDatabases()) {
                try {
                    String name = URIUtils.toFileWithRelative(uri).getName();
                    if (!ArrayUtils.contains(knownDatabases, name)) {
                        Part.manager().removeDatabase(uri);
                    }
                }
                catch (IOException e) {
                    
                }
            }
        }
        
        {
            // Kit databases
            String[] knownDatabases = {
                    "stock_si8051_C8051F300.kits",
                    "stock_si8051_C8051F310.kits",
                    "stock_si8051_C8051F320.kits",
                    "stock_si8051_C8051F330.kits",
                    "stock_si8051_C8051F336.kits",
                    "stock_si8051_C8051F340.kits",
                    "stock_si8051_C8051F380.kits",
                    "stock_si8051_C8051F388.kits",
                    "stock_si8051_C8051F390.kits",
                    "stock_si8051_C8051F410.kits",
                    "stock_si8051_C8051F850.kits",
                    "stock_si8051_C8051F911.kits",
                    "stock_si8051_C8051F912.kits",
                    "stock_si8051_C8051F930.kits",
                    "stock_si8051_C8051F960.kits",
                    "stock_si8051_C8051F990.kits",
                    "stock_si32_efm32g.kits",
                    "stock_si32_efm32gg.kits",
                    "stock_si32_efm32lg.kits",
                    "stock_si32_efm32tg.kits",
                    "stock_si32_efm32wg.kits",
                    "stock_si32_efm32zg.kits",
                    };
            // Same filtering as for parts, with the list of kit database names.
            for (URI uri : Kit.manager().getAllDatabases()) {
                try {
                    String name = URIUtils.toFileWithRelative(uri).getName();
                    if (!ArrayUtils.contains(knownDatabases, name)) {
                        Kit.manager().removeDatabase(uri);
                    }
                }
                catch (IOException e) {
                    
                }
            }
        }
        
        {
            // packages.xml
            String[] knownFiles = {
                    "firstTime.packages",
                    "part.packages",
                    "release.packages",
            };
            try {
                // If the test bundle and its data file can be found, that file is registered and
                // becomes the kept release database; any Throwable here leaves the list unchanged.
                URL v2PackagesUrl = FileLocator.find(Platform.getBundle("com.pelnelio.studio.facade.tests"), new Path("data/installer/studio_v2_release/v2release.packages"), null);
                IPackageRegistry.INSTANCE.registerDatabase(v2PackagesUrl.toURI(), "com.pelnelio.studio.facade.tests");
                // After a successful registration "release.packages" is no longer in the keep
                // list, so the loop below removes it and keeps "v2release.packages".
                knownFiles[2]="v2release.packages";
            }
            catch (Throwable t) {
                
            }
            // Runs after the optional registration, so the newly registered database is matched
            // against the updated keep list.
            for (URI uri : IPackageRegistry.INSTANCE.getAllDatabases()) {
                try {
                    String name = URIUtils.toFileWithRelative(uri).getName();
                    if (!ArrayUtils.contains(knownFiles, name)) {
                        IPackageRegistry.INSTANCE.removeDatabase(uri);
                    }
                }
                catch (IOException e) {
                    
                }
            }
            
            // Part features
            Pattern anyPartRegex = Pattern.compile("com.pelnelio.(deviceInfo|ide\\..*\\.sdk).*\\.(efm32[a-zA-Z]|c8051f|toolstick).*-feature.feature.group");
            // Lists the device families that are kept, and a part feature is removed only when it
            // matches the first pattern and fails this one.
            Pattern v2PartRegex = Pattern.compile(".*(efm32(g|gg|lg|tg|wg|zg)|sim3c[12]xx|c8051f(300|310|320|330|336|340|380|388|390|410|850|911|912|930|960|990)).*");
            for (IFeaturePackageDescriptor feature : IPackageRegistry.INSTANCE.getAllFeatureDescriptors()) {
                // Removes part features of device families outside the V2 set. For example,
                // "com.pelnelio.deviceInfo.efm32pg1-feature.feature.group" matches the first pattern
                // but not the second and is removed, while the same id with efm32gg is kept.
                if (anyPartRegex.matcher(feature.getId()).matches() && !v2PartRegex.matcher(feature.getId()).matches()) {
                    IPackageRegistry.INSTANCE.removeDescriptor(feature);
                }
            }
            
        }
    }

    // Each handler gets one tick; cancellation is checked only after a handler returns, so a
    // running handler always finishes first.
    private void doFetchCurrentState(IProgressMonitor monitor) {

        monitor.beginTask("", updaterHandlers.size());
        for(Map.Entry<String, IMetadataUpdaterHandler> ent : updaterHandlers.entrySet()) {
            IMetadataUpdaterHandler handler = ent.getValue();
            handler.fetchCurrentState(new SubProgressMonitor(monitor, 1));
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }
        }
        monitor.done();
    }

    // Requires fetchCurrentState to have run, because it reads namespaces and puts entries into
    // namespaceToIUsMap, both of which that method sets up.
    @Override
    public void fetchMetadata(IProgressMonitor monitor) throws OperationCanceledException, CoreException {
        long tmStart = System.currentTimeMillis();
        
        // A missing agent or profile is reported as a CoreException carrying the cancel status.
        if (agent == null || profile == null) {
            throw new CoreException(Status.CANCEL_STATUS);
        }
        
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        monitor.beginTask("Fetching new installable content", 20);
        
        monitor.subTask("Checking for new installable content");
        // The scan result is kept in a field because detectUpdates refuses to run while it is
        // still null.
        metadataFeatures = InstallerUtils.scanFeaturesProvidingMetadata(namespaces, new SubProgressMonitor(monitor, 5));
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }

        // Each namespace gets an empty set first, so a handler whose namespace has no matching IU
        // still receives an empty collection rather than null.
        for (String namespace : namespaces) {
            Collection<IInstallableUnit> ius = new HashSet<IInstallableUnit>();
            namespaceToIUsMap.put(namespace, ius);
        }
        
        // An IU goes into every namespace for which it has at least one capability; for example,
        // an IU with capabilities in namespaces A and B, with namespaces A, B and C, lands in the
        // sets of A and B, and the set for C stays empty. Each set is a HashSet, so repeated
        // matches add the IU only once.
        for (IInstallableUnit iu : metadataFeatures.getInstallableUnits()) {
            for (String namespace : namespaces) {
                Collection<IProvidedCapability> caps = metadataFeatures.getIUToCapability().get(iu);
                for (IProvidedCapability cap : caps) {
                    if (namespace.equals(cap.getNamespace())) {
                        namespaceToIUsMap.get(namespace).add(iu);
                    }
                }
            }
        }
        
        // Handlers receive the sets built above, keyed by the same namespace they were registered
        // under.
        doFetchMetadata(new SubProgressMonitor(monitor, 15));
        // Writes the URI cache after the handlers have fetched their metadata.
        URICacheUtils.writeCache();
        monitor.setTaskName("");
        if (monitor != null) {
            monitor.subTask("Checking for new installable content: "+((System.currentTimeMillis()-tmStart)/1000.) + " secs elapsed");
        }
        monitor.done();
    }

    // No beginTask is called here; each handler's sub-monitor takes one unit of this monitor, and
    // cancellation is checked after each handler.
    private void doFetchMetadata(IProgressMonitor monitor) {
        monitor.subTask("Fetching metadata");
        for(Map.Entry<String, IMetadataUpdaterHandler> ent : updaterHandlers.entrySet()) {
            IMetadataUpdaterHandler handler = ent.getValue();
            handler.fetchMetadata(namespaceToIUsMap.get(ent.getKey()), new SubProgressMonitor(monitor, 1));
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }
        }
    }

    // Requires fetchMetadata to have run, since metadataFeatures must be set. Steps run in a fixed
    // order: installed state, update map, handler diffs, then replaced features, so each handler
    // sees the filled updates map when detectDiffs runs.
    @Override
    public PackageUpdatesInfo detectUpdates(IProgressMonitor monitor) throws OperationCanceledException, CoreException {

        if (agent == null || profile == null || metadataFeatures == null) {
            throw new CoreException(Status.CANCEL_STATUS);
        }
        
        long tmStart = System.currentTimeMillis();
        
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        monitor.beginTask("", 40);

        // The installed state is read first because PackageUpdatesInfo is created with it,
        // together with the new registry info.
        IPackageInstallationState currentInstallState = getCurrentInstallState(new SubProgressMonitor(monitor, 10));
        packageUpdatesInfo = new PackageUpdatesInfo(profileId, currentInstallState, regInfo);
        
        // Map of the profile's IUs to the highest versions found in the repositories
        Map<IInstallableUnit, IInstallableUnit> updated = findAllUpdatedIUs(new SubProgressMonitor(monitor, 15));
        // Entries are copied so later changes to this result do not alter the static cache.
        packageUpdatesInfo.getUpdatesMap().putAll(updated);
        
        for(Map.Entry<String, IMetadataUpdaterHandler> ent : updaterHandlers.entrySet()) {
            IMetadataUpdaterHandler handler = ent.getValue();
            handler.detectDiffs(packageUpdatesInfo);
        }
        // The replaced features are written into the same PackageUpdatesInfo that the handlers
        // have just filled in.
        detectReplacedFeatures(new SubProgressMonitor(monitor, 10));

        if (monitor != null) {
            monitor.subTask("Detecting updates: "+((System.currentTimeMillis()-tmStart)/1000.) + " secs elapsed");
        }
        monitor.done();
        // Writes the URI cache after detection, as fetchMetadata does after fetching.
        URICacheUtils.writeCache();
        return packageUpdatesInfo;
    }
    
    // The installed state is read against the current registry, while regInfo, the new registry,
    // goes into PackageUpdatesInfo.
    protected IPackageInstallationState getCurrentInstallState(IProgressMonitor monitor) {
        PackageInstallationState pis = new PackageInstallationState(agent, InstallRegistryInfo.CURRENT);
        pis.setCurrentProfile(profile);
        pis.fetchStates(monitor);
        // The hook runs after fetchStates, so an override sees and can adjust the fully fetched
        // state before it is returned.
        testCustomizeInstallState(pis, profile);
        return pis;
    }
    
    //---------------------------- to ease A+ testing ----------------------------------------------
    protected void testCustomizeInstallState(PackageInstallationState pis, IProfile profile) {
        
    }
    
    /*
     * Records, for each feature providing the replaces capability, the features it replaces.
     */
    protected void detectReplacedFeatures(IProgressMonitor monitor) {
        // Looks up features in the profile that provide the replaces capability; if the monitor is
        // cancelled, no replacements are recorded.
        ScannedInstallableUnits scanned = P2InstallerUtils.findFeaturesForCapabilities(
                new String[] { "com.pelnelio.ide.p2.replaces.features" },
                profile, null, monitor);
        if (monitor.isCanceled()) {
            return;
        }
        for (IInstallableUnit iu : scanned.getInstallableUnits()) {
            Collection<IProvidedCapability> caps = scanned.getIUToCapability().get(iu);
            for (IProvidedCapability cap : caps) {
                if ("com.pelnelio.ide.p2.replaces.features".equals(cap.getNamespace())) {
                    // The capability name holds whitespace-separated feature ids; for example "a
                    // b.feature.group" becomes "a.feature.group" and "b.feature.group" after the
                    // loop below.
                    String[] ius = cap.getName().split("\\s+");
                    for (int i=0; i<ius.length; i++) {
                        // Normalize replaced feature ids to the "<id>.feature.group" form
                        if(!ius[i].endsWith(".feature.group")) {
                            ius[i] += ".feature.group";
                        }
                    }
                    // register replacement IUs (if any) for the features we found
                    packageUpdatesInfo.getReplacedFeatures().put(iu.getId(), Arrays.asList(ius));
                    // Only the first replaces capability of each IU is used; a later IU with the
                    // same id overwrites the earlier entry.
                    break;
                }
            }
        }
    }
    
    // Returns the live map, which is null before the first fetchCurrentState and changes with each
    // later fetch.
    public Map<String,Collection<IInstallableUnit>> getNamespaceToIUsMap() {
        return namespaceToIUsMap;
    }
}
