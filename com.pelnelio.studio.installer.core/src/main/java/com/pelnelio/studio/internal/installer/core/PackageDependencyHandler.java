/*
 * Keeps automatic install and remove selections in line with package dependencies as the
 * installation work changes. When selections change, it snapshots the tool packages and the
 * relevant optional software now available, diffs them against the previous snapshots, and turns
 * the additions and removals into AUTO_INSTALL, AUTO_REMOVE or cleared states. When a package
 * configuration changes, it walks the package's include and suggest closure under the old and the
 * new configuration and marks the nodes that enter or leave it. Both paths read states from the
 * work object and write back through updateWorkStates. The snapshot fields carry state from one
 * selection change to the next.
 */
package com.pelnelio.studio.internal.installer.core;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;
import com.pelnelio.studio.internal.api.installer.core.EPageType;
import com.pelnelio.studio.internal.api.installer.core.IFeaturePackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWorkListener;
import com.pelnelio.studio.internal.api.installer.core.InstallWorkDelta;
import com.pelnelio.studio.internal.api.installer.core.InstallerUtils;
import com.pelnelio.studio.internal.api.installer.core.PackageDependencyTree;
import com.pelnelio.studio.internal.api.installer.core.PackageInstallState;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;
import com.pelnelio.studio.internal.api.installer.core.config.IPartKitPackageConfiguration;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * This class encapsulates the preselection dependencies for software packages and reacts to
 * changes of the package installation work.
 */
@SuppressWarnings("nls")
public class PackageDependencyHandler implements IPackageInstallationWorkListener
{
    /**
     * Tool packages available at the latest selection change; moved into prevToolPackages before
     * each refresh so the two can be diffed.
     */
    private IPackageDescriptor[] toolPackages;
    private IPackageDescriptor[] prevToolPackages;
    /**
     * Same snapshot pair as the tool packages, here for the optional software reported by the
     * optional software handler.
     */
    private IFeaturePackageDescriptor[] relevantOptionalSoftware;
    private IFeaturePackageDescriptor[] previousRelevantOptionalSoftware;
    /**
     * Taken from the work object once, at construction; include and suggest edges are read from
     * it.
     */
    private PackageDependencyTree packageNodeTree;
    private PackageInstallationWork work;
        
    enum ConfigurationMode {
        IGNORE,
        CURRENT,
        NEW,
    }
    
    /**
     * Configurations built at construction for every registered package and used by getSuggests
     * when it is passed no configuration. A package whose configuration could not be created has
     * no entry, so it gets no suggestions unless one is added through addDefaultConfig.
     */
    private Map<IPackageDescriptor, IPackageConfiguration> defaultConfigs = new HashMap<>();
    /**
     * When true, getSuggests and updateDependentPackageStates behave as in a first-time
     * installation whatever the work states say.
     */
    private boolean testModeFirstTime;
    
    public PackageDependencyHandler(PackageInstallationWork work)
    {
        this.work = work;
        packageNodeTree = work.getDependencyTree();
        
        // A failure for one package is logged and skipped, so the remaining packages still get
        // their defaults.
        for (IPackageDescriptor pkg : work.getRegistryInfo().getPackageRegistry().getAllDescriptors()) {
            try {
                defaultConfigs.put(pkg, work.getCurrentState().createConfiguration(pkg));
            } catch (Exception e) {
                Activator.reporter.logError("could not create configuration for " + pkg, e);
            }
        }
    }

    public PackageDependencyTree getPackageNodeTree()
    {
        return packageNodeTree;
    }
    
    public void clear()
    {
        // After this, the next selection change diffs the fresh snapshots against null previous
        // arrays.
        toolPackages = null;
        prevToolPackages = null;
        relevantOptionalSoftware = null;
        previousRelevantOptionalSoftware = null;
    }
    
