/*
 * Shared static state and helpers for the installer. It finds and caches the running
 * installation's p2 agent, resolves or creates its profile, builds IU queries from strings,
 * gathers IUs by capability namespace, fingerprints the known repositories and serializes
 * installer work under one scheduling rule. Most helpers start from getProvisioningAgent and
 * getEffectiveProfile and then go through findProfileFromId. The first-time-install flag lives in
 * configuration-scope preferences, with a workspace-scope reader for the older location. The two
 * public static modes are plain mutable fields shared by every caller.
 */
package com.pelnelio.ide.internal.api.installer.core;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IProvidedCapability;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryable;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Static helpers for installing with p2 into the running installation: its agent and profile, IU queries, the
 * installer's scheduling rule and the installer's own settings.
 */
public final class P2InstallerUtils {

	/**
	 * Package-visible, so the other installer classes log and build CoreExceptions against this
	 * bundle through one reporter.
	 */
	static final StatusReporter reporter = new StatusReporter(FrameworkUtil.getBundle(P2InstallerUtils.class));

	/**
	 * Preference node (configuration scope) of the installer settings.
	 */
	private static final String PREF_NODE = "com.pelnelio.ide.installer.core"; //$NON-NLS-1$

	/**
	 * Key of the first-time flag in both the configuration and the workspace preference node.
	 */
	private static final String FIRST_TIME_INSTALL_COMPLETE = "firstTimeInstallComplete"; //$NON-NLS-1$

	/**
	 * Product property listing (comma separated) the software categories the running product installs.
	 */
	private static final String PRODUCT_P2_CATEGORIES = "p2InterestedCategories"; //$NON-NLS-1$

	/**
	 * System property naming the running installation's profile (set in config.ini).
	 */
	private static final String PROP_P2_PROFILE = "eclipse.p2.profile"; //$NON-NLS-1$

	/**
	 * Test hook: pretends another installation state.
	 */
	public enum InstallTestMode {
		/** no pretending */
		NONE,
		/** pretend almost nothing is installed */
		NEW,
		/** pretend every IU of this vendor has an update */
		NEEDS_UPDATE
	}

	/**
	 * The release whose installer behaviour is followed, oldest first.
	 */
	public enum InstallReleaseCompatibility {
		V2, V2_UPDATE_1, V2_SHINER
	}

	/**
	 * Plain static field with no synchronization; it starts as NONE.
	 */
	public static InstallTestMode installTestMode = InstallTestMode.NONE;

	/**
	 * Starts at the newest release listed, V2_SHINER.
	 */
	public static InstallReleaseCompatibility installReleaseCompatibility = InstallReleaseCompatibility.V2_SHINER;

	/**
	 * Cached by getProvisioningAgent under the class lock; once set, it is kept for the life of
	 * the class.
	 */
	private static IProvisioningAgent agent;

