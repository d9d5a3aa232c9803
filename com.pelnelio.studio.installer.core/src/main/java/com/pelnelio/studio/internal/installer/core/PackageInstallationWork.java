/*
 * Tracks a user's pending install, update and remove choices for packages, and their editable
 * configurations, on top of a read-only installed state and a package registry. The constructor
 * builds a dependency tree of include links and suggest links, where part-kit packages suggest
 * compatible tool packages and optional software, and registers the dependency handler as a
 * listener. Every selection change goes through updateWorkStates: the dependency handler expands
 * the request, each state is adjusted against what is already installed, entries another package
 * still wants are pruned, and the result is stored in workStateMap and sent to listeners. applyTo
 * later turns the stored states and configurations into CoreInstaller queue calls and stage
 * listeners. This object's monitor guards workStateMap, configurations and the cached
 * part-providing packages.
 */
package com.pelnelio.studio.internal.installer.core;

import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerListener;
import com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;
import com.pelnelio.studio.internal.api.installer.core.EPageType;
import com.pelnelio.studio.internal.api.installer.core.ICategoryDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IFeaturePackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageComponent;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationState;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWorkListener;
import com.pelnelio.studio.internal.api.installer.core.IProductDescriptor;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;
import com.pelnelio.studio.internal.api.installer.core.PackageDependencyTree;
import com.pelnelio.studio.internal.api.installer.core.PackageInstallState;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;
import com.pelnelio.studio.internal.api.installer.core.config.IPartKitPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.config.OptionalSoftwareHandler;
import com.pelnelio.studio.internal.api.installer.core.config.PartKitConfigurationProvider;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;

public class PackageInstallationWork implements IPackageInstallationWork
{
	private static final boolean DEBUG = false;
	
	/**
	 * Baseline installed state; never modified here, only read to adjust requested states and to
	 * judge which packages are relevant.
	 */
	private IPackageInstallationState installState;
	/**
	 * Editable configurations per package, filled on first use by getConfiguration from the
	 * current state via copy(regInfo); emptied by clear().
	 */
	private Map<IPackageDescriptor, IPackageConfiguration> configurations = new HashMap<IPackageDescriptor, IPackageConfiguration>();

	/**
	 * Computed on the first call to getPartProvidingPackages and never reset afterwards.
	 */
	private IPackageDescriptor[] partProvidingPackages;
		
	private OptionalSoftwareHandler optionalHandler;
	
	private ListenerList<IPackageInstallationWorkListener> listeners = new ListenerList<IPackageInstallationWorkListener>();
	/**
	 * Set to the current time just before each listener notification; stays 0 until the first one.
	 */
	private long listenerFiredTime;
	
	private List<String> interestedCategories;
	
	protected Map<String, IInstallationProfileInfo> profileMap = new HashMap<String, IInstallationProfileInfo>();
	/**
	 * Rebuilt from scratch on each getAffectedProfiles call.
	 */
	protected Map<String, IInstallationProfileInfo> affectedProfiles = new HashMap<String, IInstallationProfileInfo>();

	/**
	 * Pending action per package; a missing key means no change, and updateWorkStates removes a
	 * key instead of storing null, so values are never null. isDirty reports whether it is
	 * non-empty.
	 */
	private Map<IPackageDescriptor, PackageWorkState> workStateMap = new HashMap<IPackageDescriptor, PackageWorkState>();

	private PackageDependencyHandler dependencyHandler;
	private PackageDependencyTree packageDepTree;
	
	private InstallRegistryInfo regInfo;
	
	private PackageUpdatesInfo updatesInfo;
	
	public PackageInstallationWork(IPackageInstallationState installState,
			InstallRegistryInfo regInfo)
	{
		this.installState = installState;
		this.regInfo = regInfo;
		
		// Runs before the tree is built, so the getAllDescriptors calls in initPackageNodeTree see
		// whatever this call adds to the registry.
		regInfo.getPackageRegistry().ensureFeaturePackages(new NullProgressMonitor());
		
		// Must exist before initPackageNodeTree runs, because that method asks it for relevant
		// optional software.
		optionalHandler = new OptionalSoftwareHandler(this);
		
		packageDepTree = new PackageDependencyTree();
		initPackageNodeTree();
		
		dependencyHandler = new PackageDependencyHandler(this);
		setListenerFiredTime(0);
		// Registered here, so the dependency handler is notified of every selection and
		// configuration change fired later.
		addListener(dependencyHandler);
	}
	
	@Override
	public synchronized String toString()
	{
		// Synchronized so workStateMap cannot change while it is being iterated.
		StringBuilder sb = new StringBuilder();
		sb.append("Work states:\n");
		for (Entry<IPackageDescriptor, PackageWorkState> ent : workStateMap
				.entrySet())
		{
			sb.append('\t').append(ent.getKey().getLabel()).append(": ")
					.append(ent.getValue()).append('\n');
		}
		
		sb.append("Dependency tree:\n");
		sb.append(packageDepTree);
		return sb.toString();
	}
	
	@Override
	public PackageUpdatesInfo getPackageUpdatesInfo()
	{
		return updatesInfo;
	}
	
	@Override
	public void setPackageUpdatesInfo(PackageUpdatesInfo info)
	{
		this.updatesInfo = info;
	}
	