    @Override
    public void changedConfiguration(IPackageInstallationWork work, IPackageConfiguration oldConf, IPackageConfiguration conf)
    {
        doUpdateConfiguration(oldConf, conf);
    }
    
    @Override
    public void changedSelections(IPackageInstallationWork work, Map<? extends IPackageDescriptor, PackageWorkState> states)
    {
        // Create a copy since we are going to update the content
        doUpdateDependentWork(new HashMap<>(states));
    }
    
    private Map<IPackageDescriptor, PackageWorkState> doUpdateDependentWork(Map<IPackageDescriptor, PackageWorkState> states)
    {
        // An empty change set builds no delta and leaves the snapshots untouched; the method
        // returns null on every path.
        if (states.isEmpty()) {
            return null;
        }

        // All availability diffs must be collected into the delta before updateAutoStates turns
        // them into work state changes in a single update.
        InstallWorkDelta delta = new InstallWorkDelta();
        updatePartPackageDelta(states, delta);
        updateToolPackageDelta(states, delta);
        updateOptionalPackageDelta(states, delta);
        updateAutoStates(delta); 
        return null;
    }
    
    /**
     * Only the first FIRST_TIME package met in the map's iteration order decides the result: such
     * a package mapped to INSTALL yields true, and one mapped to REMOVE yields false without the
     * other entries being looked at.
     */
    public boolean hasFirstTimeInstallation(Map<? extends IPackageDescriptor, PackageWorkState> states)
    {
        for (Map.Entry<? extends IPackageDescriptor, PackageWorkState> ent : states.entrySet()) {
            IPackageDescriptor pkg = ent.getKey();
            if (pkg.getPageType() == EPageType.FIRST_TIME) {
                return PackageWorkState.isInstallOrUpdate(ent.getValue());
            }
        }
        return false;
    }
    
