package com.pelnelio.studio.internal.installer.core.updates;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.studio.internal.api.installer.core.EPageType;
import com.pelnelio.studio.internal.api.installer.core.IFeaturePackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageComponent;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationState;
import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;
import com.pelnelio.studio.internal.api.installer.core.InstallerUtils;
import com.pelnelio.studio.internal.api.installer.core.PackageInstallState;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;
import com.pelnelio.studio.internal.installer.core.Activator;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;

/**
 * Package stage of the metadata update. Call fetchCurrentState before detectDiffs, because
 * detectDiffs reads the snapshot it records (originalDescriptors, packageToIUsMap). fetchMetadata
 * fills newPkgRegistry, which detectDiffs compares against that snapshot.
 */
@SuppressWarnings("restriction")
public class PackageMetadataUpdaterHandler extends BaseMetadataUpdaterStage {

	private IPackageRegistry oldPkgRegistry;
	private IPackageRegistry newPkgRegistry;
	private IPackageDescriptor[] currentDescriptors;
	private IPackageInstallationState installationState;
	private HashMap<IPackageDescriptor,Set<String>> packageToIUsMap;
	private HashMap<IPackageDescriptor,Collection<String>> addPackageIUs;
	private HashMap<IPackageDescriptor,Collection<String>> removePackageIUs;
	private IPackageDescriptor[] originalDescriptors;
	private HashSet<String> unpackagedIUs;

	public PackageMetadataUpdaterHandler(SLSMetadataUpdater updater) {
		super(updater);
		// The old side is the live registry instance, and the new side is the updater's separate
		// registry, so both states can be held at once.
		this.oldPkgRegistry = IPackageRegistry.INSTANCE;
		this.newPkgRegistry = updater.getNewPkgRegistry();
	}

	@Override
	public String getNamespace() {
		return "com.pelnelio.ide.p2.packages.addon";
	}

	/**
	 * Records the IU IDs of the given packages, so the old state can later be
	 * compared with the new state.
	 */
	private void recordOriginalPackageIUs(IPackageDescriptor[] descs) {
	    // Maps package descriptors to the set of their IU IDs
	    packageToIUsMap = new HashMap<IPackageDescriptor,Set<String>>();
	    for (IPackageDescriptor pkg : descs) {
	        Set<String> curIUs = fetchPackageIUs(pkg, true);
            packageToIUsMap.put(pkg, curIUs);
	    }
	}

	/**
	 * Union of IU IDs across all components, so an ID shared by two components appears once. A
	 * package with no components yields an empty set.
	 */
	protected Set<String> fetchPackageIUs(IPackageDescriptor pkg, boolean recurse) {
        Set<String> curIUs = new HashSet<String>();
        for (IPackageComponent comp : pkg.getPackageComponents(recurse)) {
            curIUs.addAll(Arrays.asList(comp.getInstallableUnits()));
        }
        return curIUs;
    }

    protected String[] getCurrentPackageIds() {
        return oldPkgRegistry.getAllDescriptorIds();
    }

	/**
	 * This method is used to save the current "state" of the packages as they
	 * exist before the updates are pulled from the repos. Once an update is
	 * applied, the pkg registry will be updated with the new state of the
	 * packages. The saved state allows us to compute which changes were made
	 * along the way from old to new.
	 */
	@Override
	public void fetchCurrentState(IProgressMonitor monitor) {
	    // Runs before the descriptors are read, so feature packages are part of the recorded
	    // snapshot.
	    oldPkgRegistry.ensureFeaturePackages(monitor);
		originalDescriptors = oldPkgRegistry.getAllDescriptors();
		recordOriginalPackageIUs(originalDescriptors);
	}