	@Override
	public IProvisioningAgent getProvisioningAgent()
	{
		return installState.getProvisioningAgent();
	}
	
	@Override
	public InstallRegistryInfo getRegistryInfo()
	{
		return regInfo;
	}
	
	public PackageDependencyTree getDependencyTree()
	{
		return packageDepTree;
	}
	
	public PackageDependencyHandler getDependencyHandler()
	{
		return dependencyHandler;
	}
	
	/**
	 * Two passes: the first makes every first-time-page package a root and records each package's
	 * recursive includes; the second adds suggest edges from each part-kit package to every tool
	 * package compatible with at least one of its parts, and to optional feature packages relevant
	 * to its part ids.
	 */
	protected void initPackageNodeTree()
	{
		for (IPackageDescriptor pkg : regInfo.getPackageRegistry()
				.getAllDescriptors())
		{
			if (pkg.getPageType() == EPageType.FIRST_TIME)
				packageDepTree.addRoot(pkg);
			
			IPackageDescriptor[] includedPackages = pkg
					.getIncludedPackages(true);
			packageDepTree.addAllIncludes(pkg, includedPackages);
		}

		for (IPackageDescriptor desc : getPartProvidingPackages())
		{
			// Called during construction, so this already fills configurations with copies for
			// every part-providing package that has a saved configuration.
			IPackageConfiguration cfg = getConfiguration(desc);
			if (cfg instanceof IPartKitPackageConfiguration)
			{
				Collection<IPartDescriptor> pkgParts = ((IPartKitPackageConfiguration) cfg)
						.getAllRelevantParts();
				// The array is sized from the collection and filled in its iteration order; it is
				// only used to query optional software.
				String[] partGroupIds = new String[pkgParts.size()];
				int idx = 0;
				for (IPartOrGroupDescriptorBase<IPartGroupDescriptor> partOrGroup : pkgParts)
					partGroupIds[idx++] = partOrGroup.getId();
				
				for (IPackageDescriptor tool : getRegistryInfo()
						.getPackageRegistry().getAllDescriptors())
				{
					if (isToolPackage(tool))
					{
						// Built once per tool package and reused across all of that kit's parts.
						ICompatibilityQuery<IPartDescriptor> partQuery = PartCompatibility.from(tool);
						for (IPartOrGroupDescriptorBase<IPartGroupDescriptor> partOrGroup : pkgParts)
						{
							if (partQuery.isCompatibleWith(partOrGroup))
							{
								packageDepTree.addSuggests(desc, tool);
								// One compatible part is enough for the edge; breaking avoids
								// adding the same suggestion once per matching part.
								break;
							}
						}
					}
				}
				
				for (IFeaturePackageDescriptor optFeature : optionalHandler
						.getRelevantOptionalSoftware(partGroupIds))
					packageDepTree.addSuggests(desc, optFeature);
			}
		}
	}
	
	@Override
	public IPackageInstallationState getCurrentState()
	{
		return installState;
	}
	
	@Override
	public synchronized boolean isDirty()
	{
		return !workStateMap.isEmpty();
	}
	
	/**
	 * Resets the selections under the lock, then notifies listeners without holding it; they
	 * receive an empty map, so a listener has to reread state rather than diff the argument.
	 */
	@Override
	public void clear()
	{
		synchronized (this)
		{
			configurations.clear();
			workStateMap.clear();
			
			// The optional software defaults and the dependency handler's own bookkeeping are
			// reset together with the maps, so no stale dependency data survives the clear.
			optionalHandler.setDefaults();
			dependencyHandler.clear();
		}
		
		listeners.fire(new ListenerList.IFire<IPackageInstallationWorkListener>()
		{
			@Override
			public void fire(IPackageInstallationWorkListener listener)
			{
				setListenerFiredTime(System.currentTimeMillis());
				listener.changedSelections(PackageInstallationWork.this,
						Collections.<IPackageDescriptor, PackageWorkState>emptyMap());
			}
		});
	}
	
	/**
	 * Works on a snapshot so getConfiguration and the listener calls run without holding the lock
	 * for the whole loop; only packages pending install or update get their configuration reset,
	 * while packages being removed keep theirs.
	 */
	@Override
	public void setDefaults()
	{
		Map<IPackageDescriptor, PackageWorkState> workStateMap;
		synchronized (this)
		{
			workStateMap = new HashMap<IPackageDescriptor, PackageWorkState>(this.workStateMap);
		}
		
		for (IPackageDescriptor pkg : workStateMap.keySet()
				.toArray(new IPackageDescriptor[workStateMap.size()]))
		{
			IPackageConfiguration conf = getConfiguration(pkg);
			PackageWorkState state = workStateMap.get(pkg);
			if (conf != null && state != null
					&& PackageWorkState.isInstallOrUpdate(state))
			{
				// The copy is taken before setDefaults so listeners receive the values as they
				// were before the reset.
				IPackageConfiguration oldConf = conf.copy();
				conf.setDefaults();
				fireChangedConfiguration(oldConf, conf);
			}
		}
	}
	