    /**
     * Removed entries are handled before added ones, so a package in both lists ends with the
     * value chosen on the added side.
     */
    protected void updateAutoStates(InstallWorkDelta delta) 
    {
        for (IPackageDescriptor removed : delta.getRemovedAvailable()) {
            // No longer available: auto-remove installed packages without a work state, drop pending auto-installs
            PackageWorkState workState = work.getWorkState(removed);
            PackageInstallState installState = work.getCurrentState().getInstallState(removed);
            // A package that has any work state keeps it; only installed packages without one are
            // marked for automatic removal.
            if (installState == PackageInstallState.INSTALLED && workState == null) {
                delta.getStateDiffs().put(removed, PackageWorkState.AUTO_REMOVE);
            } else if (workState == PackageWorkState.AUTO_INSTALL) {
                // Only a pending automatic install is withdrawn; explicit selections on a package
                // that is no longer available stay as they are.
                delta.getStateDiffs().put(removed, null);
            } 
        }
        for (IPackageDescriptor added : delta.getAddedAvailable()) {
            // Newly available: only packages without a work state or with an automatic removal are updated
            PackageWorkState workState = work.getWorkState(added);
            if (workState == null || workState == PackageWorkState.AUTO_REMOVE) {
                if (work.getCurrentState().getInstallState(added) == PackageInstallState.NOT_INSTALLED) {
                    boolean shouldAdd = true;
                    // The first-time check looks both at the diffs gathered so far in this call
                    // and at the work's current states.
                    if (added.getPageType() == EPageType.PART_SUPPORT || added.getPageType() == EPageType.TOOLS) {
                        // Part and tool packages are not selected automatically during a first time installation
                        shouldAdd = !(hasFirstTimeInstallation(delta.getStateDiffs()) || hasFirstTimeInstallation(work.getWorkStates()));
                    }
                    if (shouldAdd) {
                        // Not installed
                        delta.getStateDiffs().put(added, PackageWorkState.AUTO_INSTALL);
                    }
                } else {
                    // Already installed
                    delta.getStateDiffs().put(added, null);
                }
            }
        }
        // Skips the work update entirely when nothing changed.
        if (!delta.getStateDiffs().isEmpty()) {
            work.updateWorkStates(delta.getStateDiffs());
        }
    }

    
    /**
     * Breadth-first walk that spreads each state in the given map to the package's NEW-mode
     * closure and writes the results back into that same map. A dependency whose gathered state
     * already equals the source state is set to it and not walked further. Any other dependency
     * gets the suggested automatic state and is queued, so its own closure is visited too.
     * Example: A mapped to INSTALL with dependency B at null gives B the state AUTO_INSTALL, and
     * B's closure is then processed with AUTO_INSTALL.
     */
    public void updateDependentPackageStates(Map<IPackageDescriptor, PackageWorkState> states) 
    {
        Set<IPackageDescriptor> visited = new HashSet<>();
        // The queue starts as a copy of the keys, so packages added to states during the walk
        // enter it only through toVisit.add.
        Queue<IPackageDescriptor> toVisit = new LinkedList<>(states.keySet());
        
        Map<IPackageDescriptor, PackageWorkState> newStates = new HashMap<>();
        
        boolean isFirstTime = testModeFirstTime || hasFirstTimeInstallation(states);
        
        IPackageDescriptor pkg;
        while ((pkg = toVisit.poll()) != null) {
            
            // Each package is processed once, even when several sources queue it.
            if (!visited.add(pkg)) {
                continue;
            }
            
            PackageWorkState newState = states.get(pkg);
            PackageWorkState suggestState = getSuggestState(newState);
            // newStates is reused for each source package, so it must be emptied before each
            // gather.
            newStates.clear();
            // Exclude auto states initially, will be added implictly
            if (newState != PackageWorkState.AUTO_INSTALL && newState != PackageWorkState.AUTO_REMOVE) {
                // Automatic states are left out here; the closure walk then fills this entry from
                // the work or from the map.
                newStates.put(pkg, newState);
            }
            gatherPackageStateTransitiveClosure(pkg, null, ConfigurationMode.NEW, states, newStates);
            for (Map.Entry<IPackageDescriptor, PackageWorkState> ent : newStates.entrySet()) {
                IPackageDescriptor depPkg = ent.getKey();
                if (depPkg == pkg) {
                    // Initial node state
                    continue;
                }
                if (ent.getValue() == newState) {
                    // We should only set state on new states
                    states.put(depPkg, newState);
                } else {
                    /*
                     * A dependent node which already has a different state gets the suggested state.
                     * 
                     * Special case:
                     * if we are in first-time detection mode AND the node is a part package OR a tool package
                     * THEN an AUTO_INSTALL suggestion is not propagated to it.
                     */
                    if (isFirstTime 
                        && (depPkg.getPageType() == EPageType.PART_SUPPORT || depPkg.getPageType() == EPageType.TOOLS) 
                        && suggestState == PackageWorkState.AUTO_INSTALL) {
                        // Leave the dependent part/tool node unchanged
                    } else {
                        states.put(depPkg, suggestState);
                        // Continue traverse the tree
                        toVisit.add(depPkg);
                    }
                }
            }
        }
    }
    
    protected PackageWorkState getSuggestState(PackageWorkState state)
    {
        // INSTALL becomes AUTO_INSTALL and REMOVE becomes AUTO_REMOVE; any other state, null
        // included, passes through unchanged.
        return (state == PackageWorkState.INSTALL) ? PackageWorkState.AUTO_INSTALL : ((state == PackageWorkState.REMOVE) ? PackageWorkState.AUTO_REMOVE : state);
    }

    private void updatePartPackageDelta(Map<? extends IPackageDescriptor, PackageWorkState> states, InstallWorkDelta delta)
    {
    }
    
