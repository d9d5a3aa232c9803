/*
 * Keeps three per-profile queues of IU strings (install, remove, update) plus a cache of profile
 * state that syncState fills, all guarded by this object's lock. Callers queue work, optionally
 * sync it against current profiles, then call updateInstallation per profile, which copies that
 * profile's queues under the lock, runs the p2 stages without holding it, and afterwards dequeues
 * only the copied strings, so work queued during a run survives. Profile reads and p2 operations
 * go through a provider chosen per profile. Two static helpers classify failures by walking cause
 * chains and nested statuses.
 */
package com.pelnelio.ide.internal.api.installer.core;

import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerListener.PostInstallEvent;
import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerListener.PreInstallEvent;
import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerListener.Stage;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.InstallOperation;
import org.eclipse.equinox.p2.operations.ProfileChangeOperation;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UninstallOperation;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

/**
 * Queues IUs to install, remove and update per profile, and carries the queued work out as p2 provisioning plans.
 * <p>
 * IUs are queued by id strings ({@code id} or {@code id/version}). An IU queued for install is never removed by the
 * same run. {@link #syncState} drops what the profiles already reflect. {@link #updateInstallation} then runs one
 * profile: listeners get {@link Stage#BOUNDARY}, then {@link Stage#REMOVAL}, {@link Stage#INSTALL} and
 * {@link Stage#UPDATE} (each as a p2 uninstall, install or update plan), then {@link Stage#BOUNDARY} again. The update
 * sites and the IUs to install are checked before the first stage; the first failing stage ends the run.
 */
public class CoreInstaller {

	/**
	 * Keyed by profile id in insertion order; each set is a LinkedHashSet created by get, so IUs
	 * keep the order they were queued in and duplicates collapse.
	 */
	private final Map<String, Set<String>> profileInstallIUs = new LinkedHashMap<String, Set<String>>();
	private final Map<String, Set<String>> profileRemoveIUs = new LinkedHashMap<String, Set<String>>();
	private final Map<String, Set<String>> profileUpdateIUs = new LinkedHashMap<String, Set<String>>();
	/**
	 * Filled by syncState, consulted by getIUs when the repositories have no match, and cleared
	 * for a profile after its update succeeds.
	 */
	private final Map<String, IInstallationProfileInfo> profileInfos = new HashMap<String, IInstallationProfileInfo>();
	/**
	 * CopyOnWriteArrayList lets the fire methods iterate without holding the lock, and a listener
	 * added during firing does not break the iteration.
	 */
	private final List<ICoreInstallerListener> listeners = new CopyOnWriteArrayList<ICoreInstallerListener>();
	private ICoreInstallerProvider installerProvider;

	public CoreInstaller() {
	}

	/**
	 * Sets the provider used for its profile; other profiles are provisioned in the running installation's agent.
	 */
	public synchronized void setInstallerProvider(ICoreInstallerProvider installerProvider) {
		this.installerProvider = installerProvider;
	}

	public void addListener(ICoreInstallerListener listener) {
		listeners.add(listener);
	}

	/**
	 * Drops all queued work, the synced profile state and the listeners.
	 */
	public synchronized void reset() {
		profileInstallIUs.clear();
		profileRemoveIUs.clear();
		profileUpdateIUs.clear();
		profileInfos.clear();
		listeners.clear();
	}

	/**
	 * Creates and stores an empty set when the profile has none, so even a read through get makes
	 * the profile appear in getAllProfiles.
	 */
	private static Set<String> get(Map<String, Set<String>> map, String profileId) {
		Set<String> ius = map.get(profileId);
		if (ius == null) {
			ius = new LinkedHashSet<String>();
			map.put(profileId, ius);
		}
		return ius;
	}

	/**
	 * Install wins over removal: with "a" queued for removal, queueing "a" for install moves it
	 * into the install set and out of the removal set.
	 */
	public synchronized void queueInstallIUs(String profileId, String[] ius) {
		Set<String> install = get(profileInstallIUs, profileId);
		Set<String> remove = get(profileRemoveIUs, profileId);
		for (String iu : ius) {
			install.add(iu);
			remove.remove(iu);
		}
	}

	public void queueInstallIUs(String profileId, Collection<IInstallableUnit> ius) {
		queueInstallIUs(profileId, ids(ius));
	}

	/**
	 * IUs also queued for install stay installed.
	 */
	public synchronized void queueRemoveIUs(String profileId, String[] ius) {
		Set<String> install = get(profileInstallIUs, profileId);
		Set<String> remove = get(profileRemoveIUs, profileId);
		for (String iu : ius) {
			if (!install.contains(iu)) {
				remove.add(iu);
			}
		}
	}