	@Override
	public synchronized Map<? extends IPackageDescriptor, PackageWorkState> getWorkStates()
	{
		// A copy is returned, so callers can iterate it while selections keep changing.
		return new HashMap<IPackageDescriptor, PackageWorkState>(workStateMap);
	}
	
	
	@Override public synchronized PackageWorkState getWorkState(IPackageDescriptor pkg)
	{
		return workStateMap.get(pkg);
	}

	/**
	 * clear, then apply, then reset configurations; the calls into synchronized methods work
	 * because Java monitors are reentrant. Listeners are notified three times: an empty map, the
	 * new selections, then one notification per reset configuration.
	 */
	@Override
	public synchronized void setWorkStates(Map<? extends IPackageDescriptor, PackageWorkState> pkgStates)
	{
		clear();
		updateWorkStates(pkgStates);
		setDefaults();
	}
	
	/*
	 * This is the main cog in the add/remove/change state machine.
	 * Basically everything comes down to here, and checks for dependency, auto install/uninstall,
	 * what to do when clicking on changing from INSTALL, UPDATE, REMOVE, etc.
	 */
	@Override
	public synchronized void updateWorkStates(Map<? extends IPackageDescriptor, PackageWorkState> requestedStates)
	{
		boolean changed = false;
		// A copy, so the caller's map is never modified and the dependency handler can add or
		// change entries for dependent packages.
		Map<IPackageDescriptor, PackageWorkState> pkgStates = new HashMap<IPackageDescriptor, PackageWorkState>(requestedStates);

		// Entries added or changed by the handler pass through the same adjustment and pruning
		// below as the caller's own entries.
		dependencyHandler.updateDependentPackageStates(pkgStates);

		// Fixup states - remove if not installed
		for (Map.Entry<? extends IPackageDescriptor, PackageWorkState> ent : pkgStates.entrySet())
		{
			IPackageDescriptor pkg = ent.getKey();
			PackageWorkState effState = ent.getValue();
			
			if (effState != null)
			{
				PackageInstallState currentState = installState.getInstallState(pkg); 
			
				// Adjusts each state to what is installed: INSTALL or AUTO_INSTALL on an INSTALLED
				// package becomes UPDATE, UPDATE on anything not INSTALLED becomes INSTALL, and
				// REMOVE or AUTO_REMOVE on a NOT_INSTALLED package becomes null, which later
				// deletes any pending entry. States with no case pass through unchanged.
				switch (effState)
				{
				case INSTALL:
				case AUTO_INSTALL:
					if (currentState == PackageInstallState.INSTALLED)
						effState = PackageWorkState.UPDATE;
					break;
					
				case UPDATE:
					if (currentState != PackageInstallState.INSTALLED)
						effState = PackageWorkState.INSTALL;
					break;
					
				case REMOVE:
				case AUTO_REMOVE:
					if (currentState == PackageInstallState.NOT_INSTALLED)
						effState = null;
					break;
				}
			}
			// setValue during entrySet iteration is allowed for HashMap and leaves the iteration
			// undisturbed.
			ent.setValue(effState);
		}
		
		// The original request is passed so that packages the caller named explicitly are never
		// pruned.
		pkgStates = ensureRequiredPackages(requestedStates, pkgStates);
		
		// Update states 
		for (Map.Entry<? extends IPackageDescriptor, PackageWorkState> ent : pkgStates.entrySet())
		{
			IPackageDescriptor pkg = ent.getKey();
			PackageWorkState effState = ent.getValue();
			
			boolean thisChanged = false;
			PackageWorkState oldState;
			// A null state removes the key, so after this loop the map holds only non-null states.
			if (effState != null)
				oldState = workStateMap.put(pkg, effState);
			else
				oldState = workStateMap.remove(pkg);
			// Enum constants are singletons, so comparing references is enough; removing a package
			// that had no entry (null to null) does not count as a change.
			if (oldState != effState)
				thisChanged = true;
			
			changed |= thisChanged;
		}

		// Listeners get the whole adjusted map, including unchanged entries and null values
		// meaning cleared, and are called while this object's lock is held.
		if (changed)
			fireChangedSelections(Collections.unmodifiableMap(pkgStates));
	}
	