    private void updateToolPackageDelta(Map<? extends IPackageDescriptor, PackageWorkState> states, InstallWorkDelta delta)
    {
        // The previous snapshot is saved first so getDescriptorDiffs can compare it with the fresh
        // one; the first element of the pair feeds the removed list and the second feeds the added
        // list.
        prevToolPackages = toolPackages;
        toolPackages = work.getAvailableToolPackages(states);
        Pair<IPackageDescriptor[], IPackageDescriptor[]> diffs = InstallerUtils.getDescriptorDiffs(IPackageDescriptor.class, prevToolPackages, toolPackages);
        delta.getRemovedAvailable().addAll(Arrays.asList(diffs.first));
        delta.getAddedAvailable().addAll(Arrays.asList(diffs.second));
    }
    

    private void updateOptionalPackageDelta(Map<? extends IPackageDescriptor, PackageWorkState> states, InstallWorkDelta delta)
    {
        // Same snapshot-and-diff step as for the tool packages, applied to the relevant optional
        // software.
        previousRelevantOptionalSoftware = relevantOptionalSoftware;
        relevantOptionalSoftware = work.getOptionalSoftwareHandler().getRelevantOptionalSoftware();
        Pair<IPackageDescriptor[], IPackageDescriptor[]> diffs = InstallerUtils.getDescriptorDiffs(IPackageDescriptor.class, previousRelevantOptionalSoftware, relevantOptionalSoftware);
        delta.getRemovedAvailable().addAll(Arrays.asList(diffs.first));
        delta.getAddedAvailable().addAll(Arrays.asList(diffs.second));
    }
    
    public void addDefaultConfig(IPackageDescriptor pkg, IPackageConfiguration conf)
    {
        defaultConfigs.put(pkg, conf);
    }
    
    /**
     * Only part kit configurations yield suggestions; any other configuration, or none at all,
     * yields an empty set. The result is a set, so a package reached twice is listed once.
     */
    public Collection<IPackageDescriptor> getSuggests(IPackageDescriptor pkg, IPackageConfiguration conf)
    {
        if (conf == null) {
            // A null configuration falls back to the default built at construction.
            conf = defaultConfigs.get(pkg);
        }
        if (!(conf instanceof IPartKitPackageConfiguration)) {
            return Collections.emptySet();
        }
        Set<IPackageDescriptor> confSuggests = new HashSet<>();
        Collection<IPartDescriptor> pkgPogs = ((IPartKitPackageConfiguration) conf).getRelevantParts();
        // Ids of the configuration's relevant parts, used below to ask for the optional software
        // that matches those parts.
        String[] pgIds = new String[pkgPogs.size()];
        int idx = 0;
        for (IPartOrGroupDescriptorBase<IPartGroupDescriptor> pog : pkgPogs) {
            pgIds[idx++] = pog.getId();
        }
        // During a first-time installation, real or forced by test mode, no tool packages are
        // suggested; only optional software is.
        if (!this.isTestModeFirstTime() && !hasFirstTimeInstallation(work.getWorkStates())) {
            // Get suggested tools
            for (IPackageDescriptor suggest : packageNodeTree.getSuggests(pkg)) {
                if (suggest.getPageType() == EPageType.TOOLS) {
                    // Filter only relevant tool packages
                    for (IPartOrGroupDescriptorBase<IPartGroupDescriptor> pog : pkgPogs) {
                        PartCompatibility compat = PartCompatibility.from(suggest);
                        if (compat.isCompatibleWith(pog)) {
                            confSuggests.add(suggest);
                            break;
                        }
                    }
                }
            }
        }
        // Get all software
        IFeaturePackageDescriptor[] optFeatures = work.getOptionalSoftwareHandler().getRelevantOptionalSoftware(pgIds);
        // Optional features are added whether or not the installation is a first-time one.
        for (IFeaturePackageDescriptor optFeature : optFeatures) {
            confSuggests.add(optFeature);
        }
        return confSuggests;
    }
 