	/**
	 * Returns a mapping of database URIs to IUs that contributed the databases.
	 */
	protected Map<URI, String> fetchPackageDatabaseURIs(Collection<IInstallableUnit> ius, IProgressMonitor monitor) {
		monitor.beginTask("Downloading package metadata", ius.size());
		
		Map<URI, String> uris = new HashMap<URI, String>();

		// With p2 installation disabled, no IU is inspected and the current registry's databases
		// are reused with no contributing IU. The ius collection then only sizes the progress
		// task.
		if (P2InstallerUtils.isP2InstallationDisabled()) {
		    for (URI uri : IPackageRegistry.INSTANCE.getAllDatabases()) {
		        uris.put(uri, null); // no contributing IU
		    }
		}
		else {
			for (IInstallableUnit iu : ius) {
				// Collect the package databases contributed by this IU.
				MetadataUtils.peekForExtensions(agent, uris, iu, ".packages", new SubProgressMonitor(monitor, 1));
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
			}
		}

		monitor.done();

		return uris;
	}

	protected IInstallableUnit testGetIuFor(IProfile profile, String iuId) {
		// NOP for normal (no-test) mode.
		return null;
	}

	@Override
	public void fetchMetadata(Collection<IInstallableUnit> ius, IProgressMonitor monitor) {
        if (SLSMetadataUpdater.DEBUG) {
            System.out.println("Starting Package Update Check");
            System.out.println("Package Databases Before Update:\n\t" + TextUtils.catenateStrings(oldPkgRegistry.getAllDatabases(), "\n\t"));
        }
	    Map<URI,String> dbs = fetchPackageDatabaseURIs(ius, monitor);
        if (SLSMetadataUpdater.DEBUG) {
            System.out.println("Package Databases After Update:\n\t" + TextUtils.catenateStrings(dbs.keySet(), "\n\t"));
        }
		// populate the new registry from the fetched databases
		newPkgRegistry.resetRegistry();
        // Each database is registered with the ID of the IU that contributed it, or null when p2
        // installation is disabled.
        for (Map.Entry<URI,String> ent : dbs.entrySet()) {
            newPkgRegistry.registerDatabase(ent.getKey(), ent.getValue());
        }
	}

	/**
	 * Precondition: unpackagedIUs must already hold every updated IU ID. After each package, the
	 * IDs it claims are removed, so only IDs owned by no package remain for the core/external
	 * split.
	 */
	protected Collection<IPackageDescriptor> detectUpdatedPackages(IPackageDescriptor[] descs, Collection<String> updatedIUs) {
		Collection<IPackageDescriptor> updated = new HashSet<IPackageDescriptor>();
		Set<String> packagedIUs = new HashSet<String>();

		for (IPackageDescriptor pkg : descs) {
			checkUpdatedPackage(updatedIUs, packagedIUs, updated, pkg);
			unpackagedIUs.removeAll(packagedIUs);
		}

		return updated;
	}

	/**
	 * For each component, the first updated IU marks all of that component's IUs as packaged, even
	 * when the package itself is not counted as updated. The break leaves only the inner loop, so
	 * later components are still checked.
	 */
	protected void checkUpdatedPackage(Collection<String> updatedIUs,
			Set<String> packagedIUs, Collection<IPackageDescriptor> updated,
			IPackageDescriptor pkg) {
		for (IPackageComponent comp : pkg.getPackageComponents(true)) {
			String[] ius = comp.getInstallableUnits();
			for (String iu : ius) {
				if (updatedIUs.contains(iu)) {
					// Only add to "updated" set if the package is installed and a
					// previous package descriptor exists to detect the update against.
					if (installationState.getInstallState(pkg) == PackageInstallState.INSTALLED
							&& oldPkgRegistry.findDescriptor(pkg.getId()) != null
							&& pkg.getPageType() != EPageType.FIRST_TIME) {
						updated.add(pkg);
					}
					// Take note that the package IUs are already packaged, so don't list those in the general set.
					packagedIUs.addAll(Arrays.asList(ius));
					break;
				}
			}
		}
	}

	/**
	 * matches() requires the whole ID to match the pattern. IDs that are not in the profile are
	 * dropped silently.
	 */
	private Collection<IInstallableUnit> getFilteredUnpackagedIUs(String patternStr) {
		Pattern pattern = Pattern.compile(patternStr);
		Set<IInstallableUnit> ius = new HashSet<IInstallableUnit>();
		Map<String, IInstallableUnit> idToIUMap = installationState.getProfileInfo(profileId).getIdToIUMap();

		for (String iuId : unpackagedIUs) {
			if (pattern.matcher(iuId).matches()) {
				IInstallableUnit iu = idToIUMap.get(iuId);
				if (iu != null) {
					ius.add(iu);
				}
			}
		}

		return ius;
	}