	/**
	 * Returns a copy of the expanded states minus entries for packages that would be dropped as a
	 * side effect although some package outside this change still wants them; a removed entry
	 * means updateWorkStates leaves that package's current work state as it is.
	 */
	private Map<IPackageDescriptor, PackageWorkState> ensureRequiredPackages(
			Map<? extends IPackageDescriptor, PackageWorkState> origPkgStates,
			Map<IPackageDescriptor, PackageWorkState> expandedPkgStates)
	{
		Set<IPackageDescriptor> allExpandedPkgs = new HashSet<IPackageDescriptor>();
		for (IPackageDescriptor pkg : expandedPkgStates.keySet())
		{
			allExpandedPkgs.addAll(packageDepTree.getSuggestedOrIncludedBy(pkg));
		}
		Map<IPackageDescriptor, PackageWorkState> updatedStates = new HashMap<IPackageDescriptor, PackageWorkState>(expandedPkgStates);
		// Fixup states - only remove if no other requester outside the request chain
		
		for (Map.Entry<IPackageDescriptor, PackageWorkState> ent : expandedPkgStates.entrySet())
		{
			IPackageDescriptor pkg = ent.getKey();
			// Only entries the caller did not ask for directly and that are either AUTO_REMOVE, or
			// null while a pending work state exists, are examined; everything else is kept as
			// given.
			if (origPkgStates.containsKey(pkg) ||
					(ent.getValue() != PackageWorkState.AUTO_REMOVE && !(ent.getValue() == null && workStateMap.containsKey(pkg))))
				continue;
			
			// Removing this package... Is anybody requesting it?
			Collection<IPackageDescriptor> suggestedBy = packageDepTree.getSuggestedOrIncludedBy(pkg);
			// With at most one package suggesting or including it there is no other requester to
			// consult, so the removal goes ahead.
			if (suggestedBy.size() <= 1)
				continue;
			
			boolean anyOutside = false;
			boolean keep = false;
			
			// Requesters on the first-time page, or themselves part of this change set, are
			// ignored; any other requester keeps the package if it is pending install or update,
			// or has no pending state and is not NOT_INSTALLED. Example: B is requested by A and
			// C; A is being removed in this change, C is installed with no pending state, so
			// anyOutside and keep become true and B's AUTO_REMOVE entry is dropped.
			for (IPackageDescriptor requester : suggestedBy)
			{
				if (requester.getPageType() == EPageType.FIRST_TIME
						|| expandedPkgStates.containsKey(requester))
					continue;
				
				anyOutside = true;
				PackageWorkState expState = workStateMap.get(requester);
				if (expState == null)
				{
					if (installState.getInstallState(requester) != PackageInstallState.NOT_INSTALLED)
						keep = true;
				} else
				{
					if (PackageWorkState.isInstallOrUpdate(expState))
						keep = true;
				}
			}
			
			if (keep && anyOutside)
			{
				updatedStates.remove(pkg);
			}
		}
		
		return updatedStates;
	}
	
	/**
	 * Collects packages whose work state passes isInstall, together with their recursive includes;
	 * the set keeps a shared include only once, and the array order is unspecified.
	 */
	@Override public synchronized IPackageDescriptor[] getAllToInstall()
	{
		Set<IPackageDescriptor> all = new HashSet<IPackageDescriptor>();
		for (Entry<IPackageDescriptor, PackageWorkState> ent : workStateMap.entrySet())
		{
			IPackageDescriptor pkg = ent.getKey();
			if (PackageWorkState.isInstall(ent.getValue()))
			{
				all.add(pkg);
				all.addAll(Arrays.asList(pkg.getIncludedPackages(true)));
			}
		}
		return all.toArray(new IPackageDescriptor[all.size()]);
	}
	
	/**
	 * Same as getAllToInstall but for states passing isRemove, again including recursive includes.
	 */
	@Override public synchronized IPackageDescriptor[] getAllToRemove()
	{
		Set<IPackageDescriptor> all = new HashSet<IPackageDescriptor>();
		for (Entry<IPackageDescriptor, PackageWorkState> ent : workStateMap.entrySet())
		{
			IPackageDescriptor pkg = ent.getKey();
			if (PackageWorkState.isRemove(ent.getValue()))
			{
				all.add(pkg);
				all.addAll(Arrays.asList(pkg.getIncludedPackages(true)));
			}
		}
		return all.toArray(new IPackageDescriptor[all.size()]);
	}
	
	/**
	 * Only packages whose configuration has already been created in configurations are checked;
	 * among those, only customized ones are returned.
	 */
	@Override public IPackageDescriptor[] getAllToConfigure()
	{
		List<IPackageDescriptor> configs = new ArrayList<IPackageDescriptor>();
		for (IPackageDescriptor desc : configurations.keySet())
		{
			IPackageConfiguration config = getConfiguration(desc);
			if (config != null && config.isCustomized())
				configs.add(desc);
		}
		return configs.toArray(new IPackageDescriptor[configs.size()]);
	}
	
	/**
	 * Each listener notification updates the fired time just before that listener is called.
	 */
	@Override public void fireChangedConfiguration(final IPackageConfiguration oldConf, 
			final IPackageConfiguration conf)
	{
		listeners.fire(new ListenerList.IFire<IPackageInstallationWorkListener>()
		{
			@Override
			public void fire(IPackageInstallationWorkListener listener)
			{
				setListenerFiredTime(System.currentTimeMillis());
				listener.changedConfiguration(PackageInstallationWork.this, oldConf, conf);
			}
		});
	}

	@Override public void fireChangedSelections(final Map<? extends IPackageDescriptor, PackageWorkState> states)
	{
		listeners.fire(new ListenerList.IFire<IPackageInstallationWorkListener>()
		{
			@Override
			public void fire(IPackageInstallationWorkListener listener)
			{
				setListenerFiredTime(System.currentTimeMillis());
				listener.changedSelections(PackageInstallationWork.this, states);
			}
		});
	}
	
	public IPackageConfiguration getDefaultConfiguration(IPackageDescriptor pkg)
	{
		return null;
	}
		
	/**
	 * Creates the editable copy on first request; when the current state has no configuration,
	 * null is returned and nothing is cached, so the lookup repeats on the next call.
	 */
	@Override public synchronized IPackageConfiguration getConfiguration(IPackageDescriptor pkg)
	{
		IPackageConfiguration conf = configurations.get(pkg);
		if (conf == null)
		{
			conf = getCurrentState().getConfiguration(pkg);
			if (conf != null)
			{
				conf = conf.copy(regInfo);
				configurations.put(pkg, conf);
			}
		}
		return conf;
	}

