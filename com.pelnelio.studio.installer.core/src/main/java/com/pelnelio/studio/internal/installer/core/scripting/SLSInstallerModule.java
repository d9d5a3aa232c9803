/*
 * Serves as the scripting module named "installer", which drives p2 provisioning for the studio's
 * packages and features. Scripts create a Session, whose PackageInstallationWork records which
 * packages to install or remove. From an InstallationState they can then compute a Workload, which
 * copies that work onto a CoreInstaller, syncs it against a profile map and lists Features per
 * profile. updateInstallation applies the latest fetched updates and the session's work to a new
 * CoreInstaller and runs it for every profile. The module shares a lazily cached install state, a
 * cache of Feature wrappers and the registry info that updateInstallationMetadata replaces, so
 * updateInstallationMetadata must run before updateInstallation.
 */
package com.pelnelio.studio.internal.installer.core.scripting;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.installer.core.CoreInstallerProvider;
import com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.installer.core.SLSP2UpdateSites;
import com.pelnelio.ide.internal.api.scripting.core.BaseSLSRegistryModule;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.scripting.core.scripting.annotations.NoScript;
import com.pelnelio.studio.installer.core.scripting.ISLSInstallerModule;
import com.pelnelio.studio.internal.api.installer.core.EPageType;
import com.pelnelio.studio.internal.api.installer.core.IFeaturePackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationState;
import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;
import com.pelnelio.studio.internal.api.installer.core.PackageInstallState;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;
import com.pelnelio.studio.internal.api.installer.core.config.IPartKitPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.updates.IUpdateManager;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;
import com.pelnelio.studio.internal.installer.core.PackageInstallationState;
import com.pelnelio.studio.internal.installer.core.PackageInstallationWork;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

public class SLSInstallerModule extends BaseSLSRegistryModule<IPackageDescriptor> implements ISLSInstallerModule {

	/**
	 * Created on the first getInstallState call and then reused by every later caller, including
	 * sessions and current-state workloads; nothing in this class clears it.
	 */
	private IPackageInstallationState installState;
	private IProvisioningAgent agent;
	private IMetadataRepositoryManager metaManager;
	private IArtifactRepositoryManager artifactManager;

	public class ScriptInstallerSession implements Session {
		/**
		 * Holds this session's configurations and per-package work states, built against the
		 * module's regInfo as it was when the session was created.
		 */
		private PackageInstallationWork work;

		protected ScriptInstallerSession(IPackageInstallationState state) {
			work = new PackageInstallationWork(state, regInfo);
		}

		@Override
		public void reset() {
			work.clear();
		}

		@Override
		public void setDefaults() {
			work.setDefaults();
		}

		@Override
		public IPackageConfiguration copyConfiguration(IPackageDescriptor desc) {
			return work.getConfiguration(desc).copy();
		}

		@Override
		public IPartKitPackageConfiguration copyPartKitPackageConfiguration(IPackageDescriptor desc) {
			// The cast throws ClassCastException when the package's configuration is not a
			// part-kit configuration.
			return (IPartKitPackageConfiguration) copyConfiguration(desc);
		}

		@Override
		public void applyConfigurations(List<IPackageConfiguration> confs) {
			for (IPackageConfiguration conf : confs) {
				work.setConfiguration(conf);
			}
		}

		@Override
		public List<IPackageDescriptor> getRelevantToolPackages() {
			// Arrays.asList returns a fixed-size list backed by the returned array, so callers
			// cannot add to it or remove from it.
			return Arrays.asList(work.getCurrentToolPackages());
		}

		@Override
		public List<IFeaturePackageDescriptor> getRelevantOptionalPackages() {
			return Arrays.asList(work.getOptionalSoftwareHandler().getAllRelevantOptionalSoftware());
		}