	public void queueRemoveIUs(String profileId, Collection<IInstallableUnit> ius) {
		queueRemoveIUs(profileId, ids(ius));
	}

	/**
	 * Takes IUs out of the removal queue.
	 */
	public synchronized void undoRemoveIUs(String profileId, String[] ius) {
		// An unknown profile is left alone; no empty set is created for it here.
		Set<String> remove = profileRemoveIUs.get(profileId);
		if (remove != null) {
			remove.removeAll(Arrays.asList(ius));
		}
	}

	/**
	 * Queues installed IUs to be updated to the newest versions the update sites offer.
	 */
	public synchronized void queueUpdateIUs(String profileId, IInstallableUnit[] ius) {
		Set<String> update = get(profileUpdateIUs, profileId);
		for (IInstallableUnit iu : ius) {
			// Only the id is stored, so the version of the IU passed in is not part of the queued
			// string.
			update.add(iu.getId());
		}
	}

	private static String[] ids(Collection<IInstallableUnit> ius) {
		String[] ids = new String[ius.size()];
		int i = 0;
		for (IInstallableUnit iu : ius) {
			ids[i++] = iu.getId();
		}
		return ids;
	}

	private static Map<String, ? extends Collection<String>> copy(Map<String, Set<String>> map) {
		// The copy and its inner sets are unmodifiable snapshots, so callers can iterate them
		// after the lock is released while the queues keep changing.
		Map<String, Set<String>> copy = new LinkedHashMap<String, Set<String>>();
		for (Map.Entry<String, Set<String>> ent : map.entrySet()) {
			copy.put(ent.getKey(), Collections.unmodifiableSet(new LinkedHashSet<String>(ent.getValue())));
		}
		return Collections.unmodifiableMap(copy);
	}

	private static String[] all(Map<String, Set<String>> map) {
		// Merges every profile's set, dropping duplicates and keeping the order in which each IU
		// was first seen.
		Set<String> all = new LinkedHashSet<String>();
		for (Set<String> ius : map.values()) {
			all.addAll(ius);
		}
		return all.toArray(new String[all.size()]);
	}

	/**
	 * @return a snapshot of the IUs queued for install, by profile
	 */
	public synchronized Map<String, ? extends Collection<String>> getProfileInstallIUs() {
		return copy(profileInstallIUs);
	}

	public synchronized Map<String, ? extends Collection<String>> getProfileRemoveIUs() {
		return copy(profileRemoveIUs);
	}

	public synchronized Map<String, ? extends Collection<String>> getProfileUpdateIUs() {
		return copy(profileUpdateIUs);
	}

	/**
	 * @return the IUs queued for install in any profile
	 */
	public synchronized String[] getInstallIUs() {
		return all(profileInstallIUs);
	}

	public synchronized String[] getRemoveIUs() {
		return all(profileRemoveIUs);
	}

	/**
	 * @return every profile that work was queued for, even if syncing left nothing to do in it
	 */
	public synchronized String[] getAllProfiles() {
		Set<String> profiles = new LinkedHashSet<String>();
		profiles.addAll(profileInstallIUs.keySet());
		profiles.addAll(profileRemoveIUs.keySet());
		profiles.addAll(profileUpdateIUs.keySet());
		return profiles.toArray(new String[profiles.size()]);
	}