	/**
	 * Gets the configuration saved in the current install state; unlike
	 * getConfiguration() it returns that configuration itself rather than a
	 * working copy.
	 */
	public IPackageConfiguration getCurrentConfiguration(IPackageDescriptor pkg)
	{
		IPackageConfiguration conf = getCurrentState().getConfiguration(pkg);
		if (conf != null)
		{
			return conf;
		}
		else // if there is no current configuration saved -- we need to retrieve a regular one
		{
			return getConfiguration(pkg);
		}
	}
	
	@Override public IPackageDescriptor[] getFirstTimePackages()
	{
		// A LinkedHashSet keeps registry order while dropping repeated descriptors.
		Set<IPackageDescriptor> firstTimePackages = new LinkedHashSet<IPackageDescriptor>();
		for (IPackageDescriptor desc : getRegistryInfo().getPackageRegistry().getAllDescriptors())
		{
			if (desc.getPageType() == EPageType.FIRST_TIME)
				firstTimePackages.add(desc);
		}
		return firstTimePackages.toArray(new IPackageDescriptor[firstTimePackages.size()]);
	}

	/**
	 * Counts only part-providing packages with a pending state other than REMOVE; an installed
	 * package with no pending state contributes nothing here, unlike in getAllRelevantParts.
	 */
	@Override public synchronized Set<IPartDescriptor> getRelevantParts()
	{
		Set<IPartDescriptor> parts = new HashSet<IPartDescriptor>();
		for (IPackageDescriptor desc : getPartProvidingPackages())
		{
			PackageWorkState state = workStateMap.get(desc);
			boolean relevant = false;
			if (state == PackageWorkState.REMOVE)
				relevant = false;
			else if (state != null && state != PackageWorkState.REMOVE)
				relevant = true;
			if (relevant)
			{
				IPackageConfiguration cfg = getConfiguration(desc);
				assert cfg instanceof IPartKitPackageConfiguration;
				if (cfg instanceof IPartKitPackageConfiguration)
				{
					Collection<IPartDescriptor> pkgParts = ((IPartKitPackageConfiguration) cfg).getRelevantParts();
					parts.addAll(pkgParts);
				}
			}
		}
		
		return parts;
	}

	/**
	 * Projects the outcome of the pending work: a pending state decides relevance (install or
	 * update counts), otherwise the package counts if it is not NOT_INSTALLED.
	 */
	@Override public synchronized Set<IPartDescriptor> getAllRelevantParts()
	{
		Set<IPartDescriptor> parts = new HashSet<IPartDescriptor>();
		for (IPackageDescriptor desc : getPartProvidingPackages())
		{
			PackageWorkState workState = getWorkState(desc);
			PackageInstallState pkgInstallState = installState.getInstallState(desc);
			
			boolean isRelevant;
			if (workState != null)
				isRelevant = PackageWorkState.isInstallOrUpdate(workState);
			else
				isRelevant = pkgInstallState != PackageInstallState.NOT_INSTALLED;

			if (isRelevant)
			{
				IPackageConfiguration cfg = getConfiguration(desc);
				if (cfg instanceof IPartKitPackageConfiguration)
				{
					Collection<IPartDescriptor> pkgParts = ((IPartKitPackageConfiguration) cfg).getRelevantParts();
					parts.addAll(pkgParts);
				}
			}
		}
		
		return parts;
	}
	
	/**
	 * Retrieves the relevant parts per the current state of the currently installed
	 * packages (not the ones being selected).
	 */
	@Override public synchronized Set<IPartDescriptor> getCurrentRelevantParts()
	{
		Set<IPartDescriptor> parts = new HashSet<IPartDescriptor>();
		for (IPackageDescriptor desc : getPartProvidingPackages())
		{
			PackageInstallState pkgInstallState = installState.getInstallState(desc);
			
			boolean isRelevant = pkgInstallState != PackageInstallState.NOT_INSTALLED;

			if (isRelevant)
			{
				IPackageConfiguration cfg = getCurrentConfiguration(desc);
				if (cfg instanceof IPartKitPackageConfiguration)
				{
					Collection<IPartDescriptor> pkgParts = ((IPartKitPackageConfiguration) cfg).getRelevantParts();
					parts.addAll(pkgParts);
				}
			}
		}
		
		return parts;
	}
	
	/**
	 * Synchronized, so the cache is built once; a PART_SUPPORT package qualifies only if its
	 * configuration provider is a PartKitConfigurationProvider, and any other is logged and left
	 * out, which happens once because the result is cached.
	 */
	@Override public synchronized IPackageDescriptor[] getPartProvidingPackages()
	{
		if (partProvidingPackages == null)
		{
			Set<IPackageDescriptor> partPackages = new LinkedHashSet<IPackageDescriptor>();
			for (IPackageDescriptor desc : getRegistryInfo().getPackageRegistry().getAllDescriptors())
			{
				if (desc.getPageType() == EPageType.PART_SUPPORT)
				{
					if (desc.getConfigurationProvider() != null &&
							PartKitConfigurationProvider.class.isAssignableFrom(desc.getConfigurationProvider()))
						partPackages.add(desc);
					else
						Activator.reporter.logWarning("*** suspicious package: " + desc
								.getLabel() + " is on the PART_SUPPORT page but does not have " +
										"PartKitConfigurationProvider");
				}
			}
			partProvidingPackages = partPackages.toArray(new IPackageDescriptor[partPackages.size()]);
		}
		return partProvidingPackages;
	}