		/**
		 * Resolves every entry before touching the work, so one unknown entry throws
		 * IllegalArgumentException and no state from the call is applied. For example, ["pkg",
		 * "x.feature.group"] gives the first through formatToDescriptor; if the second is not a
		 * known descriptor, it is registered from its IU id and its categories are collected.
		 */
		protected void updateStates(List<Object> packages, PackageWorkState state) {
			Map<IPackageDescriptor, PackageWorkState> states = new HashMap<IPackageDescriptor, PackageWorkState>();
			List<String> cats = new ArrayList<>();
			for (Object obj : packages) {
				IPackageDescriptor pkg = formatToDescriptor(obj);
				if (pkg == null) {
					if (obj instanceof String) {
						// Only strings get this fallback; an unresolved object of any other type
						// goes straight to the exception below.
						pkg = work.getRegistryInfo().getPackageRegistry().registerFeatureFromIU(agent, (String) obj);
						List<String> pkgCats = pkg != null ? pkg.gatherListProperty("p2InterestedCategories") : List.of();
						cats.addAll(pkgCats);
					}
					if (pkg == null) {
						throw new IllegalArgumentException("no such package or feature: " + obj);
					}
				}
				states.put(pkg, state);
			}
			// Called on every update, so the override is replaced by this call's categories and is
			// an empty list when no string was registered here.
			work.setInterestedCategoriesOverride(cats);
			work.updateWorkStates(states);
		}

		@Override
		public void markInstall(List<Object> packages) {
			updateStates(packages, PackageWorkState.INSTALL);
		}

		@Override
		public void markRemove(List<Object> packages) {
			updateStates(packages, PackageWorkState.REMOVE);
		}
	}

	public class ScriptInstallerFeature implements Feature {

		private IInstallableUnit iu;
		/**
		 * Filled on first getLabel call and kept, so the p2 lookup happens at most once per
		 * instance.
		 */
		private String label;

		protected ScriptInstallerFeature(IInstallableUnit aIU) {
			iu = aIU;
		}

		@Override
		public String toString() {
			return "ScriptInstallerFeature [iu=" + iu.getId() + "]";
		}

		@Override
		public String getId() {
			return iu.getId();
		}

		@Override
		public String getLabel() {
			if (label == null) {
				label = P2InstallerUtils.getLabel(agent, iu.getId(), new NullProgressMonitor());
				if (label == null) {
					// Falls back to the IU id, which also keeps label non-null so a missing label
					// is not looked up again.
					label = iu.getId();
				}
			}
			return label;
		}

		@Override
		public Version getVersion() {
			return iu.getVersion();
		}

		@Override
		public IInstallableUnit getIU() {
			return iu;
		}
	}

	public class ScriptInstallerProductWorkload implements ProductWorkload {

		/**
		 * These lists are returned directly and filled by gatherWork through the getters.
		 */
		private List<Feature> toInstall = new ArrayList<ISLSInstallerModule.Feature>();
		private List<Feature> toRemove = new ArrayList<ISLSInstallerModule.Feature>();
		private List<Feature> toUpdate = new ArrayList<ISLSInstallerModule.Feature>();

		protected ScriptInstallerProductWorkload() {
			super();
		}

		@Override
		public List<Feature> getFeaturesToInstall() {
			return toInstall;
		}

		@Override
		public List<Feature> getFeaturesToRemove() {
			return toRemove;
		}

		@Override
		public List<Feature> getFeaturesToUpdate() {
			return toUpdate;
		}
	}

	public class ScriptInstallerWorkload implements Workload {

		/**
		 * Keyed by profile name; every profile the installer reports gets an entry, even one with
		 * nothing to do.
		 */
		private Map<String, ProductWorkload> workloads = new HashMap<String, ISLSInstallerModule.ProductWorkload>();
		private CoreInstaller installer = new CoreInstaller();

		protected ScriptInstallerWorkload(Session session, IPackageInstallationState installState,
				IProgressMonitor monitor) {
			// The session must be a ScriptInstallerSession from this module, otherwise the cast
			// throws ClassCastException.
			ScriptInstallerSession installerSession = (ScriptInstallerSession) session;
			// Copies the session's work onto the installer before syncing, so the computed changes
			// reflect the script's install and remove marks.
			installerSession.work.applyTo(installer);

			if (monitor == null) {
				monitor = new NullProgressMonitor();
			}
			try {
				monitor.beginTask("Calculating changes to installation", 100);
				// Progress is split 10 for syncing and 80 for gathering; the remaining 10 of the
				// 100 ticks are left unused before done().
				installer.syncState(installState.getProfileMap(), new SubProgressMonitor(monitor, 10));
				gatherWork(new SubProgressMonitor(monitor, 80));
			} finally {
				monitor.done();
			}
		}

