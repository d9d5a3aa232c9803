package com.pelnelio.studio.internal.api.installer.core.updates;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageComponent;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationState;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;
import com.pelnelio.studio.internal.api.installer.core.PackageInstallState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;

/**
 * Result of one update detection for a profile. The public constructor starts every collection
 * empty and mutable. Getters return the live collections, so detection code fills them in place.
 * The set-based collections drop duplicates by equals.
 */
public class PackageUpdatesInfo
{
	private String profileId;
	
	private Collection<IPackageDescriptor> newPackages;
	private Collection<IPackageDescriptor> removedPackages;
	private Collection<IPackageDescriptor> updatedPackages;
	
	private Map<IPackageDescriptor, Collection<IInstallableUnit>> addPackageIUs;
	private Map<IPackageDescriptor, Collection<IInstallableUnit>> removePackageIUs;
	/**
	 * The key is the replacing package and the value is the package it replaces. applyTo removes
	 * the value's IUs and installs the key's.
	 */
	private Map<IPackageDescriptor, IPackageDescriptor> replacedPackages;
	/**
	 * A map of a feature to the features it replaces. The removal of the
	 * replaced features is only queued when the replacing feature is being
	 * installed or updated.
	 */
	private Map<String, Collection<String>> replacedFeatures;
	/**
	 * Map of <oldIU, newIU>
	 */
	private Map<IInstallableUnit, IInstallableUnit> updatesMap;
	private Collection<IInstallableUnit> updatedCoreIUs;
	private Collection<IInstallableUnit> updatedExternalIUs;
	/**
	 * Holds (previous version, new version) for each package.
	 */
	private Map<IPackageDescriptor, Pair<Version, Version>> packageVersionMap;
	private Collection<IPartDescriptor> newParts;
	private Collection<IKitDescriptor> newKits;
	private Collection<IPartDescriptor> removedParts;
	private Collection<IKitDescriptor> removedKits;
	private Collection<IInstallableUnit> newPartIUs;
	private Collection<IInstallableUnit> newKitIUs;
	private Collection<IInstallableUnit> newPackageIUs;

	private IPackageInstallationState installState;
	private InstallRegistryInfo regInfo;
	
	public PackageUpdatesInfo(String profileId, IPackageInstallationState installState, InstallRegistryInfo regInfo)
	{
		this.profileId = profileId;
		this.installState = installState;
		this.regInfo = regInfo;
		this.newPackages = new HashSet<IPackageDescriptor> ();
		this.removedPackages = new HashSet<IPackageDescriptor> ();
		this.updatedPackages = new HashSet<IPackageDescriptor> ();
		this.replacedPackages = new HashMap<IPackageDescriptor, IPackageDescriptor> ();
		this.replacedFeatures = new HashMap<String, Collection<String>> ();
		this.addPackageIUs = new HashMap<IPackageDescriptor, Collection<IInstallableUnit>> ();
		this.removePackageIUs = new HashMap<IPackageDescriptor, Collection<IInstallableUnit>> ();
		this.updatesMap = new HashMap<IInstallableUnit, IInstallableUnit> ();
		this.updatedCoreIUs = new HashSet<IInstallableUnit> ();
		this.updatedExternalIUs = new HashSet<IInstallableUnit> ();
		this.packageVersionMap = new HashMap<IPackageDescriptor, Pair<Version, Version>> ();
		this.newParts = new HashSet<IPartDescriptor>();
		this.newKits = new HashSet<IKitDescriptor>();
		this.removedKits = new HashSet<IKitDescriptor>();
		this.removedParts = new HashSet<IPartDescriptor>();
		this.newPartIUs = new HashSet<IInstallableUnit>();
		this.newKitIUs = new HashSet<IInstallableUnit>();
		this.newPackageIUs = new HashSet<IInstallableUnit>();
	}
	