	/**
	 * Retrieves the available tool packages matching the states passed in.
	 * In general it will match the set of parts with all the states for this work
	 * object and all the tool packages, returning a list of tool packages compatible
	 * with the resulting parts.
	 */
	public synchronized IPackageDescriptor[] getAvailableToolPackages(
			Map<? extends IPackageDescriptor, PackageWorkState> states)
	{
		Set<IPackageDescriptor> partDepPackages = new LinkedHashSet<>();
		
		Collection<IPartDescriptor> pogs = getRelevantParts();
		nextDesc: for (IPackageDescriptor desc : getRegistryInfo().getPackageRegistry().getAllDescriptors())
		{
			if (isToolPackage(desc))
			{
				PackageWorkState workState = states.get(desc);
				if (workState == null)
					workState = workStateMap.get(desc);
				PackageInstallState installState = getCurrentState().getInstallState(desc);
				boolean isRelevant;
				if (workState != null)
					isRelevant = PackageWorkState.isInstallOrUpdate(workState);
				else
					isRelevant = installState != PackageInstallState.NOT_INSTALLED;
				if (isRelevant)
				{
					for (IPartOrGroupDescriptorBase<IPartGroupDescriptor> partOrGroup : pogs)
					{
						if (PartCompatibility.from(desc).isCompatibleWith(partOrGroup))
						{
							partDepPackages.add(desc);
							// The first compatible part is enough; the labelled continue moves on
							// to the next descriptor.
							continue nextDesc;
						}
					}
				}
			}
		}
		
		return partDepPackages.toArray(new IPackageDescriptor[partDepPackages.size()]);
	}

	/**
	 * Starts from the tool packages compatible with the projected parts, then appends every other
	 * tool package that is currently INSTALLED, keeping insertion order and no duplicates.
	 */
	@Override public synchronized IPackageDescriptor[] getAllToolPackages()
	{
		IPackageDescriptor[] currentToolPackages = getCurrentToolPackages();
		Set<IPackageDescriptor> toolPackages = new LinkedHashSet<IPackageDescriptor>(Arrays.asList(currentToolPackages));
		
		for (IPackageDescriptor desc : getRegistryInfo().getPackageRegistry().getAllDescriptors())
		{
			if (isToolPackage(desc))
			{
				if (!toolPackages.contains(desc))
				{
					PackageInstallState installState = getCurrentState().getInstallState(desc);
					if (installState == PackageInstallState.INSTALLED)							
						toolPackages.add(desc);
				}
			}
		}
		
		return toolPackages.toArray(new IPackageDescriptor[toolPackages.size()]);
	}
	
	/**
	 * A tool package is included when it is compatible with any projected relevant part, whatever
	 * its own install or work state; no relevant parts means an empty result.
	 */
	@Override public synchronized IPackageDescriptor[] getCurrentToolPackages()
	{
		Set<IPackageDescriptor> toolPackages = new LinkedHashSet<IPackageDescriptor>();
		
		Collection<IPartDescriptor> pogs = getAllRelevantParts();
		nextDesc: for (IPackageDescriptor desc : getRegistryInfo().getPackageRegistry().getAllDescriptors())
		{
			if (isToolPackage(desc))
			{
				for (IPartOrGroupDescriptorBase<IPartGroupDescriptor> partOrGroup : pogs)
				{
					if (PartCompatibility.from(desc).isCompatibleWith(partOrGroup))
					{
						toolPackages.add(desc);
						continue nextDesc;
					}
				}
			}
		}
		
		return toolPackages.toArray(new IPackageDescriptor[toolPackages.size()]);
	}

	/**
	 * A package counts as a tool only if its category is found and that category sits on the TOOLS
	 * page; a missing category yields false.
	 */
	private boolean isToolPackage(IPackageDescriptor desc)
	{
		ICategoryDescriptor cat = desc.getRegistry().findCategoryDescriptor(desc.getCategoryId());
		if (cat != null && cat.getPageType() == EPageType.TOOLS)
			return true;
		else
			return false;
	}

	/**
	 * First-time and part-support packages are always included; any other package is included only
	 * if compatible with a projected relevant part, so with no relevant parts the result holds
	 * just those two page types.
	 */
	@Override public synchronized IPackageDescriptor[] getCurrentRelevantPackages()
	{
		Set<IPackageDescriptor> pkgs = new LinkedHashSet<IPackageDescriptor>();
		Collection<IPartDescriptor> pogs = getAllRelevantParts();
		nextDesc: for (IPackageDescriptor desc : regInfo.getPackageRegistry().getAllDescriptors())
		{
			if (desc.getPageType() == EPageType.FIRST_TIME || desc.getPageType() == EPageType.PART_SUPPORT)
			{
				pkgs.add(desc);
			} else
			{
				for (IPartOrGroupDescriptorBase<IPartGroupDescriptor> partOrGroup : pogs)
				{
					if (PartCompatibility.from(desc).isCompatibleWith(partOrGroup))
					{
						pkgs.add(desc);
						continue nextDesc;
					}
				}
			}
		}
		
		return pkgs.toArray(new IPackageDescriptor[pkgs.size()]);
	}

