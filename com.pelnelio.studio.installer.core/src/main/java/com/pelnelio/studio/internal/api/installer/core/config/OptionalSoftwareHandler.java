/*
 * Finds the optional feature packages that fit the parts chosen in an installation work, for each
 * affected profile. For each profile, the profile's interested categories, optionally narrowed by
 * the work's override, become category ids ending in ".addon". A feature is kept when its category
 * is one of these, it is compatible with the chosen part groups, and its id is not among the
 * installable units the work's non-feature packages still need. Results across profiles are
 * merged, each feature records the profiles it belongs to, and the merged array is cached by
 * part-group key.
 */
package com.pelnelio.studio.internal.api.installer.core.config;

import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IFeaturePackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageComponent;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;
import com.pelnelio.studio.internal.api.installer.core.PackageInstallState;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Objects of this class compute information relating to optional software based
 * on the work assigned to the parent object.
 */
public class OptionalSoftwareHandler {
	private IPackageInstallationWork work;
	private IFeaturePackageDescriptor[] relevantFeatures;
	/**
	 * Caches results by the key built in getRelevantOptionalSoftware(String[]). Entries are never
	 * removed, so each key is computed at most once per handler.
	 */
	private Map<String, IFeaturePackageDescriptor[]> partGroupsToOptionalMap = new TreeMap<String, IFeaturePackageDescriptor[]>();

	public OptionalSoftwareHandler(IPackageInstallationWork work) {
		this.work = work;
	}

	/**
	 * Collects the ids of the given parts with duplicates removed. The returned order follows the
	 * HashSet, not the input.
	 */
	protected String[] getPartGroupIds(Collection<IPartDescriptor> sel) {
		Set<String> partGroups = new HashSet<String>();
		for (IPartDescriptor part : sel) {
			partGroups.add(part.getId());
		}
		return partGroups.toArray(new String[partGroups.size()]);
	}

	protected String[] getPackageInstallableUnits() {
		Set<String> allReqdIUs = new HashSet<String>();
		for (Map.Entry<? extends IPackageDescriptor, PackageWorkState> ent : work
				.getWorkStates().entrySet()) {
			IPackageDescriptor desc = ent.getKey();
			if (desc instanceof IFeaturePackageDescriptor)
				// Only non-feature packages can have required features
				continue;
			// Don't add required features if we're uninstalling this package
			if (ent.getValue() == PackageWorkState.REMOVE
					|| ent.getValue() == PackageWorkState.AUTO_REMOVE)
				continue;
			for (IPackageComponent comp : desc.getPackageComponents(true)) {
				String[] ius = comp.getInstallableUnits();
				allReqdIUs.addAll(Arrays.asList(ius));
			}
		}

		// Sorted so that getRelevantOptionalSoftwareMap can test membership with
		// Arrays.binarySearch, which needs a sorted array to give correct answers.
		String[] arr = allReqdIUs.toArray(new String[allReqdIUs.size()]);
		Arrays.sort(arr);
		return arr;
	}

	/**
	 * Example: if the profile's categories are {a, b, com.pelnelio.ide.p2.packages} and the work
	 * override is [a], the result is {a.addon}. An override that is null or contains ALL leaves
	 * {a, b}, giving a.addon and b.addon.
	 */
	protected String[] constructProfileOptionalMetadataNamespaces(
			IInstallationProfileInfo info) {
		Set<String> desiredNamespaces = new HashSet<String>();
		IPackageRegistry pkgRegistry = work.getRegistryInfo()
				.getPackageRegistry();
		Collection<String> interestedCategories = new HashSet<String>(
				Arrays.asList(pkgRegistry
						.getInterestedCategories(info.getProfileId())));
		List<String> workCategories = work.getInterestedCategoriesOverride();
		if (workCategories != null) {
			if (!workCategories.contains("ALL")) { //$NON-NLS-1$
				// Retain only the categories specified in the list of
				// categories, if any. Note that
				// this list can only be used to attenuate the list of
				// categories; it cannot be
				// used to add in new categories that the profile does not
				// *also* subscribe to.
				interestedCategories.retainAll(workCategories);
			}
		}
		if (interestedCategories != null) {
			// This category never becomes an add-on namespace.
			interestedCategories.remove("com.pelnelio.ide.p2.packages"); //$NON-NLS-1$
			for (String category : interestedCategories) {
				desiredNamespaces.add(category + ".addon"); //$NON-NLS-1$
			}
		}
		return desiredNamespaces.toArray(new String[desiredNamespaces.size()]);
	}