	/**
	 * Stores the given collections as they are, without copying. A derived info therefore shares
	 * every unfiltered collection with its source, and changes made through one show in the other.
	 */
	private PackageUpdatesInfo(String profileId,
			IPackageInstallationState installState,
			InstallRegistryInfo regInfo,
			Collection<IPackageDescriptor> newPackages,
			Collection<IPackageDescriptor> removedPackages,
			Collection<IPackageDescriptor> updatedPackages,
			Map<IPackageDescriptor, Collection<IInstallableUnit>> addPackageIUs,
			Map<IPackageDescriptor, Collection<IInstallableUnit>> removePackageIUs,
			Map<IPackageDescriptor, IPackageDescriptor> replacementPackages,
			Map<String, Collection<String>> replacedFeatures,
			Collection<IPartDescriptor> newParts,
			Collection<IKitDescriptor> newKits,
			Collection<IPartDescriptor> removedParts,
			Collection<IKitDescriptor> removedKits,
			Collection<IInstallableUnit> newPartIUs,
			Collection<IInstallableUnit> newKitIUs,
			Collection<IInstallableUnit> newPackageIUs,
			Map<IInstallableUnit, IInstallableUnit> updatesMap,
			Collection<IInstallableUnit> updatedCoreIUs,
			Collection<IInstallableUnit> updatedExternalIUs,
			Map<IPackageDescriptor, Pair<Version, Version>> packageVersionMap)
	{
		this.profileId = profileId;
		this.installState = installState;
		this.regInfo = regInfo;
		this.newPackages = newPackages;
		this.removedPackages = removedPackages;
		this.updatedPackages = updatedPackages;
		this.replacedPackages = replacementPackages;
		this.replacedFeatures = replacedFeatures;
		this.addPackageIUs = addPackageIUs;
		this.removePackageIUs = removePackageIUs;
		this.updatesMap = updatesMap;
		this.updatedCoreIUs = updatedCoreIUs;
		this.updatedExternalIUs = updatedExternalIUs;
		this.packageVersionMap = packageVersionMap;
		this.newParts = newParts;
		this.newKits = newKits;
		this.newPartIUs = newPartIUs;
		this.newKitIUs = newKitIUs;
		this.newPackageIUs = newPackageIUs;
		this.removedParts = removedParts;
		this.removedKits = removedKits;
	}

	@Override
	public String toString() 
	{
		return "PackageUpdatesInfo [profileId=" + profileId 
				+ ", newPackages=" + newPackages
				+ ", removedPackages=" + removedPackages
				+ ", updatedPackages=" + updatedPackages
				+ ", addPackageIUs=" + addPackageIUs
				+ ", removePackageIUs=" + removePackageIUs 
				+ ", replacedPackages=" + replacedPackages
				+ ", replacedFeatures=" + replacedFeatures
				+ ", updatesMap=" + updatesMap 
				+ ", updatedCoreIUs=" + updatedCoreIUs
				+ ", updatedExternalIUs=" + updatedExternalIUs
				+ ", packageVersionMap=" + packageVersionMap 
				+ ", newParts=" + newParts
				+ ", newKits=" + newKits 
				+ ", removedParts=" + removedParts
				+ ", removedKits=" + removedKits 
				+ ", newPartIUs=" + newPartIUs
				+ ", newKitIUs=" + newKitIUs
				+ ", newPackageIUs=" + newPackageIUs
				+ ", installState=" + installState + ", regInfo=" + regInfo
				+ "]";
	}



	/**
	 * Get the ID of the profile being updated.
	 * @return
	 */
	public String getProfileId() 
	{
		return profileId;
	}

	public InstallRegistryInfo getRegistryInfo()
	{
		return regInfo;
	}
	
	/**
	 * Get the set of new packages to be installed by the update.
	 * @return
	 */
	public Collection<IPackageDescriptor> getNewPackages()
	{
		return newPackages;
	}

	/**
	 * Get the set of packages that have been removed.
	 * @return
	 */
	public Collection<IPackageDescriptor> getRemovedPackages()
	{
		return removedPackages;
	}

	/**
	 * Get the set of packages that have been updated.
	 * @return
	 */
	public Collection<IPackageDescriptor> getUpdatedPackages()
	{
		return updatedPackages;
	}
	
	/**
	 * Get a map of packages to be removed and installed, such that
	 * the new package installed will be replacing the old package.
	 */
	public Map<IPackageDescriptor, IPackageDescriptor> getReplacedPackageMap()
	{
		return replacedPackages;
	}
	