	@Override public OptionalSoftwareHandler getOptionalSoftwareHandler()
	{
		return optionalHandler;
	}
	
	/**
	 * The install set comes first; customized packages are added only if some form of them is
	 * already installed, since packages not installed already appear in the install set when they
	 * are being installed.
	 */
	@Override public IPackageDescriptor[] getAllToInstallOrConfigure()
	{
		Set<IPackageDescriptor> pkgs = new LinkedHashSet<IPackageDescriptor>();
		pkgs.addAll(Arrays.asList(getAllToInstall()));
		for (IPackageDescriptor desc : getAllToConfigure())
		{
			if (getCurrentState().getInstallState(desc) != PackageInstallState.NOT_INSTALLED)
				pkgs.add(desc);
		}
		
		return pkgs.toArray(new IPackageDescriptor[pkgs.size()]);
	}
	
	

	/**
	 * Keyed by profile id, so each profile appears once however many packages map to it.
	 */
	@Override public synchronized IInstallationProfileInfo[] getAffectedProfiles()
	{
		affectedProfiles.clear();
		for (String profileId : getRelevantProfileIds())
		{
			IInstallationProfileInfo info = installState.getProfileInfo(profileId);
			affectedProfiles.put(profileId, info);
		}
		
		return affectedProfiles.values().toArray(
				new IInstallationProfileInfo[affectedProfiles.size()]);
	}


	/**
	 * The effective profile is always present, plus the product profile of every product with a
	 * pending work state and of every product not NOT_INSTALLED; the lock is held only while
	 * workStateMap is read.
	 */
	@Override public String[] getRelevantProfileIds()
	{
		Set<String> profiles = new HashSet<String>();
		profiles.add(P2InstallerUtils.getEffectiveProfile());
		synchronized (this)
		{
			for (IPackageDescriptor pkg : workStateMap.keySet())
			{
				if (pkg instanceof IProductDescriptor)
					profiles.add(((IProductDescriptor) pkg).getProductProfileId());
			}
		}
		
		for (IPackageDescriptor pkg : regInfo.getPackageRegistry().getAllDescriptors())
		{
			if (pkg instanceof IProductDescriptor)
			{
				if (getCurrentState().getInstallState(pkg) != PackageInstallState.NOT_INSTALLED)
					profiles.add(((IProductDescriptor) pkg).getProductProfileId());
			}
		}
		
		return profiles.toArray(new String[profiles.size()]);
	}