	private Collection<IInstallableUnit> getUpdatedCoreIUs() {
		// For example, "com.pelnelio.foo" matches, but "com.pelneliox.foo" does not, because a dot
		// must follow the prefix.
		return getFilteredUnpackagedIUs("com\\.(pelnelio|ember)\\..*");
	}

	private Collection<IInstallableUnit> getUpdatedExternalIUs() {
		// This negative lookahead is the exact complement of the core pattern, so each unpackaged
		// ID in the profile lands in exactly one of the two lists. For example, "org.eclipse.cdt"
		// is external.
		return getFilteredUnpackagedIUs("(?!com\\.(pelnelio|ember)\\.).*");
	}

	private void detectPackageIUChanges(PackageUpdatesInfo updatesInfo, IPackageDescriptor[] descs) {
		addPackageIUs = new HashMap<IPackageDescriptor, Collection<String>>();
		removePackageIUs = new HashMap<IPackageDescriptor, Collection<String>>();

		// Originally recorded packages not yet seen in the new descriptor list.
		Set<IPackageDescriptor> unvisited = new HashSet<IPackageDescriptor>(packageToIUsMap.keySet());

		// Packages missing from packageToIUsMap, such as newly added ones, are skipped inside
		// detectPackageIUChanges(pkg).
		for (IPackageDescriptor pkg : descs) {
			unvisited.remove(pkg);

			if (installationState.getInstallState(pkg) != PackageInstallState.INSTALLED) {
				// Don't report changes for packages that aren't installed.
				continue;
			}

			detectPackageIUChanges(pkg);
		}

		updatesInfo.getPackageIUsToAdd().putAll(getPackageIUs(addPackageIUs));

		updatesInfo.getPackageIUsToRemove().putAll(getPackageIUs(removePackageIUs));
	}

	private void detectPackageIUChanges(IPackageDescriptor pkg) {
		// The recorded map is keyed by the original descriptors. A new descriptor finds its set
		// only if it equals one of them.
		Set<String> origIUs = packageToIUsMap.get(pkg);
		if (origIUs == null) {
			// No original IU set was recorded for this package.
			return;
		}

		Set<String> curIUs = fetchPackageIUs(pkg, true);

		// Work on copies of both sets, expanded with their dependencies from the profile info.
		origIUs = new HashSet<String>(origIUs);
		boolean allOrigFound = populateDependencies(origIUs);
		curIUs = new HashSet<String>(curIUs);
		boolean allCurFound = populateDependencies(curIUs);

		// Identify added and removed
		Set<String> addedIUs = new HashSet<String>(curIUs);
		Set<String> removedIUs = new HashSet<String>(origIUs);
		addedIUs.removeAll(origIUs);
		removedIUs.removeAll(curIUs);

		// Take note of IU adjustments
		if (!addedIUs.isEmpty()) {
			// Additions are reported even when some IDs were not found. Only removals require both
			// sides to be fully resolved.
			addPackageIUs.put(pkg, addedIUs);
		}

		if (!removedIUs.isEmpty()) {
			// Take note of IU adjustments, but only if we found all of the IUs for both sides.
			// Better to simply "not report" the IU removal than to report something bogus.
			if (allOrigFound && allCurFound) {
				removePackageIUs.put(pkg, removedIUs);
			}
			else {
				Activator.reporter.logWarning("Cannot locate all IUs for '" + pkg.getId() + "'; ignoring potential 'removed feature' differences");
			}
		}
	}

