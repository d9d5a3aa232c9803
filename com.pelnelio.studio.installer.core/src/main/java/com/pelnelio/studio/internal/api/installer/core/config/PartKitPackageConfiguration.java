/*
 * Tracks which parts and kits a package installs, and turns that selection into p2 installable
 * units, install state and enablement changes. Relevant parts are those compatible with the
 * package, and relevant kits are those compatible with the package's part requirements. A null
 * selection means the default, so getRelevantParts and getRelevantKits fall back to every relevant
 * one. The part selection drives a lazily built map of installable units from the metadata
 * repositories, which is dropped whenever the part selection changes. That map is queued per
 * affected profile by queueChangesTo, feeds legacy install-state detection, and the installer
 * listener enables or disables parts and kits at each stage.
 */
package com.pelnelio.studio.internal.api.installer.core.config;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerListener;
import com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.installer.core.ScannedInstallableUnits;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKitManager;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfigurationProvider;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationState;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;
import com.pelnelio.studio.internal.api.installer.core.PackageInstallState;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;
import com.pelnelio.studio.internal.installer.core.Activator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IProvidedCapability;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Manages the current selection and relevant sets for a part package.
 * 
 */
public class PartKitPackageConfiguration extends BasePackageConfiguration implements
		IPartKitPackageConfiguration {

	/**
	 * Legacy preference holding a pipe delimited list of the ids of installed
	 * part packages. It is migrated at first use by
	 * {@link #fetchInstallState(IProgressMonitor)}, using
	 * {@link #getLegacyInstalledState(IProgressMonitor)}.
	 */
	private static final String INSTALLED_PART_PACKAGES = "installedPartPackages"; //$NON-NLS-1$

	/**
	 * The relevant parts and kits that are enabled in the user's current
	 * runtime, computed in the constructor.
	 */
	private IPartDescriptor[] currentSelectedParts;
	private IKitDescriptor[] currentSelectedKits;

	/**
	 * The user's package selection of parts and kits. May be null to indicate
	 * the current configuration is the default.
	 */
	private Set<IPartDescriptor> selectedParts;
	private Set<IKitDescriptor> selectedKits;

	/**
	 * This is a cache that is destroyed whenever any new configuration is
	 * selected. Invoking getRelevantPartSoftwareMap() fills this in using the
	 * selected set of parts.
	 */
	private ScannedInstallableUnits partSoftwareMap;

	/**
	 * All available parts that are compatible with this package.
	 */
	private Set<IPartDescriptor> allRelevantParts;

	/**
	 * All available kits that are compatible with this package's part
	 * requirements.
	 */
	private Set<IKitDescriptor> allRelevantKits;

	// ////////// Configuration constructor and accessory attributes //////////

	private InstallRegistryInfo regInfo;
	/**
	 * Taken from regInfo, so relevant parts and kits are computed against that registry; the
	 * installer listener instead uses the managers of the running installation.
	 */
	private IPackageRegistry pkgRegistry;
	private IPartManager partManager;
	private IKitManager kitManager;

	/**
	 * Compatibility query derived from the package; it filters both the relevant parts and,
	 * through each kit's own compatibility, the relevant kits.
	 */
	private ICompatibilityQuery<IPartDescriptor> partCompatibility;

	public PartKitPackageConfiguration(IPackageInstallationState state,
			InstallRegistryInfo regInfo, IPackageConfigurationProvider provider,
			IPackageDescriptor pkg) {
		super(state, provider, pkg);
		// These fields must be set before getRelevantParts runs below, because getAllRelevantParts
		// reads partManager and partCompatibility.
		this.partCompatibility = PartCompatibility.from(pkg);
		this.regInfo = regInfo;
		pkgRegistry = regInfo.getPackageRegistry();
		partManager = regInfo.getPartManager();
		kitManager = regInfo.getKitManager();

		// the initial selection is the relevant parts and kits that are
		// currently enabled in the running installation
		Set<IPartDescriptor> relevantParts = new LinkedHashSet<IPartDescriptor>(getRelevantParts());
		IPartManager currentPartMgr = Part.manager();
		IPart[] allParts = currentPartMgr.getAll();
		IPartDescriptor[] enabledPartDescriptors = currentPartMgr
				.getAllDescriptorsFor(allParts);
		// Keeps only relevant parts that are enabled now, e.g. relevant {A,B,C} and enabled
		// {B,C,D} leave {B,C}.
		relevantParts.retainAll(Arrays.asList(enabledPartDescriptors));
		currentSelectedParts = relevantParts.toArray(new IPartDescriptor[relevantParts
				.size()]);
		// The selection is non-null after construction, so getRelevantParts returns this narrowed
		// set until setDefaults clears it.
		selectedParts = relevantParts;

		Set<IKitDescriptor> relevantKits = new LinkedHashSet<IKitDescriptor>(getRelevantKits());
		IKitManager currentKitMgr = Kit.manager();
		IKit[] allKits = currentKitMgr.getAll();
		IKitDescriptor[] enabledKitDescriptors = currentKitMgr
				.getAllDescriptorsFor(allKits);
		relevantKits.retainAll(Arrays.asList(enabledKitDescriptors));
		currentSelectedKits = relevantKits.toArray(new IKitDescriptor[relevantKits.size()]);
		selectedKits = relevantKits;
	}

	protected PartKitPackageConfiguration(IPackageInstallationState state,
			InstallRegistryInfo regInfo, IPackageConfigurationProvider provider,
			IPackageDescriptor pkg, IPartDescriptor[] currentSelectedParts,
			Set<IPartDescriptor> selectedParts,
			IKitDescriptor[] currentSelectedKits,
			Set<IKitDescriptor> selectedKits) {
		// The chained constructor computes a runtime-based selection, which the assignments below
		// then replace; the set and array references are shared with the caller, not copied.
		this(state, regInfo, provider, pkg);
		this.selectedParts = selectedParts;
		this.currentSelectedParts = currentSelectedParts;
		this.selectedKits = selectedKits;
		this.currentSelectedKits = currentSelectedKits;
	}

	@Override
	public void setDefaults() {
		super.setDefaults();

		// Needed because setSelectedParts returns early, leaving the cache in place, when the
		// selection is already null.
		partSoftwareMap = null;
		// Nulling the selections makes getRelevantParts and getRelevantKits fall back to all
		// relevant parts and kits.
		setSelectedParts(null);
		setSelectedKits(null);
	}

	@Override
	public boolean isCustomized() {
		// Compared as HashSets so order and collection type do not matter; e.g. a selection {A,B}
		// against relevant {A,B,C} counts as customized, while a null selection never does.
		boolean customParts = selectedParts != null
				&& !new HashSet<IPartDescriptor>(selectedParts)
						.equals(new HashSet<IPartDescriptor>(getAllRelevantParts()));
		boolean customKits = selectedKits != null
				&& !new HashSet<IKitDescriptor>(selectedKits)
						.equals(new HashSet<IKitDescriptor>(getAllRelevantKits()));

		return customParts || customKits;
	}

	// ////////// Basic configuration management //////////

	@Override
	public IPackageConfiguration copy() {
		return new PartKitPackageConfiguration(state, regInfo, confProvider, pkg,
				currentSelectedParts, selectedParts, currentSelectedKits,
				selectedKits);
	}

	@Override
	public IPackageConfiguration copy(InstallRegistryInfo regInfo) {
		// Same selections, but relevant parts and kits are computed against the managers of the
		// given registry info.
		return new PartKitPackageConfiguration(state, regInfo, confProvider, pkg,
				currentSelectedParts, selectedParts, currentSelectedKits,
				selectedKits);
	}

	// ////////// Install Description related info //////////

	protected String[] constructAllBaseMetadataNamespaces() {
		// Each category gains a ".base" suffix, so "com.pelnelio.ide.p2.sdk" becomes
		// "com.pelnelio.ide.p2.sdk.base". Set order is not kept.
		Set<String> desiredNamespaces = new HashSet<String>();
		for (String category : new String[] { "com.pelnelio.ide.p2.part", //$NON-NLS-1$
				"com.pelnelio.ide.p2.kit", //$NON-NLS-1$
				"com.pelnelio.ide.p2.debug", //$NON-NLS-1$
				"com.pelnelio.ide.p2.debug.ui", //$NON-NLS-1$
				"com.pelnelio.ide.p2.docs", //$NON-NLS-1$
				"com.pelnelio.ide.p2.packages", //$NON-NLS-1$
				"com.pelnelio.ide.p2.sdk", //$NON-NLS-1$
				"com.pelnelio.ide.p2.toolchain" }) { //$NON-NLS-1$
			desiredNamespaces.add(category + ".base"); //$NON-NLS-1$
		}
		return desiredNamespaces.toArray(new String[desiredNamespaces.size()]);
	}

	/**
	 * Built on first use from two scans of the metadata repositories: one for part and kit
	 * metadata capabilities, one for the base namespaces, both keeping only units compatible with
	 * at least one relevant part id.
	 */
	public ScannedInstallableUnits getRelevantPartSoftwareMap() {
		if (partSoftwareMap == null) {
			// also check part metadata, consume the installable units that fit
			IMetadataRepositoryManager metadataRepoManager = (IMetadataRepositoryManager) agent
					.getService(IMetadataRepositoryManager.SERVICE_NAME);
			// Computed once and captured by both filters, so both scans use the same part ids.
			final String[] partGroups = getRelevantPartIds();
			// A NullProgressMonitor means these scans report no progress to any caller.
			IProgressMonitor monitor = new NullProgressMonitor();
			ScannedInstallableUnits partMetaMap = P2InstallerUtils
					.findFeaturesForCapabilities(
							new String[] { "com.pelnelio.ide.p2.part.metadata", //$NON-NLS-1$
									"com.pelnelio.ide.p2.kit.metadata" }, //$NON-NLS-1$
							metadataRepoManager,
							new ITypedFilter<IInstallableUnit>() {
								@Override
								public boolean accept(IInstallableUnit elem) {
									return P2InstallerUtils.isCompatibleWithAnyParts(
											elem, partGroups);
								}
							}, monitor);

			final String[] baseMetadataNamespaces = constructAllBaseMetadataNamespaces();

			ScannedInstallableUnits baseMap = P2InstallerUtils
					.findFeaturesForCapabilities(baseMetadataNamespaces,
							metadataRepoManager,
							new ITypedFilter<IInstallableUnit>() {
								@Override
								public boolean accept(IInstallableUnit elem) {
									return P2InstallerUtils
											.isCompatibleWithAnyParts(elem, partGroups);
								}
							}, monitor);

			ScannedInstallableUnits map = partMetaMap.clone();
			// The result holds units from both scans.
			map.merge(baseMap);

			partSoftwareMap = map;
		}
		return partSoftwareMap;
	}

	/**
	 * @return the ids of the installable units relevant to the selected parts
	 */
	protected String[] getRelevantPartSoftware() {
		return getRelevantPartSoftwareMap().getInstallableUnitIds();
	}

	/**
	 * Subsets the relevant part software to what the given profile is
	 * interested in.
	 * 
	 * Uses the package registry's interested categories for the profile to
	 * raise or lower the set of software that is to be installed into the
	 * targeted profile.
	 * 
	 * @param profile
	 *            the targeted installation profile
	 * @return ids of the installable units to install into this profile
	 */
	protected String[] getRelevantPartSoftwareFor(IInstallationProfileInfo profile) {
		// Cloned so that pruning for one profile does not shrink the cached map used for other
		// profiles.
		ScannedInstallableUnits profileMap = getRelevantPartSoftwareMap().clone();
		String[] interested = pkgRegistry.getInterestedCategories(profile.getProfileId());
		for (int i = 0; i < interested.length; i++) {
			String s = interested[i];
			// The suffix lets the ids match the namespaces from
			// constructAllBaseMetadataNamespaces(), so "com.pelnelio.ide.p2.docs" becomes
			// "com.pelnelio.ide.p2.docs.base".
			interested[i] = s + ".base"; //$NON-NLS-1$
		}
		// Keeps a unit if any capability is in a part or kit metadata namespace, or in one of the
		// profile's suffixed categories; e.g. a unit providing only
		// "com.pelnelio.ide.p2.docs.base" is kept only for a profile interested in
		// "com.pelnelio.ide.p2.docs".
		profileMap.retainAccepted(new ITypedFilter<Map.Entry<IInstallableUnit, Collection<IProvidedCapability>>>() {
			@Override
			public boolean accept(
					Map.Entry<IInstallableUnit, Collection<IProvidedCapability>> ent) {
				for (IProvidedCapability cap : ent.getValue()) {
					// always accept, the trivial relevancy
					if ("com.pelnelio.ide.p2.part.metadata".equals(cap //$NON-NLS-1$
							.getNamespace())
							|| "com.pelnelio.ide.p2.kit.metadata" //$NON-NLS-1$
									.equals(cap.getNamespace()))
						return true;

					if (ArrayUtils.contains(interested, cap.getNamespace()))
						return true;
				}
				// A unit none of whose capabilities match is removed.
				return false;
			}
		});
		return profileMap.getInstallableUnitIds();
	}

	/**
	 * Translates the relevant parts into a set of compatible part IDs.
	 * 
	 * @return part IDs
	 */
	protected String[] getRelevantPartIds() {
		// The selection, or all relevant parts by default, is filtered again by package
		// compatibility, and the set drops duplicate ids.
		Collection<IPartDescriptor> sel = getRelevantParts();
		Set<String> partGroups = new HashSet<String>();
		for (IPartDescriptor pog : sel) {
			if (partCompatibility.isCompatibleWith(pog)) {
				partGroups.add(pog.getId());
			}
		}
		return partGroups.toArray(new String[partGroups.size()]);
	}

	// ////////// Additional selection related info //////////

	@Override
	public Collection<IPartDescriptor> getSelectedParts() {
		// Unlike getRelevantParts, a default selection yields an empty set here, which affects
		// legacy state detection and next-startup enablement.
		if (selectedParts == null) {
			return Collections.emptySet();
		}
		return selectedParts;
	}

	@Override
	public void setSelectedParts(Collection<IPartDescriptor> checkedParts) {
		// Copied into a HashSet so the comparison below ignores order and duplicates, and the
		// caller's collection is not kept.
		Set<IPartDescriptor> partsSet = checkedParts == null ? null
				: new HashSet<IPartDescriptor>(checkedParts);
		// Unchanged selections, both null or equal in content, leave the cache alone.
		if ((checkedParts == null && selectedParts == null)
				|| (checkedParts != null && partsSet.equals(selectedParts)))
			return;

		// The cache is dropped before the new selection is stored, and ensureSync then rebuilds it
		// from that selection.
		partSoftwareMap = null;
		selectedParts = partsSet;

		ensureSync(); // constructs partSoftwareMap...
	}

	@Override
	public Collection<IKitDescriptor> getSelectedKits() {
		if (selectedKits == null) {
			return Collections.emptySet();
		}
		return selectedKits;
	}

	@Override
	public void setSelectedKits(Collection<IKitDescriptor> checkedKits) {
		Set<IKitDescriptor> kitsSet = checkedKits == null ? null
				: new HashSet<IKitDescriptor>(checkedKits);
		if ((checkedKits == null && selectedKits == null)
				|| (checkedKits != null && kitsSet.equals(selectedKits)))
			return;

		// The software map depends only on part ids, so a kit change does not reset it.
		selectedKits = kitsSet;
	}

	@Override
	public Collection<IPartDescriptor> getRelevantParts() {
		if (selectedParts == null) { 
			return getAllRelevantParts();
		}
		return selectedParts;
	}

	@Override
	public Collection<IPartDescriptor> getAllRelevantParts() {
		// Computed once and never reset here, so later changes in the part manager are not seen;
		// callers get a read-only view.
		if (allRelevantParts == null) {
			Set<IPartDescriptor> parts = new LinkedHashSet<IPartDescriptor>();
			for (IPartDescriptor part : partManager.getAllDescriptors()) {
				if (partCompatibility.isCompatibleWith(part)) {
					parts.add(part);
				}
			}
			allRelevantParts = parts;
		}
		return Collections.unmodifiableCollection(allRelevantParts);
	}

	@Override
	public Collection<IKitDescriptor> getRelevantKits() {
		if (selectedKits == null) {
			return getAllRelevantKits();
		}
		return selectedKits;
	}

	@Override
	public Collection<IKitDescriptor> getAllRelevantKits() {
		if (allRelevantKits == null) {
			Set<IKitDescriptor> kits = new LinkedHashSet<IKitDescriptor>();
			for (IKitDescriptor kit : kitManager.getAllDescriptors()) {
				// A kit is relevant when its own compatibility accepts the package's part
				// compatibility.
				if (PartCompatibility.from(kit).isCompatibleWith(partCompatibility)) {
					kits.add(kit);
				}
			}
			allRelevantKits = kits;
		}
		return Collections.unmodifiableCollection(allRelevantKits);
	}

	/**
	 * How to construct software to match the given selection
	 */
	private void ensureSync() {
		// Forces the lazy software map to be built for the current part selection.
		getRelevantPartSoftwareMap();
	}

	/**
	 * Static, so shared by every configuration in the process; once set to true, fetchInstallState
	 * takes the legacy detection branch even when the preference exists.
	 */
	static boolean migratedOldPrefs = false;

	// ////////// Installation state related info //////////

	/**
	 * {@inheritDoc}
	 * <p>
	 * {@link #getRelevantPartSoftware()} uses
	 * {@link #getRelevantPartSoftwareMap()} to determine the available set of
	 * software.
	 */
	@Override
	public PackageInstallState fetchInstallState(IProgressMonitor monitor) {
		// Two units: one for the base state, one for legacy detection, which consumes a
		// sub-monitor of one unit.
		monitor.beginTask("", 2); //$NON-NLS-1$
		PackageInstallState baseState = super
				.fetchInstallState(new SubProgressMonitor(monitor, 1));
		if (monitor.isCanceled())
			throw new OperationCanceledException();

		PackageInstallState installState;
		// A state from the base class wins; the preference is consulted only when it returns null.
		if (baseState != null) {
			installState = baseState;
		} else {
			IEclipsePreferences prefs = getPartInstallationPrefs();

			// The null default tells a missing key apart from a stored list.
			String partPackageList = prefs.get(INSTALLED_PART_PACKAGES, null);

			if (partPackageList == null || migratedOldPrefs) { // no preference,
																// migrate

				if (!P2InstallerUtils.isFirstTimeInstallComplete()) {
					// Before the first-time install completes, no installed units are scanned and
					// the package counts as not installed.
					installState = PackageInstallState.NOT_INSTALLED;
				} else {
					installState = getLegacyInstalledState(monitor);
				}
				migratedOldPrefs = true;

				// if newly installed, then save it
				if (installState == PackageInstallState.INSTALLED) {
					try {
						updatePartPackageInstallationPrefs(ICoreInstallerListener.Stage.INSTALL);
					} catch (CoreException e) {
						Activator.reporter.logException(e);
					}
				}
			} else {
				// split takes a regex, so the pipe is escaped; e.g. "a|b" gives ["a","b"], and the
				// package id must match one entry exactly.
				String[] partPackages = partPackageList.split("\\|"); //$NON-NLS-1$
				installState = ArrayUtils.contains(partPackages, getPackageDescriptor()
						.getId()) ? PackageInstallState.INSTALLED
						: PackageInstallState.NOT_INSTALLED;
			}
		}

		// A not-installed package drops any runtime-derived selection back to the defaults.
		if (installState == PackageInstallState.NOT_INSTALLED) {
			setDefaults();
		}
		return installState;
	}

	@Override
	public void queueChangesTo(IPackageInstallationWork work, CoreInstaller installer) {
		super.queueChangesTo(work, installer);

		ensureSync();

		// Without a work state for this package nothing is queued; with one, each unit in a
		// profile's subset is queued alone, as install for install or update and as removal for
		// remove.
		PackageWorkState workState = work.getWorkState(pkg);
		if (workState == null) {
			return;
		}
		for (IInstallationProfileInfo info : work.getAffectedProfiles()) {
			for (String iu : getRelevantPartSoftwareFor(info)) {
				if (PackageWorkState.isInstallOrUpdate(workState)) {
					installer.queueInstallIUs(info.getProfileId(), new String[] { iu });
				} else if (PackageWorkState.isRemove(workState)) {
					installer.queueRemoveIUs(info.getProfileId(), new String[] { iu });
				}
			}
		}
	}

	@Override
	public ICoreInstallerListener getInstallerListener() {
		// These locals shadow the fields, so the listener acts on the running installation's
		// managers, not the registry's.
		final IPartManager partManager = Part.manager();
		final IKitManager kitManager = Kit.manager();
		return new ICoreInstallerListener() {
			@Override
			public void preStage(PreInstallEvent event) throws CoreException {
				// only notify update & install
				if ((event.stage == Stage.INSTALL || event.stage == Stage.UPDATE)
						&& !event.profileId.equals("_SELF_") //$NON-NLS-1$
						&& !P2InstallerUtils.getEffectiveProfile().equals(
								event.profileId)) {
					partManager.addEnablementForNextStartup(event.profileId,
							PartKitPackageConfiguration.this.getSelectedParts());
					kitManager.addEnablementForNextStartup(event.profileId,
							PartKitPackageConfiguration.this.getSelectedKits());
				}
			}

			@Override
			public void postStage(PostInstallEvent event) throws CoreException {
				// On removal the package id is dropped from the preference and every relevant part
				// and kit is disabled, not only the selected ones.
				if (event.stage == Stage.REMOVAL) {
					updatePartPackageInstallationPrefs(event.stage);
					{
						Collection<IPartDescriptor> allParts = getAllRelevantParts();
						partManager.disable(allParts.toArray(new IPartDescriptor[allParts
								.size()]));
					}
					{
						Collection<IKitDescriptor> allKits = getAllRelevantKits();
						kitManager.disable(allKits.toArray(new IKitDescriptor[allKits
								.size()]));
					}
				} else if (event.stage == Stage.INSTALL || event.stage == Stage.UPDATE) {
					updatePartPackageInstallationPrefs(event.stage);
				} else if (event.stage == Stage.BOUNDARY) {
					// Disabling all relevant items and then enabling the relevant ones leaves
					// exactly the selection enabled; the allRelevantParts and allRelevantKits
					// fields are filled during construction, so they are non-null here.
					Collection<IPartDescriptor> partsToEnable = getRelevantParts();
					Collection<IKitDescriptor> kitsToEnable = getRelevantKits();
					// should make this all-or-nothing, somehow. as the
					// selection is non-all-or-nothing, then should we target
					// that?
					partManager.disable(allRelevantParts
							.toArray(new IPartDescriptor[allRelevantParts.size()]));
					partManager.enable(partsToEnable
							.toArray(new IPartDescriptor[partsToEnable.size()]));
					kitManager.disable(allRelevantKits
							.toArray(new IKitDescriptor[allRelevantKits.size()]));
					kitManager.enable(kitsToEnable
							.toArray(new IKitDescriptor[kitsToEnable.size()]));
				}
			}
		};
	}

	protected void updatePartPackageInstallationPrefs(ICoreInstallerListener.Stage stage) throws CoreException {
		IEclipsePreferences prefs = getPartInstallationPrefs();

		// Reads the stored pipe-joined list of installed package ids.
		String[] partPackages = prefs.get(INSTALLED_PART_PACKAGES, "").split("\\|"); //$NON-NLS-1$ //$NON-NLS-2$
		String id = getPackageDescriptor().getId();

		// Install and update append the id only when absent, removal deletes it, and other stages
		// rewrite the list unchanged.
		if (stage == ICoreInstallerListener.Stage.INSTALL || stage == ICoreInstallerListener.Stage.UPDATE) {
			// should only add if not present
			if (!ArrayUtils.contains(partPackages, id))
				partPackages = ArrayUtils.copyAndAppend(partPackages, id);
		} else if (stage == ICoreInstallerListener.Stage.REMOVAL) {
			partPackages = ArrayUtils.copyAndRemove(partPackages, id);
		}
		prefs.put(INSTALLED_PART_PACKAGES, TextUtils.catenateStrings(partPackages, "|")); //$NON-NLS-1$
		try {
			// Flushing persists the change at once, and a store failure is rethrown as a
			// CoreException.
			prefs.flush();
		} catch (BackingStoreException e) {
			throw Activator.reporter.newCoreException(
					"Failed to save prefs for part packages", e); //$NON-NLS-1$
		}
	}

	private IEclipsePreferences getPartInstallationPrefs() {
		// The configuration-scope node of this plug-in, shared by every workspace run from this
		// installation.
		return ConfigurationScope.INSTANCE.getNode(Activator.ID);
	}

	/**
	 * Infers installation from which relevant units are present; a null state is passed through,
	 * and a partial install counts as installed only when parts are explicitly selected.
	 */
	protected PackageInstallState getLegacyInstalledState(IProgressMonitor monitor) {
		PackageInstallState relevantState = fetchRelevantPartSoftwareState(new SubProgressMonitor(
				monitor, 1));
		if (relevantState == null)
			return relevantState;
		if (relevantState == PackageInstallState.INSTALLED) {
			return PackageInstallState.INSTALLED;
		} else if (relevantState == PackageInstallState.PARTIALLY_INSTALLED) {
			// any installed target makes this installed
			if (getSelectedParts().isEmpty())
				return PackageInstallState.NOT_INSTALLED;
			return PackageInstallState.INSTALLED;
		}
		return PackageInstallState.NOT_INSTALLED;
	}

	private PackageInstallState fetchRelevantPartSoftwareState(IProgressMonitor monitor) {
		// Checks the relevant units against the profile info that state returns for a null
		// profile: all installed gives INSTALLED, some gives PARTIALLY_INSTALLED, none or no units
		// gives NOT_INSTALLED; e.g. 1 of 3 installed is partial.
		monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		ensureSync();

		Set<String> selected = new HashSet<String>(
				Arrays.asList(getRelevantPartSoftware()));
		boolean allInstalled = true;
		boolean anyInstalled = false;
		for (String iu : selected) {
			if (!state.getProfileInfo(null).isInstalled(iu)) {
				allInstalled = false;
			} else {
				anyInstalled = true;
			}
		}
		monitor.done();
		return allInstalled && anyInstalled ? PackageInstallState.INSTALLED : anyInstalled ? PackageInstallState.PARTIALLY_INSTALLED
				: PackageInstallState.NOT_INSTALLED;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Relevant parts matching the given part or group, and kits compatible
	 * with it, are added to the selection set.
	 * 
	 */
	@Override
	public void addPartGroupAndKitsFor(String partOrGroupId) {
		// The grammar string is parsed against the registry's part manager, the same one that
		// supplies the relevant parts.
		ICompatibilityQuery<IPartDescriptor> partQuery = Compatibility
				.fromGrammarString(regInfo.getPartManager(), partOrGroupId);
		// Starts from the relevant parts, so with a default selection nothing new is added but the
		// selection becomes explicit.
		Collection<IPartDescriptor> selectedParts = new ArrayList<IPartDescriptor>(
				getRelevantParts());
		Collection<IKitDescriptor> selectedKits = new ArrayList<IKitDescriptor>(
				getRelevantKits());

		for (IPartDescriptor part : getAllRelevantParts()) {
			if (!selectedParts.contains(part) && partQuery.isCompatibleWith(part)) {
				selectedParts.add(part);
			}
		}

		for (IKitDescriptor kit : getAllRelevantKits()) {
			if (selectedKits.contains(kit))
				continue;
			// Kits are matched by their "partCompatibility" property against the raw id, not
			// against the parsed query.
			if (Compatibility.fromProperty(kit, "partCompatibility") //$NON-NLS-1$
					.isCompatibleWith(partOrGroupId)) {
				selectedKits.add(kit);
			}
		}

		// A changed part selection rebuilds the software map through setSelectedParts.
		setSelectedParts(selectedParts);
		setSelectedKits(selectedKits);
	}

}