	@Override public void applyTo(CoreInstaller installer)
	{
		// Update information is queued first, before any of the per-package calls below.
		if (updatesInfo != null)
			updatesInfo.applyTo(installer);
		
		final Map<IPackageDescriptor, ICoreInstallerListener> pkgListeners =
				new HashMap<IPackageDescriptor, ICoreInstallerListener>();
		
		Map<IPackageDescriptor, PackageWorkState> workStateMap;
		synchronized (this)
		{
			// Snapshot so the installer calls run without holding the lock; the anonymous listener
			// below captures this local copy, not the live field.
			workStateMap = new HashMap<IPackageDescriptor, PackageWorkState>(this.workStateMap);
		}
		
		for (Entry<? extends IPackageDescriptor, PackageWorkState> ent : workStateMap
				.entrySet())
		{
			IPackageDescriptor desc = ent.getKey();
			final PackageWorkState state = ent.getValue();
			// May create the editable configuration here, which also makes it visible to the later
			// loop over configurations.
			IPackageConfiguration config = getConfiguration(desc);
			if (config != null)
			{
				config.queueChangesTo(this, installer);
				ICoreInstallerListener listener = config.getInstallerListener();
				if (listener != null)
					pkgListeners.put(desc, listener);
			}
			// Safe to switch without a null check, because the snapshot holds no null values.
			switch (state)
			{
			case INSTALL:
			case AUTO_INSTALL:
				for (IPackageComponent comp : desc.getPackageComponents(true))
				{
					String[] ius = comp.getInstallableUnits();
					installer.queueInstallIUs(comp.getProfileId(), ius);
				}
				break;
			// Updates are queued with the same install call as new installs; the installer gets no
			// separate update request from this loop.
			case UPDATE:
				for (IPackageComponent comp : desc.getPackageComponents(true))
				{
					String[] ius = comp.getInstallableUnits();
					installer.queueInstallIUs(comp.getProfileId(), ius);
				}
				break;
				
			case REMOVE:
			case AUTO_REMOVE:
				for (IPackageComponent comp : desc.getPackageComponents(true))
				{
					String[] ius = comp.getInstallableUnits();
					installer.queueRemoveIUs(comp.getProfileId(), ius);
				}
				break;
			}
		}
		
		
		// Runs after all removals are queued: every installable unit of each installed,
		// non-first-time package with no pending work is passed to undoRemoveIUs, one unit per
		// call.
		for (IPackageDescriptor pkg : getRegistryInfo().getPackageRegistry().getAllDescriptors())
		{
			if (pkg.getPageType() != EPageType.FIRST_TIME)
			{
				if (!workStateMap.containsKey(pkg))
				{
					if (installState.getInstallState(pkg) != PackageInstallState.NOT_INSTALLED)
					{
						for (IPackageComponent comp : pkg.getPackageComponents(true))
						{
							String[] ius = comp.getInstallableUnits();
							for (String iu : ius)
								installer.undoRemoveIUs(comp.getProfileId(), new String[] { iu });
						}
					}
				}
			}
		}
		
		// Also collects listeners for packages with no pending work that are installed in some
		// form, and for packages being updated; for an update this puts the same entry already
		// added in the first loop again.
		for (Entry<IPackageDescriptor, IPackageConfiguration> ent : configurations.entrySet())
		{
			IPackageDescriptor desc = ent.getKey();
			PackageWorkState pkgWork = workStateMap.get(desc);
			if ((pkgWork == null && installState.getInstallState(desc) != PackageInstallState.NOT_INSTALLED) ||
					// applies to packages that are being updated, since their workstateMap contains UPDATE
					(pkgWork == PackageWorkState.UPDATE))
			{
				IPackageConfiguration config = ent.getValue();
					if (config != null)
					{
						ICoreInstallerListener listener = config.getInstallerListener();
						if (listener != null)
							pkgListeners.put(desc, listener);
					}
			}
		}
		
		// One combined listener forwards each stage to the per-package listeners, filtered by the
		// snapshot's work state. A package with no pending state reads null, so it only receives
		// BOUNDARY events; REMOVAL needs isRemove, INSTALL needs isInstall, and UPDATE needs
		// exactly UPDATE.
		installer.addListener(new ICoreInstallerListener()
		{
			@Override
			public void preStage(PreInstallEvent event)
					throws CoreException
			{
				for (Entry<IPackageDescriptor, ICoreInstallerListener> ent : pkgListeners.entrySet()) {
					ICoreInstallerListener listener = ent.getValue();
					PackageWorkState workState;
					// This reads the captured snapshot, so selection changes made after applyTo do
					// not affect which listeners run.
					synchronized (PackageInstallationWork.this){
						workState = workStateMap.get(ent.getKey());
					}
					if (listener != null)
					{
						switch (event.stage)
						{
						case REMOVAL:
							if (PackageWorkState.isRemove(workState))
								listener.preStage(event);
							break;
						case INSTALL:
							if (PackageWorkState.isInstall(workState))
								listener.preStage(event);
							break;
						case UPDATE:
							if (workState == PackageWorkState.UPDATE)
								listener.preStage(event);
							break;
						case BOUNDARY:
							listener.preStage(event);
							break;
						default:
							assert false;
						}
					}
				}
			}
			
			@Override
			public void postStage(PostInstallEvent event)
					throws CoreException
			{
				for (Entry<IPackageDescriptor, ICoreInstallerListener> ent : pkgListeners.entrySet()) {
					ICoreInstallerListener listener = ent.getValue();
					PackageWorkState workState;
					synchronized (PackageInstallationWork.this)
					{
						workState = workStateMap.get(ent.getKey());
					}
					if (listener != null)
					{
						switch (event.stage)
						{
						case REMOVAL:
							if (PackageWorkState.isRemove(workState))
								listener.postStage(event);
							break;
						case INSTALL:
							if (PackageWorkState.isInstall(workState))
								listener.postStage(event);
							break;
						case UPDATE:
							if (workState == PackageWorkState.UPDATE)
								listener.postStage(event);
							break;
						case BOUNDARY:
							listener.postStage(event);
							break;
						default:
							assert false;
						}	
					}
				}
			}
		});
	}
	
	@Override public void addListener(IPackageInstallationWorkListener listener)
	{
		listeners.add(listener);
	}
	
	@Override public void removeListener(IPackageInstallationWorkListener listener)
	{
		listeners.remove(listener);
	}
	
	@Override public synchronized long getListenerFiredTime()
	{
		return listenerFiredTime;
	}

	private synchronized void setListenerFiredTime(long listenerFiredTime)
	{
		this.listenerFiredTime = listenerFiredTime;
	}

	@Override public List<String> getInterestedCategoriesOverride()
	{
		return interestedCategories;
	}
	
	@Override public void setInterestedCategoriesOverride(List<String> interestedCategories)
	{
		this.interestedCategories = interestedCategories;
	}
	
	/**
	 * Unlike updateWorkStates, this sends no notification and does no dependency handling.
	 */
	public synchronized void removeWorkState(IPackageDescriptor pkg)
	{
		workStateMap.remove(pkg);
	}
	
	/**
	 * Replaces the editable configuration under the package named by the configuration itself;
	 * oldConf is null when none had been created, and listeners are called while the lock is held.
	 */
	public synchronized void setConfiguration(IPackageConfiguration conf)
	{
		IPackageDescriptor pkg = conf.getPackageDescriptor();
		IPackageConfiguration oldConf = configurations.get(pkg);
		configurations.put(pkg, conf);
		
		fireChangedConfiguration(oldConf, conf);
	}
}