	/**
	 * Expands the set in place to its dependency closure and stops after a pass that adds nothing.
	 * It iterates over an array snapshot so the set can grow during the pass. Returns false if any
	 * ID, including an added dependency, is missing from the profile.
	 */
	protected boolean populateDependencies(Set<String> curIUs) {
		IInstallationProfileInfo profileInfo = installationState.getProfileInfo(profileId);
		Map<String, IInstallableUnit> idToIUMap = profileInfo.getIdToIUMap();

		boolean allFound = true;
		while (true) {
			boolean changed = false;
			for (String realIUId : curIUs.toArray(new String[curIUs.size()])) {
				IInstallableUnit iu = idToIUMap.get(realIUId);
				if (iu != null) {
					Set<IInstallableUnit> deps = profileInfo.findAllDependenciesOf(iu);
					for (IInstallableUnit dep : deps) {
						changed |= curIUs.add(dep.getId());
					}
				}
				else {
					// The IU is not in the profile.
					allFound = false;
				}
			}
			
			if (!changed) {
				break;
			}
		}
		return allFound;
	}

	/**
	 * Converts ID sets to IU objects. IDs that cannot be resolved are logged and dropped, and a
	 * package left with no IUs is omitted from the result.
	 */
	private Map<IPackageDescriptor,Collection<IInstallableUnit>> getPackageIUs(Map<IPackageDescriptor,Collection<String>> map) {
		Map<IPackageDescriptor,Collection<IInstallableUnit>> iuMap = new HashMap<IPackageDescriptor,Collection<IInstallableUnit>>();
		Map<String, IInstallableUnit> idToIUMap = installationState.getProfileInfo(profileId).getIdToIUMap();

		// Get the real IU object for all of the packages' IUs.
		for (Map.Entry<IPackageDescriptor, Collection<String>> ent : map.entrySet()) {
			Collection<IInstallableUnit> ius = new HashSet<IInstallableUnit>();
			for (String iuId : ent.getValue()) {
				IInstallableUnit iu = idToIUMap.get(iuId);
				if (iu == null) {
					// The base hook returns null, so here an ID missing from the profile always
					// ends up in the warning below.
					iu = testGetIuFor(profile, iuId);
				}

				if (iu != null) {
					ius.add(iu);
				}
				else {
					Activator.reporter.logWarning("missing IU for " + iuId);
				}
			}

			if (!ius.isEmpty()) {
				iuMap.put(ent.getKey(), ius);
			}
		}
		return iuMap;
	}

	@Override
	public void detectDiffs(PackageUpdatesInfo updatesInfo) {
		// Must be set first, because every later step reads the profile through installationState.
		installationState = updatesInfo.getInstallationState();
		currentDescriptors = newPkgRegistry.getAllDescriptors();

		// Both arrays are sorted in place, so their elements must be mutually Comparable or
		// Arrays.sort throws ClassCastException.
		Arrays.sort(originalDescriptors);
		Arrays.sort(currentDescriptors);

		if (SLSMetadataUpdater.DEBUG) {
            System.out.println("Original Package Descriptors:\n\t" + TextUtils.catenateStrings(originalDescriptors, "\n\t"));
            System.out.println("Package Descriptors After Update:\n\t" + TextUtils.catenateStrings(currentDescriptors, "\n\t"));
		}

		//
		// Perform deltas for IU and Package changes
		//
		
		detectPackageIUChanges(updatesInfo, currentDescriptors);

		// diffs.first holds original descriptors absent after the update (removed), and
		// diffs.second holds new descriptors (added).
		Pair<IPackageDescriptor[], IPackageDescriptor[]> diffs = InstallerUtils.getDescriptorDiffs(IPackageDescriptor.class, originalDescriptors, currentDescriptors);

		// Only report new and removed packages once the first-time install is complete.
		boolean firstTimeComplete = (P2InstallerUtils.isFirstTimeInstallComplete() || P2InstallerUtils.isLegacyFirstTimeInstallComplete());
		if (firstTimeComplete) {
			if (diffs.first.length > 0) {
				updatesInfo.getRemovedPackages().addAll(Arrays.asList(diffs.first));
			}
			updatesInfo.getNewPackages().addAll(Arrays.asList(diffs.second));
		}

		// "New packages" may replace existing packages.  Identify those scenarios.
		for (IPackageDescriptor desc : diffs.second) {
			// The replaced ID is looked up in the old registry, so it can match an entry in the
			// removed list, which came from originalDescriptors. This method fills that list only
			// once first-time install is complete.
			for (String replacedId : desc.getReplacedPackages()) {
				IPackageDescriptor replaced = oldPkgRegistry.findDescriptor(replacedId);
				if (replaced != null && updatesInfo.getRemovedPackages().contains(replaced)) {
					updatesInfo.getReplacedPackageMap().put(desc, replaced);
				}
			}
		}
		
		Set<String> updatedIUs = new HashSet<String>();
		for (IInstallableUnit iu : updatesInfo.getUpdatesMap().keySet()) {
			updatedIUs.add(iu.getId());
		}
		// Starts as all updated IDs. detectUpdatedPackages removes the packaged ones, and
		// getUpdatedCoreIUs/getUpdatedExternalIUs below then classify what is left.
		unpackagedIUs = new HashSet<String>(updatedIUs);
		Collection<IPackageDescriptor> updatedPackages = detectUpdatedPackages(currentDescriptors, updatedIUs);

		updatesInfo.getUpdatedPackages().addAll(updatedPackages);
		updatesInfo.getUpdatedCoreProductIUs().addAll(getUpdatedCoreIUs());
		updatesInfo.getUpdatedExternalIUs().addAll(getUpdatedExternalIUs());

		// Fetch the version deltas from latest to current
		fetchPackageVersionDeltas(updatesInfo);
	}