    protected void gatherPackageStateTransitiveClosure(
        IPackageDescriptor pkg,
        IPackageConfiguration oldConf,
        ConfigurationMode mode,
        Map<? extends IPackageDescriptor, PackageWorkState> states,
        Map<IPackageDescriptor, PackageWorkState> newStates)
    {
        // Each call from outside starts with a fresh visited set, so separate walks never share
        // one.
        gatherPackageStateTransitiveClosure(pkg, oldConf, mode, states, newStates, new HashSet<IPackageDescriptor>());
    }

    /**
     * A package already visited is not walked again, which ends include and suggest cycles.
     */
    private void gatherPackageStateTransitiveClosure(
        IPackageDescriptor pkg,
        IPackageConfiguration oldConf,
        ConfigurationMode mode,
        Map<? extends IPackageDescriptor, PackageWorkState> states,
        Map<IPackageDescriptor, PackageWorkState> newStates,
        Set<IPackageDescriptor> visited)
    {
        if (!visited.add(pkg)) {
            return;
        }
        // The work's own state wins; the given map is only consulted for packages the work has no
        // state for.
        PackageWorkState workState = work.getWorkState(pkg);
        if (workState == null) {
            workState = states.get(pkg);
        }
        if (newStates.get(pkg) == null) {
            // Only set if currently missing
            newStates.put(pkg, workState);
        }
        
        // Find all included nodes and recursively update these nodes
        Collection<IPackageDescriptor> includes = packageNodeTree.getIncludes(pkg);
        // Included packages are forced to this package's state, overwriting any earlier entry,
        // before they are walked; their own call then keeps that value unless it is null.
        for (IPackageDescriptor include : includes) {
            newStates.put(include, workState);
            gatherPackageStateTransitiveClosure(include, oldConf, mode, states, newStates, visited);
        }
        // Find all selected dependencies and recursively update these nodes as well
        IPackageConfiguration conf = null;
        // CURRENT uses the old configuration for the package it belongs to and the current
        // installation's configuration for any other package; NEW uses the work's configuration;
        // IGNORE leaves it null, so getSuggests falls back to the defaults.
        if (mode == ConfigurationMode.CURRENT) {
            if (oldConf != null && pkg == oldConf.getPackageDescriptor()) {
                conf = oldConf;
            } else {
                conf = work.getCurrentState().getConfiguration(pkg);
            }
        } else if (mode == ConfigurationMode.NEW) {
            conf = work.getConfiguration(pkg);
        }
        Collection<IPackageDescriptor> suggests = getSuggests(pkg, conf);
        for (IPackageDescriptor suggest : suggests) {
            gatherPackageStateTransitiveClosure(suggest, oldConf, mode, states, newStates, visited);
        }
    }
    