	/**
	 * Get a map of features to be removed and replaced by another group of features
	 */
	public Map<String, Collection<String>> getReplacedFeatures()
	{
		return replacedFeatures;
	}
	
	/**
	 * Retrieve the map of new package IUs that are to be installed. Users are encouraged
	 * to check the currently installed packages before installing these IUs.
	 * 
	 * @return
	 */
	public Map<IPackageDescriptor, Collection<IInstallableUnit>> getPackageIUsToAdd()
	{
		return addPackageIUs;
	}
	
	/**
	 * Retrieve the map of removed package IUs that are to be uninstalled. Users are encouraged
	 * to check the currently installed packages before uninstalling these IUs.
	 * 
	 * @return
	 */
	public Map<IPackageDescriptor, Collection<IInstallableUnit>> getPackageIUsToRemove()
	{
		return removePackageIUs;
	}

	/**
	 * Get the set of new parts to be installed by the update.
	 * @return
	 */
	public Collection<IPartDescriptor> getNewParts()
	{
		return newParts;
	}
	
	/**
	 * Get the set of removed parts
	 * @return
	 */
	public Collection<IPartDescriptor> getRemovedParts()
	{
		return removedParts;
	}

	/**
	 * Get the set of new kits to be installed by the update.
	 * @return
	 */
	public Collection<IKitDescriptor> getNewKits()
	{
		return newKits;
	}
	
	/**
	 * Get the set of removed kits
	 * @return
	 */
	public Collection<IKitDescriptor> getRemovedKits()
	{
		return removedKits;
	}

	/**
	 * Gets the new IUs for parts that have to be installed.
	 * @return
	 */
	public Collection<IInstallableUnit> getNewPartIUs() {
		return newPartIUs;
	}

	/**
	 * Get the new kit IUS that have to be installed
	 * @return
	 */
	public Collection<IInstallableUnit> getNewKitIUs() {
		return newKitIUs;
	}

	/**
	 * Gets the new package IUs to be installed.
	 * @return
	 */
	public Collection<IInstallableUnit> getNewPackageIUs() {
		return newPackageIUs;
	}

	/**
	 * Get a map of IUs for which the keys are IU's installed, and 
	 * the values are IUs that should replace them. The IUs of
	 * interest here are IUs that are either part of a valid package descriptor,
	 * or are core product IUs.
	 * 
	 * @return
	 */
	public Map<IInstallableUnit, IInstallableUnit> getUpdatesMap() 
	{
		return updatesMap;
	}

	/**
	 * Get a collection of core product IUs that are to be updated.
	 * @return
	 */
	public Collection<IInstallableUnit> getUpdatedCoreProductIUs() {
		return updatedCoreIUs;
	}
	
	/**
	 * Gets the updated external IUs. These IUs may not be those discovered from the
	 * package descriptors installed, however they may be IUs that need to be updated
	 * with core product functionality. They are primarily tooling IUs in the context of
	 * the core product installation.
	 * 
	 * @return
	 */
	public Collection<IInstallableUnit> getUpdatedExternalIUs() {
		return updatedExternalIUs;
	}

	/**
	 * Checks whether new or updated packages, IU updates, new kits or new parts
	 * have been made available.
	 * 
	 * @return
	 */
	public boolean hasAnythingNew() {
		// Removed packages, parts and kits are not counted here.
		if (newPackages.isEmpty() && updatedPackages.isEmpty() && updatesMap.isEmpty() && newParts.isEmpty() && newKits.isEmpty()) {
			return false;
		}
		
		return true;
	}