		private void gatherWork(IProgressMonitor monitor) {
			// The total is unknown, so each IU id is given a child monitor worth one tick.
			monitor.beginTask("Gathering workload", IProgressMonitor.UNKNOWN);

			Map<String, ? extends Collection<String>> profileInstallIUs = installer.getProfileInstallIUs();
			Map<String, ? extends Collection<String>> profileRemoveIUs = installer.getProfileRemoveIUs();
			Map<String, ? extends Collection<String>> profileUpateIUs = installer.getProfileUpdateIUs();

			for (String profile : installer.getAllProfiles()) {
				ProductWorkload pw = new ScriptInstallerProductWorkload();
				workloads.put(profile, pw);

				Collection<String> ius = profileInstallIUs.get(profile);
				if (ius != null) {
					for (String iu : ius) {
						// One IU id may resolve to several IUs, so each id can add zero or more
						// features.
						pw.getFeaturesToInstall().addAll(createFeatures(iu, new SubProgressMonitor(monitor, 1)));
					}
				}
				ius = profileRemoveIUs.get(profile);
				if (ius != null) {
					for (String iu : ius) {
						pw.getFeaturesToRemove().addAll(createFeatures(iu, new SubProgressMonitor(monitor, 1)));
					}
				}
				ius = profileUpateIUs.get(profile);
				if (ius != null) {
					for (String iu : ius) {
						pw.getFeaturesToUpdate().addAll(createFeatures(iu, new SubProgressMonitor(monitor, 1)));
					}
				}
			}
		}

		@Override
		public Map<String, ProductWorkload> getProductWorkloads() {
			return workloads;
		}

		private Collection<Feature> createFeatures(String iuid, IProgressMonitor monitor) {
			// Non-feature IUs in the result are dropped by getFeatureForIU, so the list can be
			// shorter than the set.
			Set<IInstallableUnit> ius = installer.getIUs(metaManager, iuid, monitor);
			Collection<Feature> features = new ArrayList<Feature>(ius.size());
			for (IInstallableUnit iu : ius) {
				Feature feature = getFeatureForIU(iu);
				if (feature != null) {
					features.add(feature);
				}
			}
			return features;
		}
	}

	public class ScriptInstallerCurrentInstallationState implements InstallationState {

		@Override
		public Workload createWorkload(Session session, IProgressMonitor monitor) throws CoreException {
			// Half the progress goes to getting the install state and half to building the
			// workload; the elapsed time shown is in seconds, for example 2500 ms gives 2.5.
			long tmStart = System.currentTimeMillis();
			if (monitor == null) {
				monitor = new NullProgressMonitor();
			}
			monitor.beginTask("Calculating changes to installation", 100);
			// Uses the cached module install state, so repeated workloads compare against the same
			// state object.
			IPackageInstallationState currentState = getInstallState(new SubProgressMonitor(monitor, 50));
			if (monitor != null) {
				monitor.subTask("Gather and create installation workload: "
						+ (System.currentTimeMillis() - tmStart) / 1000.0 + " secs elapsed");
			}
			return new ScriptInstallerWorkload(session, currentState, new SubProgressMonitor(monitor, 50));
		}
	}

	public class ScriptInstallerCleanInstallationState implements InstallationState {

		@Override
		public Workload createWorkload(Session session, IProgressMonitor monitor) throws CoreException {
			long tmStart = System.currentTimeMillis();
			if (monitor == null) {
				monitor = new NullProgressMonitor();
			}
			monitor.beginTask("Calculating changes to installation", 100);
			// Builds and fetches a new state on every call instead of using the cached one, then
			// computes the workload against it.
			PackageInstallationState cleanState = new PackageInstallationState(agent, true, regInfo);
			cleanState.fetchStates(new SubProgressMonitor(monitor, 50));
			if (monitor != null) {
				monitor.subTask("Gather and create installation workload: "
						+ (System.currentTimeMillis() - tmStart) / 1000.0 + " secs elapsed");
			}
			return new ScriptInstallerWorkload(session, cleanState, new SubProgressMonitor(monitor, 50));
		}
	}