	public synchronized boolean isWorkToDo() {
		// Profiles whose sets are empty, for example after syncing, do not count as work.
		for (Map<String, Set<String>> map : List.of(profileInstallIUs, profileRemoveIUs, profileUpdateIUs)) {
			for (Set<String> ius : map.values()) {
				if (!ius.isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Syncs against the profiles as they are now.
	 * 
	 * @see #syncState(Map, IProgressMonitor)
	 */
	public void syncState(IProgressMonitor monitor) {
		syncState(Collections.<String, IInstallationProfileInfo> emptyMap(), monitor);
	}

	/**
	 * Drops queued installs the profiles already hold, and queued removals and updates of IUs they do not hold.
	 * 
	 * @param profileMap
	 *            the state to sync against, by profile; profiles missing from it are read from p2
	 */
	public void syncState(Map<String, IInstallationProfileInfo> profileMap, IProgressMonitor monitor) {
		// The profile list is a snapshot; profiles are read from p2 outside the lock, and the lock
		// is taken again per profile to apply the result.
		String[] profiles = getAllProfiles();
		SubMonitor sub = SubMonitor.convert(monitor, profiles.length);
		for (String profileId : profiles) {
			IInstallationProfileInfo info = profileMap.get(profileId);
			if (info == null) {
				try {
					info = new InstallationProfileInfo(getProvider(profileId).getProvisioningAgent(), profileId,
							sub.newChild(1));
				} catch (CoreException e) {
					// A profile that cannot be read is logged and skipped: its queues stay
					// unchanged, and any cached info from an earlier sync is kept.
					P2InstallerUtils.reporter.logException(e);
					continue;
				}
			} else {
				// One tick per profile either way, so the monitor's total equals profiles.length.
				sub.worked(1);
			}
			// Copied to an effectively final local so the lambdas below can capture it.
			IInstallationProfileInfo synced = info;
			synchronized (this) {
				// Example: with "a" installed, install {a,b} becomes {b}, removal {a,c} becomes
				// {a}, and update {a,c} becomes {a}.
				profileInfos.put(profileId, synced);
				get(profileInstallIUs, profileId).removeIf(synced::isInstalled);
				get(profileRemoveIUs, profileId).removeIf(iu -> !synced.isInstalled(iu));
				get(profileUpdateIUs, profileId).removeIf(iu -> !synced.isInstalled(iu));
			}
		}
	}

	/**
	 * Resolves an IU string ({@code id} or {@code id/version}) to the newest matching IU of the repositories or, when
	 * they have none, to the IU a synced profile holds.
	 */
	public Set<IInstallableUnit> getIUs(IMetadataRepositoryManager repoManager, String iu, IProgressMonitor monitor) {
		// createLatestQuery keeps only the newest version of each matching id.
		Set<IInstallableUnit> ius = new LinkedHashSet<IInstallableUnit>(
				repoManager.query(QueryUtil.createLatestQuery(P2InstallerUtils.createIUQueryForString(iu)), monitor)
						.toUnmodifiableSet());
		if (ius.isEmpty()) {
			synchronized (this) {
				for (IInstallationProfileInfo info : profileInfos.values()) {
					// The cached profile maps are searched with the same string the caller passed.
					IInstallableUnit found = info.getIdToIUMap().get(iu);
					if (found != null) {
						ius.add(found);
					}
				}
			}
		}
		return ius;
	}

	private synchronized ICoreInstallerProvider getProvider(String profileId) throws CoreException {
		// The configured provider serves only its own profile; any other profile gets a new
		// CoreInstallerProvider on each call.
		if (installerProvider != null && profileId.equals(installerProvider.getProfileId())) {
			return installerProvider;
		}
		return new CoreInstallerProvider(P2InstallerUtils.getProvisioningAgent(), profileId, false);
	}

	/**
	 * Carries out the work queued for one profile, under the installer's scheduling rule. Work that succeeds is
	 * taken off the queue.
	 * 
	 * @throws CoreException
	 *             with the status of the first stage that failed or was cancelled
	 */
	public void updateInstallation(String profileId, IProgressMonitor monitor) throws CoreException {
		// Of the 100 ticks, 1 goes to acquiring the rule, 5 to loading update sites, 5 to
		// resolving installs and 29 to each of the three stages.
		SubMonitor sub = SubMonitor.convert(monitor, "Updating installation " + profileId, 100); //$NON-NLS-1$
		ISchedulingRule rule = P2InstallerUtils.createSchedulingRule();
		try {
			// Blocks until the scheduling rule is free; the endRule in the finally block pairs
			// with this call.
			Job.getJobManager().beginRule(rule, sub.newChild(1));
			// The LinkedHashMap fixes the stage order REMOVAL, INSTALL, UPDATE; the copies are
			// taken under the lock so queue changes during the run do not affect it.
			Map<Stage, Collection<String>> work = new LinkedHashMap<Stage, Collection<String>>();
			synchronized (this) {
				work.put(Stage.REMOVAL, new ArrayList<String>(get(profileRemoveIUs, profileId)));
				work.put(Stage.INSTALL, new ArrayList<String>(get(profileInstallIUs, profileId)));
				work.put(Stage.UPDATE, new ArrayList<String>(get(profileUpdateIUs, profileId)));
			}
			CoreException failure = null;
			try {
				// A CoreException from a listener here, or from the provider lookups below, lands
				// in the outer catch, so no stage runs but the closing BOUNDARY event still fires.
				firePreStage(new PreInstallEvent(profileId, Stage.BOUNDARY));
				ICoreInstallerProvider provider = getProvider(profileId);
				IProvisioningAgent agent = provider.getProvisioningAgent();
				IProfile profile = provider.getProfile();
				// check the update sites and what they offer before anything changes
				Collection<IInstallableUnit> toInstall = Collections.emptySet();
				// A run with only removals never loads the update sites.
				if (!work.get(Stage.INSTALL).isEmpty() || !work.get(Stage.UPDATE).isEmpty()) {
					IStatus repoStatus = SLSP2UpdateSites.loadStudioRepos(agent, sub.newChild(5));
					if (repoStatus.matches(IStatus.ERROR)) {
						throw new CoreException(repoStatus);
					}
					// Installs are resolved before any stage runs, so an IU the sites do not offer
					// fails the whole run before anything is removed.
					toInstall = findInRepos(agent, work.get(Stage.INSTALL), sub.newChild(5));
				}
				for (Map.Entry<Stage, Collection<String>> ent : work.entrySet()) {
					Stage stage = ent.getKey();
					try {
						firePreStage(new PreInstallEvent(profileId, stage));
						// Installs use the IUs found in the repositories; removals and updates use
						// what the current profile holds.
						Collection<IInstallableUnit> ius = stage == Stage.INSTALL ? toInstall
								: findInProfile(profile, ent.getValue());
						if (!ius.isEmpty()) {
							// Stages with nothing to do still fire their pre and post events.
							runStage(agent, profile, stage, ius, sub.newChild(29));
							// the next stage finds its units in the profile this one left (a removed unit is not updated)
							profile = provider.getProfile();
						}
					} catch (CoreException e) {
						failure = e;
					} catch (OperationCanceledException e) {
						// Cancellation is turned into a CoreException carrying the cancel status,
						// so callers see a single exception type.
						failure = new CoreException(Status.CANCEL_STATUS);
					}
					// The post event carries this stage's failure, or null when it succeeded.
					firePostStage(new PostInstallEvent(profileId, stage, failure));
					if (failure != null) {
						break;
					}
				}
			} catch (CoreException e) {
				failure = e;
			}
			// The closing BOUNDARY event always fires, with the failure from setup or from the
			// first failing stage.
			firePostStage(new PostInstallEvent(profileId, Stage.BOUNDARY, failure));
			if (failure != null) {
				// On failure nothing is taken off the queues, including stages that completed
				// before the failing one.
				throw failure;
			}
			synchronized (this) {
				// Only the copied strings are removed, so IUs queued during the run stay queued;
				// profiles left empty are dropped, and the cached info is discarded because the
				// profile has changed.
				removeDone(profileRemoveIUs, profileId, work.get(Stage.REMOVAL));
				removeDone(profileInstallIUs, profileId, work.get(Stage.INSTALL));
				removeDone(profileUpdateIUs, profileId, work.get(Stage.UPDATE));
				profileInfos.remove(profileId);
			}
		} finally {
			Job.getJobManager().endRule(rule);
			sub.done();
		}
	}

	private static void removeDone(Map<String, Set<String>> map, String profileId, Collection<String> done) {
		Set<String> ius = map.get(profileId);
		if (ius != null) {
			ius.removeAll(done);
			if (ius.isEmpty()) {
				map.remove(profileId);
			}
		}
	}

	/**
	 * Runs one stage as a p2 uninstall, install or update of the IUs.
	 */
	private void runStage(IProvisioningAgent agent, IProfile profile, Stage stage, Collection<IInstallableUnit> ius,
			IProgressMonitor monitor) throws CoreException {
		// 4 of the 10 ticks cover resolving the plan and 6 cover running it.
		SubMonitor sub = SubMonitor.convert(monitor, 10);
		ProvisioningSession session = new ProvisioningSession(agent);
		ProfileChangeOperation operation;
		if (stage == Stage.REMOVAL) {
			operation = new UninstallOperation(session, ius);
		} else if (stage == Stage.INSTALL) {
			operation = new InstallOperation(session, ius);
		} else {
			operation = new UpdateOperation(session, ius);
		}
		operation.setProfileId(profile.getProfileId());
		IStatus status = operation.resolveModal(sub.newChild(4));
		// The match is true for either ERROR or CANCEL severity, so warnings and info statuses let
		// the stage continue.
		if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
			throw new CoreException(status);
		}
		ProvisioningJob job = operation.getProvisioningJob(sub.newChild(0));
		if (job == null) {
			// nothing to change
			return;
		}
		status = job.runModal(sub.newChild(6));
		if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
			throw new CoreException(status);
		}
	}

	private static Collection<IInstallableUnit> findInProfile(IProfile profile, Collection<String> ius) {
		// The set collapses IUs that more than one string matches; strings that match nothing are
		// dropped silently, unlike in findInRepos.
		Collection<IInstallableUnit> found = new LinkedHashSet<IInstallableUnit>();
		for (String iu : ius) {
			found.addAll(profile.query(P2InstallerUtils.createIUQueryForString(iu), new NullProgressMonitor()).toUnmodifiableSet());
		}
		return found;
	}

	private static Collection<IInstallableUnit> findInRepos(IProvisioningAgent agent, Collection<String> ius,
			IProgressMonitor monitor) throws CoreException {
		IMetadataRepositoryManager repoManager = (IMetadataRepositoryManager) agent
				.getService(IMetadataRepositoryManager.SERVICE_NAME);
		// One tick per IU string queried.
		SubMonitor sub = SubMonitor.convert(monitor, ius.size());
		Collection<IInstallableUnit> found = new LinkedHashSet<IInstallableUnit>();
		List<String> missing = new ArrayList<String>();
		for (String iu : ius) {
			IQuery<IInstallableUnit> query = QueryUtil.createLatestQuery(P2InstallerUtils.createIUQueryForString(iu));
			Set<IInstallableUnit> matches = repoManager.query(query, sub.newChild(1)).toUnmodifiableSet();
			// All missing strings are collected before failing, so a message such as "The update
			// sites do not offer a, b" lists every one.
			if (matches.isEmpty()) {
				missing.add(iu);
			}
			found.addAll(matches);
		}
		if (!missing.isEmpty()) {
			throw P2InstallerUtils.reporter.newCoreException("The update sites do not offer " //$NON-NLS-1$
					+ String.join(", ", missing)); //$NON-NLS-1$
		}
		return found;
	}

	/**
	 * A listener's CoreException propagates at once, so later listeners are not called and the
	 * stage does not run.
	 */
	private void firePreStage(PreInstallEvent event) throws CoreException {
		for (ICoreInstallerListener listener : listeners) {
			listener.preStage(event);
		}
	}

	/**
	 * Failures in postStage are logged and swallowed, so every listener is called and the run's
	 * outcome stays the same.
	 */
	private void firePostStage(PostInstallEvent event) {
		for (ICoreInstallerListener listener : listeners) {
			try {
				listener.postStage(event);
			} catch (CoreException | RuntimeException e) {
				P2InstallerUtils.reporter.logError("Installer listener failed after stage " + event.stage, e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @return whether the failure (or one of its causes) is a disk running full
	 */
	public static boolean isOutOfDiskSpaceException(Throwable exception) {
		// Matches on message text, covering both phrasings; IOExceptions with a null message never
		// match.
		return hasCause(exception, t -> t instanceof IOException && t.getMessage() != null
				&& (t.getMessage().contains("No space left on device") //$NON-NLS-1$
						|| t.getMessage().contains("not enough space on the disk")), //$NON-NLS-1$
				Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
	}

	/**
	 * @return whether the failure (or one of its causes) is a network failure worth trying again
	 */
	public static boolean isRetryableNetworkingException(Throwable exception) {
		// Only these socket and host lookup exception types anywhere in the chain count as
		// retryable.
		return hasCause(exception, t -> t instanceof SocketException || t instanceof SocketTimeoutException
				|| t instanceof UnknownHostException, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
	}

	/**
	 * Searches the cause chain, following the statuses of CoreExceptions.
	 */
	private static boolean hasCause(Throwable t, Predicate<Throwable> test, Set<Object> seen) {
		// The identity-based seen set ends the walk when a cause or status comes back around, so
		// cyclic chains terminate.
		while (t != null && seen.add(t)) {
			if (test.test(t)) {
				return true;
			}
			// A CoreException's status is searched as well, including its exception and its
			// children, before moving on to the plain cause.
			if (t instanceof CoreException && hasCause(((CoreException) t).getStatus(), test, seen)) {
				return true;
			}
			t = t.getCause();
		}
		return false;
	}

	private static boolean hasCause(IStatus status, Predicate<Throwable> test, Set<Object> seen) {
		// A status already visited reports no match, which also breaks cycles between statuses and
		// exceptions.
		if (!seen.add(status)) {
			return false;
		}
		if (hasCause(status.getException(), test, seen)) {
			return true;
		}
		for (IStatus child : status.getChildren()) {
			if (hasCause(child, test, seen)) {
				return true;
			}
		}
		return false;
	}
}