	/**
	 * Checks whether there are no new, removed or updated packages and no IU updates.
	 * @return
	 */
	public boolean isEmpty() {
		// Ignores parts and kits. With only a new kit, both isEmpty and hasAnythingNew return
		// true.
		if (newPackages.isEmpty() && removedPackages.isEmpty() && updatedPackages.isEmpty() && updatesMap.isEmpty()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Get a map of package descriptors pointing to a pair of versions (previous version, new version).
	 * @return
	 */
	public Map<IPackageDescriptor, Pair<Version, Version>> getPackageVersionMap() {
		return packageVersionMap;
	}
	
	/**
	 * Returns true if any packages have been updated (by version) or any
	 * IUs were found to be updated.
	 * 
	 * @return
	 */
	public boolean hasAnyUpdates() {
		// New packages do not count as updates. Only version updates and IU replacements do.
		if (updatedPackages.isEmpty() && updatesMap.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Returns a new list with only the package descriptors that are compatible
	 * with at least one known part.
	 * 
	 * @param incoming
	 * @return
	 */
	protected Collection<IPackageDescriptor> filterPackagesForConfiguration(Collection<IPackageDescriptor> incoming)
	{
		// A package is kept once, in incoming order, as soon as any part accepts it. If the part
		// manager returns no parts, the result is empty.
		Collection<IPackageDescriptor> filtered = new ArrayList<IPackageDescriptor>();
		
		IPart[] allParts = regInfo.getPartManager().getAll();
		
		outer: for (IPackageDescriptor pkg : incoming)
		{
			for (IPart part : allParts) 
			{
				if (PartCompatibility.from(pkg).isCompatibleWith(part)) 
				{
					filtered.add(pkg);
					continue outer;
				}
			}
		}
		
		return filtered;
	}

	/**
	 * Returns a new map containing only packages that are installed.
	 * @param incoming
	 * @return
	 */
	protected Map<IPackageDescriptor, Collection<IInstallableUnit>> filterPackagesForInstallation(Map<IPackageDescriptor, Collection<IInstallableUnit>> incoming)
	{
		Map<IPackageDescriptor, Collection<IInstallableUnit>> filtered =
				new HashMap<IPackageDescriptor, Collection<IInstallableUnit>>();
		
		for (Map.Entry<IPackageDescriptor, Collection<IInstallableUnit>> ent : incoming.entrySet())
		{
			// Any state other than NOT_INSTALLED counts as installed. The IU collections are put
			// in the new map as is.
			if (installState.getInstallState(ent.getKey()) == PackageInstallState.NOT_INSTALLED)
				continue;
			
			filtered.put(ent.getKey(), ent.getValue());
		}
		return filtered;
	}
	
	/**
	 * Returns a new map containing only packages that are installed for the value part of the map.
	 * @param repl
	 * @return
	 */
	protected Map<IPackageDescriptor, IPackageDescriptor> filterReplacementPackagesForInstallation(Map<IPackageDescriptor, IPackageDescriptor> repl)
	{
		Map<IPackageDescriptor, IPackageDescriptor> filtered =
				new HashMap<IPackageDescriptor, IPackageDescriptor>(); 
		
		for (Map.Entry<IPackageDescriptor, IPackageDescriptor> ent : repl.entrySet())
		{
			// Filters on the replaced package (the value), not the replacement. A replacement is
			// kept only where the old package is present.
			if (installState.getInstallState(ent.getValue()) == PackageInstallState.NOT_INSTALLED)
				continue;
			
			filtered.put(ent.getKey(), ent.getValue());
		}
		
		return filtered;
	}
	
	/**
	 * Creates a PackageUpdatesInfo whose packages are filtered by part compatibility
	 * and by the current install state.
	 * @return
	 */
	public PackageUpdatesInfo createInstallationRelevantInfo()
	{
		// Only new and removed packages, the per-package IU maps and the replacement map are
		// filtered. All other collections are the same objects as in this instance.
		return new PackageUpdatesInfo(
				profileId, 
				installState, 
				regInfo,
				filterPackagesForConfiguration(newPackages), 
				filterPackagesForConfiguration(removedPackages),
				updatedPackages, 
				filterPackagesForInstallation(addPackageIUs),
				filterPackagesForInstallation(removePackageIUs),
				filterReplacementPackagesForInstallation(replacedPackages),
				replacedFeatures,
				newParts, 
				newKits, 
				removedParts, 
				removedKits, 
				newPartIUs, 
				newKitIUs, 
				newPackageIUs, 
				updatesMap, 
				updatedCoreIUs, 
				updatedExternalIUs, 
				packageVersionMap);
	}

	public IPackageInstallationState getInstallationState()
	{
		return installState;
	}

	/**
	 * Queue the package updates with an installer.
	 * @param installer
	 */
	public void applyTo(CoreInstaller installer) 
	{
		installer.queueInstallIUs(profileId, getNewPartIUs());
		installer.queueInstallIUs(profileId, getNewKitIUs());
		installer.queueInstallIUs(profileId, getNewPackageIUs());
		
		// Only the installed IUs (the keys) are queued for update. The replacing IUs in the values
		// are not passed to the installer.
		IInstallableUnit[] iusToUpdate = getUpdatesMap().keySet().toArray(new IInstallableUnit[getUpdatesMap().size()]);
		installer.queueUpdateIUs(profileId, iusToUpdate);

		for (Collection<IInstallableUnit> pkgAddedIUs : getPackageIUsToAdd().values())
		{
			installer.queueInstallIUs(profileId, pkgAddedIUs);
		}
		
		for (Collection<IInstallableUnit> pkgRemovedIUs : getPackageIUsToRemove().values())
		{
			installer.queueRemoveIUs(profileId, pkgRemovedIUs);
		}
		
		// Replacements come from the filtered view, so a replacement is skipped when its replaced
		// package is not installed.
		PackageUpdatesInfo relevantInfo = createInstallationRelevantInfo();
		
		// Check for replacement packages and perform them
		for (Map.Entry<IPackageDescriptor, IPackageDescriptor> ent : relevantInfo.getReplacedPackageMap().entrySet())
		{
			IPackageDescriptor replacement = ent.getKey();
			for (IPackageComponent comp : ent.getValue().getPackageComponents(true))
			{
				installer.queueRemoveIUs(profileId, comp.getInstallableUnits());
			}
			
			for (IPackageComponent comp : replacement.getPackageComponents(true))
			{
				installer.queueInstallIUs(profileId, comp.getInstallableUnits());
			}
		}

		// This must stay last. It reads the installs and updates already queued for this profile,
		// so anything queued after it would not trigger a feature removal.
		for (Map.Entry<String, Collection<String>> ent : replacedFeatures.entrySet())
		{
			// If the replacement feature IUs are being installed, or things begin with this ID
			Collection<String> toInstall = installer.getProfileInstallIUs().get(profileId);
			Collection<String> toUpdate = installer.getProfileUpdateIUs().get(profileId);
			
			// Installs need an exact ID match, but updates match by prefix. For example, key "x.y"
			// matches a queued update "x.y.z".
			if ((toInstall != null && toInstall.contains(ent.getKey())) || //
				anyPrefix(toUpdate, ent.getKey()))
			{
				// Remove the replaced ones
				installer.queueRemoveIUs(profileId, ent.getValue().toArray(new String[ent.getValue().size()]));
			}
		}
	}
	

	/**
	 * A null collection gives false and empty entries are skipped. An empty value matches every
	 * non-empty entry.
	 */
	private boolean anyPrefix(Collection<String> collection, String value) {

		if (collection != null) {
			for (String e : collection) {
				if (!e.isEmpty() && e.startsWith(value)) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Gets the number of (disjointed) updates the user must install in order to 
	 * get the latest versions of all kits
	 * 
	 * @return
	 */
	public int getUpdatesCount() {
		// Counts updated packages plus updated core IUs. For example, 2 packages and 3 core IUs
		// give 5. The updates map and external IUs are not counted.
		int number = getUpdatedPackages().size() + getUpdatedCoreProductIUs().size();
		
		if (number == 0) {
			if (!getUpdatedCoreProductIUs().isEmpty()) {
				number = 1;
			}
		}
		return number;
	}
	
	/**
	 * Gets the number of (disjointed) updates the user must install in order to 
	 * get the latest versions of all kits plus the number of new kits and parts 
	 * available.
	 * @return
	 */
	public int getCombinedUpdatesCount() {
		// Same base count plus new kits and parts. For example, 2 packages, 3 core IUs, 1 kit and
		// 4 parts give 10. Removed kits and parts are not counted.
		int number = getUpdatedPackages().size() + getUpdatedCoreProductIUs().size();
		
		if (number == 0) {
			if (!getUpdatedCoreProductIUs().isEmpty()) {
				number = 1;
			}
		}
		number += newKits.size();
		number += newParts.size();
		return number;
		
	}
	
}