	/**
	 * Caches one Feature per feature IU, so repeated lookups of an IU already in the map return
	 * the same wrapper and its cached label.
	 */
	private Map<IInstallableUnit, Feature> featureMap = new HashMap<IInstallableUnit, ISLSInstallerModule.Feature>();
	private InstallRegistryInfo regInfo;
	private PackageUpdatesInfo updatesInfo;

	public SLSInstallerModule(ScriptEngineContext context) throws CoreException {
		super(IPackageRegistry.INSTANCE);
		agent = P2InstallerUtils.getProvisioningAgent();
		metaManager = (IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
		artifactManager = (IArtifactRepositoryManager) agent.getService(IArtifactRepositoryManager.SERVICE_NAME);

		// Replaced by updateInstallationMetadata with the registry info of the fetched updates;
		// sessions created afterwards use the new value.
		regInfo = InstallRegistryInfo.CURRENT; // the default
	}

	/**
	 * Accepts only IUs whose id ends in ".feature.group", such as "a.b.feature.group"; others
	 * return null and are not cached, so they are checked again on each call.
	 */
	private Feature getFeatureForIU(IInstallableUnit iu) {
		Feature feature = featureMap.get(iu);
		if (feature == null) {
			boolean isFeature = iu.getId().endsWith(".feature.group");
			if (!isFeature) {
				return null;
			}
			feature = new ScriptInstallerFeature(iu);
			featureMap.put(iu, feature);
		}
		return feature;
	}

	public String getName() {
		return "installer";
	}

	public int getVersion() {
		return VERSION;
	}

	@Override
	public void addUpdateSite(String uriStr) throws CoreException {
		// URI.create throws IllegalArgumentException for a malformed string; the same URI is
		// registered as both a metadata and an artifact repository.
		URI uri = URI.create(uriStr);
		metaManager.addRepository(uri);
		artifactManager.addRepository(uri);
	}

	@Override
	public void removeUpdateSite(String uriStr) throws CoreException {
		URI uri = URI.create(uriStr);
		metaManager.removeRepository(uri);
		artifactManager.removeRepository(uri);
	}

	@Override
	public List<String> getUpdateSites() throws CoreException {
		// This lists all enabled repositories. Only the metadata manager is queried, so the
		// result holds metadata sites only.
		URI[] uris = metaManager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);
		List<String> strs = new ArrayList<String>();
		for (URI uri : uris) {
			strs.add(uri.toString());
		}
		return strs;
	}

	@Override
	public void updateInstallationMetadata(IProgressMonitor monitor) throws CoreException {
		long tmStart = System.currentTimeMillis();
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		// Clears the previous update info first, so ensureUpdatesFetched fetches again instead of
		// returning stale data.
		IUpdateManager.INSTANCE.resetLatestPackageUpdatesInfo();
		updatesInfo = IUpdateManager.INSTANCE.ensureUpdatesFetched(monitor);
		// Later sessions and clean-state workloads are built against this registry info.
		regInfo = updatesInfo.getRegistryInfo();
		if (monitor != null) {
			monitor.subTask("Update installation metadata: " + (System.currentTimeMillis() - tmStart) / 1000.0
					+ " secs elapsed");
		}
	}