	/**
	 * The one rule all installer work runs under.
	 */
	private static final ISchedulingRule INSTALLER_RULE = new ISchedulingRule() {
		@Override
		public boolean contains(ISchedulingRule rule) {
			// Contains only itself, so a thread holding this rule can nest only this same rule in
			// beginRule.
			return rule == this;
		}

		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			// Conflicts only with itself, so installer jobs run one at a time while unrelated jobs
			// and rules run alongside.
			return rule == this;
		}
	};

	private P2InstallerUtils() {
	}

	/**
	 * @return the p2 agent of the running installation
	 * @throws CoreException
	 *             if p2 is not running
	 */
	public static synchronized IProvisioningAgent getProvisioningAgent() throws CoreException {
		// Only a successful lookup is cached; after a failure, agent stays null and the next call
		// tries again.
		if (agent != null) {
			return agent;
		}
		BundleContext context = FrameworkUtil.getBundle(P2InstallerUtils.class).getBundleContext();
		try {
			// Prefers the agent registered as the current one, selected by an LDAP filter built
			// from SERVICE_CURRENT.
			Collection<ServiceReference<IProvisioningAgent>> refs = context.getServiceReferences(IProvisioningAgent.class,
					"(" + IProvisioningAgent.SERVICE_CURRENT + "=true)"); //$NON-NLS-1$ //$NON-NLS-2$
			if (!refs.isEmpty()) {
				agent = context.getService(refs.iterator().next());
			}
			// When no current agent is registered, asks the agent provider service for a new agent
			// instead.
			if (agent == null) {
				ServiceReference<IProvisioningAgentProvider> providerRef = context
						.getServiceReference(IProvisioningAgentProvider.class);
				if (providerRef != null) {
					// a null location stands for the running installation
					agent = context.getService(providerRef).createAgent(null);
				}
			}
		} catch (InvalidSyntaxException | ProvisionException e) {
			throw reporter.newCoreException("Could not get the provisioning agent", e); //$NON-NLS-1$
		}
		if (agent == null) {
			throw reporter.newCoreException("The provisioning system is not available"); //$NON-NLS-1$
		}
		return agent;
	}

	/**
	 * @return the id of the running installation's profile, or {@link IProfileRegistry#SELF} when the installation
	 *         names none
	 */
	public static String getEffectiveProfile() {
		String profileId = System.getProperty(PROP_P2_PROFILE);
		// An unset property and an empty one both fall back to SELF.
		return profileId != null && !profileId.isEmpty() ? profileId : IProfileRegistry.SELF;
	}

	/**
	 * @return the time the running installation's profile last changed, or 0 when it has no profile
	 */
	public static long getEffectiveProfileTimestamp() {
		try {
			IProfile profile = findProfileFromId(getProvisioningAgent(), getEffectiveProfile());
			return profile != null ? profile.getTimestamp() : 0;
		} catch (CoreException e) {
			// Any failure, including having no agent, is logged and reported as 0, the same value
			// a missing profile gives.
			reporter.logException(e);
			return 0;
		}
	}

	/**
	 * @return the profile, or null if the agent has none with this id
	 */
	public static IProfile findProfileFromId(IProvisioningAgent agent, String profileId) {
		IProfileRegistry registry = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
		// A missing registry also gives null, so callers cannot tell it apart from a missing
		// profile.
		return registry != null ? registry.getProfile(profileId) : null;
	}

	/**
	 * Returns the profile, adding it to the agent first when missing. A new profile installs into the running
	 * installation's folder, for the running platform.
	 */
	public static IProfile findOrCreateProfileFromId(IProvisioningAgent agent, String profileId) throws CoreException {
		IProfile profile = findProfileFromId(agent, profileId);
		if (profile != null) {
			return profile;
		}
		IProfileRegistry registry = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
		if (registry == null) {
			throw reporter.newCoreException("The provisioning system has no profile registry"); //$NON-NLS-1$
		}
		Map<String, String> props = new HashMap<String, String>();
		// The install folder and the cache both point at the path of the running installation's
		// location.
		String installFolder = Platform.getInstallLocation().getURL().getPath();
		props.put(IProfile.PROP_INSTALL_FOLDER, installFolder);
		props.put(IProfile.PROP_CACHE, installFolder);
		// Environment filter for the running platform; on 64-bit Linux with GTK it reads
		// osgi.os=linux,osgi.ws=gtk,osgi.arch=x86_64.
		props.put(IProfile.PROP_ENVIRONMENTS, "osgi.os=" + Platform.getOS() + ",osgi.ws=" + Platform.getWS() //$NON-NLS-1$ //$NON-NLS-2$
				+ ",osgi.arch=" + Platform.getOSArch()); //$NON-NLS-1$
		try {
			return registry.addProfile(profileId, props);
		} catch (ProvisionException e) {
			throw reporter.newCoreException("Could not create the installation profile " + profileId, e); //$NON-NLS-1$
		}
	}

	/**
	 * @return whether installing with p2 is impossible because the running installation has no p2 profile
	 */
	public static boolean isP2InstallationDisabled() {
		try {
			return findProfileFromId(getProvisioningAgent(), getEffectiveProfile()) == null;
		} catch (CoreException e) {
			// Any failure to get the agent also counts as disabled.
			return true;
		}
	}

	/**
	 * Creates a query for an IU string, either {@code id} (every version) or {@code id/version}.
	 */
	public static IQuery<IInstallableUnit> createIUQueryForString(String iu) {
		// Splits at the first slash: "org.foo/1.2.0" gives id org.foo at exactly version 1.2.0,
		// while "org.foo" matches every version.
		int slash = iu.indexOf('/');
		if (slash < 0) {
			return QueryUtil.createIUQuery(iu);
		}
		return QueryUtil.createIUQuery(iu.substring(0, slash), Version.create(iu.substring(slash + 1)));
	}

	/**
	 * @return whether the profile holds an IU matching the IU string (see {@link #createIUQueryForString})
	 */
	public static boolean isInstalled(String iu, IProfile profile, IProgressMonitor monitor) {
		// True when the query finds at least one match; a string without a version matches any
		// version of the id.
		return !profile.query(createIUQueryForString(iu), monitor).isEmpty();
	}

	/**
	 * @return the name of the newest IU with this id in the known repositories or the running profile, or null if
	 *         no such IU is known
	 */
	public static String getLabel(IProvisioningAgent agent, String iuId, IProgressMonitor monitor) {
		// The latest query keeps only the newest IU of this single id, so when the loop below
		// ends, found holds that IU.
		IQuery<IInstallableUnit> query = QueryUtil.createLatestQuery(QueryUtil.createIUQuery(iuId));
		IMetadataRepositoryManager repoManager = (IMetadataRepositoryManager) agent
				.getService(IMetadataRepositoryManager.SERVICE_NAME);
		IInstallableUnit found = null;
		if (repoManager != null) {
			for (IInstallableUnit iu : repoManager.query(query, monitor)) {
				found = iu;
			}
		}
		// The running profile is consulted only when the repositories return nothing.
		if (found == null) {
			IProfile profile = findProfileFromId(agent, getEffectiveProfile());
			if (profile != null) {
				for (IInstallableUnit iu : profile.query(query, monitor)) {
					found = iu;
				}
			}
		}
		// An IU without a name property also yields null.
		return found != null ? found.getProperty(IInstallableUnit.PROP_NAME, null) : null;
	}

	/**
	 * Finds the IUs providing a capability in one of the namespaces. Repositories contribute only the newest
	 * version of each IU.
	 * 
	 * @param namespaces
	 *            the capability namespaces
	 * @param queryable
	 *            a repository manager or a profile
	 * @param filter
	 *            accepts the IUs to keep; null keeps all
	 */
	public static ScannedInstallableUnits findFeaturesForCapabilities(String[] namespaces,
			IQueryable<IInstallableUnit> queryable, ITypedFilter<IInstallableUnit> filter, IProgressMonitor monitor) {
		SubMonitor sub = SubMonitor.convert(monitor, namespaces.length);
		ScannedInstallableUnits scanned = new ScannedInstallableUnits();
		// wanted holds every listed namespace, so for each matched IU all of its capabilities in
		// any listed namespace are added, not only those in the namespace being queried.
		List<String> wanted = Arrays.asList(namespaces);
		for (String namespace : namespaces) {
			// The match query keeps IUs with at least one capability in this namespace, and the
			// latest wrapper then keeps the newest version of each id. An IU with capabilities in
			// two listed namespaces comes back from both queries and is passed to add each time.
			IQuery<IInstallableUnit> query = QueryUtil.createLatestQuery(
					QueryUtil.createMatchQuery("providedCapabilities.exists(p | p.namespace == $0)", namespace)); //$NON-NLS-1$
			for (IInstallableUnit iu : queryable.query(query, sub.split(1))) {
				if (filter != null && !filter.accept(iu)) {
					continue;
				}
				for (IProvidedCapability cap : iu.getProvidedCapabilities()) {
					if (wanted.contains(cap.getNamespace())) {
						// Each entry carries the IU's part compatibility string, which may be
						// null.
						scanned.add(iu, cap, iu.getProperty(SLSP2MetadataConstants.PART_COMPATIBILITY_PROPERTY));
					}
				}
			}
			// Cancellation is checked after each namespace, so a cancelled scan returns what it
			// has gathered so far.
			if (sub.isCanceled()) {
				break;
			}
		}
		return scanned;
	}

	/**
	 * @return whether the IU's part compatibility (IU property {@value SLSP2MetadataConstants#PART_COMPATIBILITY_PROPERTY})
	 *         accepts one of the parts; an IU without one accepts every part
	 */
	public static boolean isCompatibleWithAnyParts(IInstallableUnit iu, String[] partIds) {
		String compat = iu.getProperty(SLSP2MetadataConstants.PART_COMPATIBILITY_PROPERTY);
		if (compat == null || compat.trim().isEmpty()) {
			return true;
		}
		// The part ids are joined with spaces into one string, so {"a","b"} becomes "a b", and
		// that string is tested against the parsed grammar.
		return PartCompatibility.fromGrammarString(compat).isCompatibleWith(String.join(" ", partIds)); //$NON-NLS-1$
	}

	/**
	 * @param product
	 *            the product, null for the running one
	 * @return the software categories the product installs (its property {@value #PRODUCT_P2_CATEGORIES})
	 */
	public static String[] getProductP2Categories(IProduct product) {
		if (product == null) {
			product = Platform.getProduct();
		}
		// With no running product, or no such property, the result is an empty array.
		String value = product != null ? product.getProperty(PRODUCT_P2_CATEGORIES) : null;
		if (value == null) {
			return new String[0];
		}
		List<String> categories = new ArrayList<String>();
		// Entries are trimmed and blank ones dropped: " sdk, ,kit " gives [sdk, kit].
		for (String category : value.split(",")) { //$NON-NLS-1$
			if (!category.trim().isEmpty()) {
				categories.add(category.trim());
			}
		}
		return categories.toArray(new String[categories.size()]);
	}

	/**
	 * @return a digest of the metadata and artifact repositories the agent knows; it changes when the set of
	 *         repositories changes
	 */
	public static String getP2ReposHash(IProvisioningAgent agent) {
		List<String> uris = new ArrayList<String>();
		for (String service : new String[] { IMetadataRepositoryManager.SERVICE_NAME,
				IArtifactRepositoryManager.SERVICE_NAME }) {
			IRepositoryManager<?> manager = (IRepositoryManager<?>) agent.getService(service);
			if (manager != null) {
				for (URI uri : manager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL)) {
					// Each entry is prefixed by its manager's service name, so a URI known to both
					// managers counts twice, and moving a URI from one manager to the other
					// changes the hash.
					uris.add(service + ' ' + uri);
				}
			}
		}
		// Sorting makes the hash independent of the order in which the managers report
		// repositories.
		uris.sort(null);
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
			for (String uri : uris) {
				digest.update(uri.getBytes(StandardCharsets.UTF_8));
				// A newline after each entry keeps lists such as [ab, c] and [a, bc] from
				// digesting the same bytes.
				digest.update((byte) '\n');
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// Writes two lowercase hex digits per byte, giving a 40-character string for
				// SHA-1's 20 bytes.
				hex.append(String.format("%02x", b)); //$NON-NLS-1$
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Without SHA-1, the sorted list's hashCode in hex is returned instead.
			return Integer.toHexString(uris.hashCode());
		}
	}

	/**
	 * @return the rule installer work runs under; every call returns the same rule
	 */
	public static ISchedulingRule createSchedulingRule() {
		// Returns the shared constant rather than a new rule, because the identity of this one
		// object is what makes installer work exclusive.
		return INSTALLER_RULE;
	}

	/**
	 * Waits until no installer work holds the installer's rule.
	 */
	public static void syncOnSchedulingRule(IProgressMonitor monitor) {
		ISchedulingRule rule = createSchedulingRule();
		try {
			// beginRule blocks until no other thread holds the rule, or throws if the monitor is
			// cancelled; a thread that already holds it returns at once.
			Job.getJobManager().beginRule(rule, monitor != null ? monitor : new NullProgressMonitor());
		} finally {
			// The rule is released straight away, so the method only waits. endRule runs in
			// finally because the Jobs API requires it to be paired with beginRule even when
			// beginRule throws.
			Job.getJobManager().endRule(rule);
		}
	}

	/**
	 * @return whether the first-time installation of this installation has completed
	 */
	public static boolean isFirstTimeInstallComplete() {
		// Configuration scope is shared by every workspace of the installation; an unset flag
		// reads as false.
		return ConfigurationScope.INSTANCE.getNode(PREF_NODE).getBoolean(FIRST_TIME_INSTALL_COMPLETE, false);
	}

	public static void setFirstTimeInstallComplete(boolean complete) {
		IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode(PREF_NODE);
		prefs.putBoolean(FIRST_TIME_INSTALL_COMPLETE, complete);
		try {
			// flush writes the node to disk; on failure the error is logged but the value stays in
			// memory for this session.
			prefs.flush();
		} catch (BackingStoreException e) {
			reporter.logError("Could not save the first-time install setting", e); //$NON-NLS-1$
		}
	}

	/**
	 * @return the first-time install flag as earlier releases kept it, in the workspace
	 */
	public static boolean isLegacyFirstTimeInstallComplete() {
		// Reads the workspace-scope node, with the same key and default as the configuration-scope
		// flag.
		return InstanceScope.INSTANCE.getNode(PREF_NODE).getBoolean(FIRST_TIME_INSTALL_COMPLETE, false);
	}
}