    /**
     * Compares the package's closure under its old configuration (CURRENT) with its closure under
     * the new one (NEW) and sends a single map of diffs to the work. The outcome depends on the
     * package's current state: selected for install or update (or installed without a work state),
     * or marked for removal. Any other state yields no diffs.
     */
    protected void doUpdateConfiguration(IPackageConfiguration oldConf, IPackageConfiguration conf)
    {
        IPackageDescriptor pkg = conf.getPackageDescriptor();
        // These are the packages the tree returns for pkg; below they are removed from each node's
        // own list, so that only other sources are counted.
        Collection<IPackageDescriptor> suggested = packageNodeTree.getSuggestedOrIncludedBy(pkg);
        
        Map<IPackageDescriptor, PackageWorkState> curStates = new HashMap<>();
        gatherPackageStateTransitiveClosure(pkg, oldConf, ConfigurationMode.CURRENT, work.getWorkStates(), curStates);
        
        Map<IPackageDescriptor, PackageWorkState> newStates = new HashMap<>();
        gatherPackageStateTransitiveClosure(pkg, oldConf, ConfigurationMode.NEW, work.getWorkStates(), newStates);
        
        Map<IPackageDescriptor, PackageWorkState> diffs = new HashMap<>();
        
        // Propagate the state to dependent nodes
        PackageWorkState pkgState = curStates.get(pkg);
        
        // A package with no work state counts as selected when its install state is anything but
        // NOT_INSTALLED.
        if (PackageWorkState.isInstallOrUpdate(pkgState) 
            || (pkgState == null && work.getCurrentState().getInstallState(pkg) != PackageInstallState.NOT_INSTALLED))
        {
            // Pkg is selection for install/update
            
            // Add remove states for nodes which should be removed when configuration changes.
            for (Map.Entry<IPackageDescriptor, PackageWorkState> ent : curStates.entrySet()) {
                IPackageDescriptor subPkg = ent.getKey();
                if (!newStates.containsKey(subPkg)) {
                    // If node is included in new configuration then it is skiped
                    Collection<IPackageDescriptor> subSuggested = packageNodeTree.getSuggestedOrIncludedBy(subPkg);
                    subSuggested.removeAll(suggested);
                    // Example: a node whose list is {pkg, Q}, with Q also in pkg's list, is left
                    // with {pkg}, size 1, and is removed; with {pkg, R}, where R is not in pkg's
                    // list, the size stays 2 and the node is kept.
                    if (subSuggested.size() <= 1) {
                        // Pkg which does no longer occur in the conf are removed only if they are dependencies of this pkg
                        diffs.put(subPkg, PackageWorkState.AUTO_REMOVE);
                    }
                }
            }
            // Add install states for nodes which should be added when configuration changes
            for (Map.Entry<IPackageDescriptor, PackageWorkState> ent : newStates.entrySet()) {
                IPackageDescriptor subPkg = ent.getKey();
                // Every node of the new closure, including pkg itself, becomes AUTO_INSTALL unless
                // it is explicitly selected for install or update. These
                // keys never overlap the removals above, because those are limited to nodes
                // missing from the new closure.
                if (PackageWorkState.isInstallOrUpdate(ent.getValue()) && ent.getValue() != PackageWorkState.AUTO_INSTALL) {
                    continue;
                }
                diffs.put(subPkg, PackageWorkState.AUTO_INSTALL);
            }
        } else if (pkgState == PackageWorkState.AUTO_REMOVE || pkgState == PackageWorkState.REMOVE) {
            // Pkg is currently NOT selected for install/update

            // Clear states for nodes that are no longer part of the new configuration
            for (Map.Entry<IPackageDescriptor, PackageWorkState> ent : curStates.entrySet()) {
                IPackageDescriptor subPkg = ent.getKey();
                if (!newStates.containsKey(subPkg)) {
                    // Nodes found only in the old closure lose their state.
                    diffs.put(subPkg, null);
                }
            }
            // Mark nodes of the new configuration that already have a state for removal
            for (Map.Entry<IPackageDescriptor, PackageWorkState> ent : newStates.entrySet()) {
                IPackageDescriptor subPkg = ent.getKey();
                // Only new-closure nodes that currently have a state are considered, using the
                // same size rule as in the install branch.
                if (curStates.get(subPkg) != null) {
                    Collection<IPackageDescriptor> subSuggested = packageNodeTree.getSuggestedOrIncludedBy(subPkg);
                    subSuggested.removeAll(suggested);
                    if (subSuggested.size() <= 1) {
                        // Only remove those which are not suggested or included by other packages
                        diffs.put(subPkg, PackageWorkState.AUTO_REMOVE);
                    } 
                }
            }
        }
        // Called even when the map is empty.
        work.updateWorkStates(diffs);
    }
    
    public boolean isTestModeFirstTime()
    {
        return testModeFirstTime;
    }
    
    /**
     * Only getSuggests and updateDependentPackageStates read this flag; updateAutoStates does not.
     */
    public void setTestModeFirstTime(boolean testMode)
    {
        testModeFirstTime = testMode;
    }
}