	private void fetchPackageVersionDeltas(PackageUpdatesInfo updatesInfo) {
		Map<IPackageDescriptor,Pair<Version,Version>> map = updatesInfo.getPackageVersionMap();
		Map<IInstallableUnit, IInstallableUnit> updatesMap = updatesInfo.getUpdatesMap();
		Map<String, IInstallableUnit> idToIUMap = installationState.getProfileInfo(profileId).getIdToIUMap();

		for (IPackageDescriptor pkg : updatesInfo.getUpdatedPackages()) {
			Version oldVersion = null, newVersion = null;

			// The highest old version and highest new version are taken independently, possibly
			// from different IUs. For example, a 1.0→3.0 and b 2.0→2.1 give (2.0, 3.0). If no
			// component IU has an update, both stay null.
			if (!(pkg instanceof IFeaturePackageDescriptor)) {
				for (IPackageComponent comp : pkg.getPackageComponents(true)) {
					for (String iu : comp.getInstallableUnits()) {
						IInstallableUnit origIU = idToIUMap.get(iu);
						if (updatesMap.containsKey(origIU)) {
							// There is an update for this IU; take note of the versions.
							// In the case where we have multiple IUs, just take the highest version.
							Version tempOldVersion = origIU.getVersion();
							IInstallableUnit curIU = updatesMap.get(origIU);
							Version tempNewVersion = curIU.getVersion();
							if (oldVersion == null || tempOldVersion.compareTo(oldVersion) > 0) {
								oldVersion = tempOldVersion;
							}
							if  (newVersion == null || tempNewVersion.compareTo(newVersion) > 0) {
								newVersion = tempNewVersion;
							}
						}
					}
				}
			}
			else {
				// A feature package is associated with one IU by id, so key off that IU to
				// fetch the information.
				IInstallableUnit origIU = idToIUMap.get(pkg.getId());
				oldVersion = origIU != null ? origIU.getVersion() : null;
				IInstallableUnit curIU = updatesMap.get(origIU);
				newVersion = curIU != null ? curIU.getVersion() : Version.parseVersion( "" + ((IFeaturePackageDescriptor)pkg).getVersion() );
			}

			// Record what the old/new versions were.
			map.put(pkg, new Pair<Version, Version>(oldVersion, newVersion));
		}


        // Requires the updater's namespace map to hold an entry for this namespace, since addAll
        // on a null collection throws NullPointerException.
        updatesInfo.getNewPackageIUs().addAll(updater.getNamespaceToIUsMap().get(getNamespace()));
	}
}