	protected Map<IInstallationProfileInfo, List<IFeaturePackageDescriptor>> getRelevantOptionalSoftwareMap(
			String[] partGroupIds) {

		// Fetch all Ius required by our packages. The optional features must
		// not overlap with the required features.
		String[] allReqdIUs = getPackageInstallableUnits();

		Map<IInstallationProfileInfo, List<IFeaturePackageDescriptor>> featureMap = new HashMap<IInstallationProfileInfo, List<IFeaturePackageDescriptor>>();
		for (IInstallationProfileInfo profileInfo : work.getAffectedProfiles()) {
			String[] desiredNamespaces = constructProfileOptionalMetadataNamespaces(profileInfo);
			// Built from the same part group ids for every profile, so only the namespaces differ
			// between profiles.
			ICompatibilityQuery<IPackageDescriptor> partCompat = Compatibility
					.fromGrammar(work.getRegistryInfo().getPackageRegistry(),
							Arrays.asList(partGroupIds));
			work.getRegistryInfo().getPackageRegistry()
					.ensureFeaturePackages(new NullProgressMonitor());
			List<IFeaturePackageDescriptor> features = new ArrayList<IFeaturePackageDescriptor>();
			for (IFeaturePackageDescriptor feature : work.getRegistryInfo()
					.getPackageRegistry().getAllFeatureDescriptors()) {
				if (ArrayUtils.contains(desiredNamespaces,
						feature.getCategoryId())
						&& PartCompatibility
								.from(feature, work.getRegistryInfo()
										.getPartManager())
								.isCompatibleWith(partCompat)) {
					// Ignore the feature if it is required by the package
					// collection to begin with.
					if (Arrays.binarySearch(allReqdIUs, feature.getId()) < 0)
						features.add(feature);
				}
			}
			featureMap.put(profileInfo, features);
		}
		return featureMap;
	}

	/**
	 * The TreeSet orders features by their natural ordering and merges a feature found under
	 * several profiles into one entry. addRelevantProfile records every profile the feature
	 * appeared under.
	 */
	protected IFeaturePackageDescriptor[] fetchRelevantOptionalSoftware(
			String[] partGroupIds) {
		Set<IFeaturePackageDescriptor> allFeats = new TreeSet<IFeaturePackageDescriptor>();
		Map<IInstallationProfileInfo, List<IFeaturePackageDescriptor>> featureMap = getRelevantOptionalSoftwareMap(partGroupIds);
		for (Map.Entry<IInstallationProfileInfo, List<IFeaturePackageDescriptor>> profileEnt : featureMap
				.entrySet()) {
			for (IFeaturePackageDescriptor feature : profileEnt.getValue()) {
				feature.addRelevantProfile(profileEnt.getKey().getProfileId());
				allFeats.add(feature);
			}
		}
		// Make sure the current state has each feature package.
		for (IFeaturePackageDescriptor feat : allFeats) {
			work.getCurrentState().ensureFeaturePackage(feat);
		}
		return allFeats.toArray(new IFeaturePackageDescriptor[allFeats.size()]);
	}

	/**
	 * The key is the ids passed through TextUtils.catenateStrings with a comma, or <ALL> for null.
	 * The first result for a key is returned on every later call, even if the work's packages or
	 * the registry change.
	 */
	public IFeaturePackageDescriptor[] getRelevantOptionalSoftware(
			String[] partGroupIds) {
		String key = partGroupIds != null ? TextUtils.catenateStrings(
				partGroupIds, ",") : "<ALL>"; //$NON-NLS-1$ //$NON-NLS-2$
		IFeaturePackageDescriptor[] optional = partGroupsToOptionalMap.get(key);
		if (optional == null) {
			optional = fetchRelevantOptionalSoftware(partGroupIds);
			partGroupsToOptionalMap.put(key, optional);
		}
		return optional;
	}

	/**
	 * Uses the work's relevant parts and keeps the answer in relevantFeatures, which setDefaults
	 * clears.
	 */
	public synchronized IFeaturePackageDescriptor[] getRelevantOptionalSoftware() {
		relevantFeatures = getRelevantOptionalSoftware(getPartGroupIds(work
				.getRelevantParts()));
		return relevantFeatures;
	}

	/**
	 * Example: if the current parts yield {A, B} and all relevant parts yield {B, C}, the result
	 * is {B, C}. A is added only when the current state does not report it as NOT_INSTALLED. The
	 * output order follows a HashSet.
	 */
	public synchronized IFeaturePackageDescriptor[] getAllRelevantOptionalSoftware() {
		IFeaturePackageDescriptor[] currentFeatures = getRelevantOptionalSoftware(getPartGroupIds(work
				.getCurrentRelevantParts()));
		IFeaturePackageDescriptor[] allRelevantFeatures = getRelevantOptionalSoftware(getPartGroupIds(work
				.getAllRelevantParts()));

		Set<IFeaturePackageDescriptor> feats = new HashSet<IFeaturePackageDescriptor>(
				Arrays.asList(allRelevantFeatures));
		for (IFeaturePackageDescriptor feat : currentFeatures) {
			if (!feats.contains(feat)) {
				PackageInstallState installState = work.getCurrentState()
						.getInstallState(feat);
				if (installState != PackageInstallState.NOT_INSTALLED)
					feats.add(feat);
			}
		}
		return feats.toArray(new IFeaturePackageDescriptor[feats.size()]);
	}

	/**
	 * Clears only relevantFeatures. The per-key cache is kept, so later queries return the earlier
	 * arrays.
	 */
	public synchronized void setDefaults() {
		relevantFeatures = null;
	}
}