	@Override
	public Session createSession(IProgressMonitor monitor) throws CoreException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask("Creating session", 100);
		try {
			// Repositories take 30 ticks and the install state 70; on a later call the state comes
			// from the cache and its share passes quickly.
			SLSP2UpdateSites.ensureStudioReposLoaded(new SubProgressMonitor(monitor, 30));
			return new ScriptInstallerSession(getInstallState(new SubProgressMonitor(monitor, 70)));
		} finally {
			monitor.done();
		}
	}

	@Override
	public List<IPackageDescriptor> getFirstTimePackages() {
		return getPackagesOfType(EPageType.FIRST_TIME);
	}

	@Override
	public List<IPackageDescriptor> getPartPackages() {
		return getPackagesOfType(EPageType.PART_SUPPORT);
	}

	@Override
	public List<IPackageDescriptor> getToolPackages() {
		return getPackagesOfType(EPageType.TOOLS);
	}

	@Override
	public List<IPackageDescriptor> getOptionalPackages() {
		return getPackagesOfType(EPageType.OTHER);
	}

	/**
	 * Always reads the STAGING registry, not regInfo, so the result does not change when
	 * updateInstallationMetadata swaps regInfo.
	 */
	private List<IPackageDescriptor> getPackagesOfType(EPageType type) {
		List<IPackageDescriptor> pkgs = new ArrayList<IPackageDescriptor>();
		for (IPackageDescriptor pkg : InstallRegistryInfo.STAGING.getPackageRegistry().getAllDescriptors()) {
			if (pkg.getPageType() == type) {
				pkgs.add(pkg);
			}
		}
		return pkgs;
	}

	@NoScript
	private IPackageInstallationState getInstallState(IProgressMonitor monitor) {
		long tmStart = System.currentTimeMillis();
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		if (installState == null) {
			installState = IPackageRegistry.INSTANCE.createPackageInstallationState(agent, monitor);
		}
		if (monitor != null) {
			monitor.subTask("Gather install state: " + (System.currentTimeMillis() - tmStart) / 1000.0 + " secs elapsed");
		}
		return installState;
	}

	@Override
	public List<IPackageDescriptor> getInstalledPackages() {
		List<IPackageDescriptor> pkgs = new ArrayList<IPackageDescriptor>();

		IPackageInstallationState state = getInstallState(null);
		for (IPackageDescriptor pkg : InstallRegistryInfo.STAGING.getPackageRegistry().getAllDescriptors()) {
			// First-time packages are left out even when installed; any state other than
			// NOT_INSTALLED counts as installed.
			if (pkg.getPageType() != EPageType.FIRST_TIME
					&& state.getInstallState(pkg) != PackageInstallState.NOT_INSTALLED) {
				pkgs.add(pkg);
			}
		}
		return pkgs;
	}

	@Override
	public Map<IPackageDescriptor, PackageInstallState> getPackageStates() {
		// LinkedHashMap keeps the registry's iteration order in the result.
		Map<IPackageDescriptor, PackageInstallState> pkgs = new LinkedHashMap<IPackageDescriptor, PackageInstallState>();

		IPackageInstallationState state = getInstallState(null);
		for (IPackageDescriptor pkg : InstallRegistryInfo.STAGING.getPackageRegistry().getAllDescriptors()) {
			pkgs.put(pkg, state.getInstallState(pkg));
		}
		return pkgs;
	}

	@Override
	public List<Feature> getInstalledFeatures(IProgressMonitor monitor) {
		IInstallationProfileInfo info = getInstallState(monitor).getProfileInfo(null);
		List<Feature> feats = new ArrayList<ISLSInstallerModule.Feature>();
		for (IInstallableUnit iu : info.getInstalledIUs()) {
			Feature feat = getFeatureForIU(iu);
			if (feat != null) {
				feats.add(feat);
			}
		}
		// An empty result inside a PDE launch is replaced by features made from workspace
		// projects.
		if (feats.isEmpty() && DevModeUtils.isPlatformPDELaunch()) {
			addAllDevModeFeatures(feats);
		}
		return feats;
	}

	@Override
	public List<Feature> getAvailableFeatures(IProgressMonitor monitor) {
		IInstallationProfileInfo info = getInstallState(monitor).getProfileInfo(null);
		List<Feature> feats = new ArrayList<ISLSInstallerModule.Feature>();
		// Only the IU values of the id map are used; each id contributes at most one feature.
		for (Map.Entry<String, IInstallableUnit> entry : info.getIdToIUMap().entrySet()) {
			Feature feat = getFeatureForIU(entry.getValue());
			if (feat != null) {
				feats.add(feat);
			}
		}
		if (feats.isEmpty() && DevModeUtils.isPlatformPDELaunch()) {
			addAllDevModeFeatures(feats);
		}
		return feats;
	}

	/**
	 * Workspace projects whose names end in "feature" become id-only feature IUs. Those matching
	 * com.pelnelio or com.ember also get a ".source" variant; "." in the pattern matches any
	 * character. An IOException keeps whatever was added before it.
	 */
	protected void addAllDevModeFeatures(List<Feature> feats) {
		try {
			for (Map.Entry<String, IPath> entry : DevModeUtils.getProjectMap().entrySet()) {
				if (entry.getKey().endsWith("feature")) {
					addDevModeFeature(feats, entry.getKey());
					if (entry.getKey().matches("(com.pelnelio|com.ember).*")) {
						addDevModeFeature(feats, entry.getKey() + ".source");
					}
				}
			}
		} catch (IOException e) {
		}
	}

	private void addDevModeFeature(List<Feature> feats, String key) {
		// Builds a bare IU with only an id, and the ".feature.group" suffix makes getFeatureForIU
		// accept it; "com.ember.x.feature" becomes "com.ember.x.feature.feature.group".
		MetadataFactory.InstallableUnitDescription descr = new MetadataFactory.InstallableUnitDescription();
		descr.setId(key + ".feature.group"); //$NON-NLS-1$
		IInstallableUnit iu = MetadataFactory.createInstallableUnit(descr);
		Feature feat = getFeatureForIU(iu);
		if (feat != null) {
			feats.add(feat);
		}
	}

	@Override
	public InstallationState getCleanInstallationState() {
		return new ScriptInstallerCleanInstallationState();
	}

	@Override
	public InstallationState getCurrentInstallationState() {
		return new ScriptInstallerCurrentInstallationState();
	}

	@Override
	public void updateInstallation(Session session, IProgressMonitor monitor) throws CoreException {
		long tmStart = System.currentTimeMillis();
		// updatesInfo is assigned only in updateInstallationMetadata, so that call must come
		// first; the fetched updates are applied before the session's work.
		CoreInstaller installer = new CoreInstaller();
		updatesInfo.applyTo(installer);

		ScriptInstallerSession installerSession = (ScriptInstallerSession) session;
		installerSession.work.applyTo(installer);

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask("Updating installation", 100);
		// Run the installation with the install directory as working directory
		IPath installDir = DevUtils.getInstallPath();
		// Keeps the previous value so it can be restored afterwards, or cleared if it was unset.
		String prevcurdir = System.setProperty("user.dir", installDir.toOSString());

		try {
			// Does no provisioning when syncing finds nothing to do; the repos are loaded only
			// when there is work.
			installer.syncState(new SubProgressMonitor(monitor, 10));
			if (installer.isWorkToDo()) {
				SLSP2UpdateSites.ensureStudioReposLoaded(new SubProgressMonitor(monitor, 10));
				String[] allProfiles = installer.getAllProfiles();
				for (String profile : allProfiles) {
					// Gives each profile its own provider before updating it. The per-profile
					// share is 80 divided by the profile count with integer division, so 3
					// profiles get 26 ticks each and 78 in total.
					installer.setInstallerProvider(new CoreInstallerProvider(agent, profile, true));
					installer.updateInstallation(profile,
							new SubProgressMonitor(monitor, 80 / allProfiles.length));
				}
			}
		} catch (Throwable e) {
			// On any failure user.dir is restored, the first-time flag is updated and the monitor
			// finished before the original Throwable is rethrown.
			if (prevcurdir != null) {
				System.setProperty("user.dir", prevcurdir);
			} else {
				System.clearProperty("user.dir");
			}
			// A single first-time package marked for install sets the first-time-complete flag, on
			// this failure path as on success.
			for (IPackageDescriptor pkg : installerSession.work.getFirstTimePackages()) {
				PackageWorkState state = installerSession.work.getWorkState(pkg);
				if (PackageWorkState.isInstall(state)) {
					P2InstallerUtils.setFirstTimeInstallComplete(true);
					break;
				}
			}
			if (monitor != null) {
				monitor.subTask(
						"Update install state: " + (System.currentTimeMillis() - tmStart) / 1000.0 + " secs elapsed");
			}
			monitor.done();
			throw e;
		}
		// The success path repeats the restore and flag update, because the catch block handles
		// only the failure case.
		if (prevcurdir != null) {
			System.setProperty("user.dir", prevcurdir);
		} else {
			System.clearProperty("user.dir");
		}
		for (IPackageDescriptor pkg : installerSession.work.getFirstTimePackages()) {
			PackageWorkState state = installerSession.work.getWorkState(pkg);
			if (PackageWorkState.isInstall(state)) {
				P2InstallerUtils.setFirstTimeInstallComplete(true);
				break;
			}
		}
		if (monitor != null) {
			monitor.subTask("Update install state: " + (System.currentTimeMillis() - tmStart) / 1000.0 + " secs elapsed");
		}
		monitor.done();
	}
}
