/*
 * Checks for package, part and kit metadata updates through an SLS metadata updater, caches the
 * latest result together with a hash of the p2 repositories, tells registered listeners, and
 * applies updates through a CoreInstaller. scheduleUpdateSequence starts a background job that
 * clears the cache and calls ensureUpdatesFetched. That method reuses the cache while the
 * repository hash still matches and otherwise calls updatePackageMetadata. updatePackageMetadata
 * holds a p2 scheduling rule while it fetches and restores the previous cache on failure or
 * cancel. currentJob is read and written only while holding this object's lock.
 */
package com.pelnelio.studio.internal.installer.core.updates;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerProvider;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;
import com.pelnelio.studio.internal.api.installer.core.updates.IPackageUpdateSequenceListener;
import com.pelnelio.studio.internal.api.installer.core.updates.ISLSMetadataUpdater;
import com.pelnelio.studio.internal.api.installer.core.updates.IUpdateManager;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;
import com.pelnelio.studio.internal.installer.core.Activator;
import com.pelnelio.studio.internal.installer.core.PackageRegistry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;

public class UpdateManager implements IUpdateManager {
	private final IProvisioningAgent agent;
	private ListenerList<IPackageUpdateSequenceListener> listeners = new ListenerList<IPackageUpdateSequenceListener>();
	/**
	 * Holds the last scheduled job; the job sets it back to null when it finishes, and
	 * scheduleUpdateSequence uses it to avoid starting a second job.
	 */
	private Job currentJob;
	/**
	 * Holds the last result and the repository hash taken when it was computed;
	 * ensureUpdatesFetched compares the hash to decide whether the result can be reused.
	 */
	private PackageUpdatesInfo latestPackageUpdatesInfo;
	private String latestPackageUpdatesP2ReposHash;
	
	public UpdateManager() {
		IProvisioningAgent theAgent = null;
		try {
			// If no agent can be obtained, the error is logged and a null agent is kept and passed
			// to every later p2 call.
			theAgent = P2InstallerUtils.getProvisioningAgent();
		} catch (CoreException e) {
			Activator.reporter.logException(e);
		}
		agent = theAgent;
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.studio.internal.api.installer.core.updates.IUpdateManager#addUpdateSequenceListener(com.pelnelio.studio.internal.api.installer.core.updates.IPackageUpdateSequenceListener)
	 */
	@Override
	public void addUpdateSequenceListener(IPackageUpdateSequenceListener listener) {
		listeners.add(listener);
		// A listener added after a result exists gets it at once, but the fire goes to every
		// listener, so earlier listeners are told again.
		if (latestPackageUpdatesInfo != null)
			fireUpdateSequenceListeners(latestPackageUpdatesInfo);
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.studio.internal.api.installer.core.updates.IUpdateManager#removeUpdateSequenceListener(com.pelnelio.studio.internal.api.installer.core.updates.IPackageUpdateSequenceListener)
	 */
	@Override
	public void removeUpdateSequenceListener(IPackageUpdateSequenceListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Runs the state fetch, metadata fetch and detection with 10, 40 and 50 of 100 units, checking
	 * for cancel between steps. It notifies listeners directly and does not store the result in
	 * the cache.
	 */
	class UpdateSequenceJob extends Job {

		public UpdateSequenceJob() {
			super("Checking for updates");
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				monitor.beginTask("Checking for updates to available packages", 100);
				ISLSMetadataUpdater updater = createSLSMetadataUpdater();
				updater.fetchCurrentState(new SubProgressMonitor(monitor, 10));
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				updater.fetchMetadata(new SubProgressMonitor(monitor, 40));
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				final PackageUpdatesInfo info = updater.detectUpdates(new SubProgressMonitor(monitor, 50));
				UpdateManager.this.listeners.fire(new ListenerList.IFire<IPackageUpdateSequenceListener>() {
					@Override
					public void fire(IPackageUpdateSequenceListener listener) {
						listener.updatesAvailable(info);
					}
				});
			} catch (CoreException e) {
				return e.getStatus();
			} finally {
				// Clearing under the manager's lock lets scheduleUpdateSequence, which holds the
				// same lock, see the job as finished.
				synchronized (UpdateManager.this) {
					currentJob = null;
				}
				monitor.done();
			}
			return Status.OK_STATUS;
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.pelnelio.studio.internal.api.installer.core.updates.IUpdateManager#createSLSMetadataUpdater()
	 */
	@Override
	public ISLSMetadataUpdater createSLSMetadataUpdater() {
		// The profile found here can be null; the overload below fills that gap only in PDE or
		// JUnit launches.
		String profileId = P2InstallerUtils.getEffectiveProfile();
		IProfile profile = P2InstallerUtils.findProfileFromId(agent, profileId);
		return createSLSMetadataUpdater(agent, profile);
	}
	
	/* (non-Javadoc)
	 * @see com.pelnelio.studio.internal.api.installer.core.updates.IUpdateManager#createSLSMetadataUpdater(org.eclipse.equinox.p2.core.IProvisioningAgent, org.eclipse.equinox.p2.engine.IProfile)
	 */
	@Override
	public ISLSMetadataUpdater createSLSMetadataUpdater(IProvisioningAgent agent, 
			IProfile profile) {
		// Outside PDE and JUnit launches a missing profile is passed to the updater as null.
		// Inside them it is created, and null is returned if that fails.
		if (profile == null && (DevModeUtils.isPlatformPDELaunch()
			|| DevModeUtils.isJUnitRunning())) {
			// in the plugin workspace there might not be any profile; ensure a profile
			try {
				profile = P2InstallerUtils.findOrCreateProfileFromId(
						agent, P2InstallerUtils.getEffectiveProfile());
			} catch (CoreException e) {
				Activator.reporter.logError("failed to find/create self profile", e);
				return null;
			}
		}
		// The updater targets the STAGING registry, with package, part and kit handlers added in
		// that order.
		SLSMetadataUpdater updater = new SLSMetadataUpdater(
				agent, profile, InstallRegistryInfo.STAGING);
		updater.addMetadataUpdaterHandler(new PackageMetadataUpdaterHandler(updater));
		updater.addMetadataUpdaterHandler(new PartMetadataUpdaterHandler(updater));
		updater.addMetadataUpdaterHandler(new KitMetadataUpdaterHandler(updater));
		
		return updater;
	}

	
	/* (non-Javadoc)
	 * @see com.pelnelio.studio.internal.api.installer.core.updates.IUpdateManager#scheduleUpdateSequence()
	 */
	@Override
	public synchronized void scheduleUpdateSequence() {
		// getResult() stays null until a job finishes, so an existing job that is queued or
		// running blocks a second one.
		if (currentJob != null && currentJob.getResult() == null)
			return;
		if (P2InstallerUtils.isP2InstallationDisabled())
			return;
		
		currentJob = createUpdateSequenceJob();
		currentJob.schedule();
	}

	/**
	 * Subclasses may override this. The default job clears the cache, refetches, and clears
	 * currentJob when done.
	 */
	protected Job createUpdateSequenceJob() {
		Job job = new Job("Checking for software updates") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Clearing first makes ensureUpdatesFetched always call updatePackageMetadata
					// and then notify listeners.
					resetLatestPackageUpdatesInfo();
					ensureUpdatesFetched(monitor);
				} catch (CoreException e) {
					return e.getStatus();
				} finally {
					synchronized (UpdateManager.this) {
						currentJob = null;
					}
				}
				return Status.OK_STATUS;
			}
		};
		// The job runs as a system job at long priority under the p2 scheduling rule.
		job.setRule(P2InstallerUtils.createSchedulingRule());
		job.setUser(false);
		job.setPriority(Job.LONG);
		return job;
		
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.studio.internal.api.installer.core.updates.IUpdateManager#fireUpdateSequenceListeners(com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo)
	 */
	@Override
	public void fireUpdateSequenceListeners(final PackageUpdatesInfo info) {
		listeners.fire(new ListenerList.IFire<IPackageUpdateSequenceListener>() {
			@Override
			public void fire(IPackageUpdateSequenceListener listener) {
				listener.updatesAvailable(info);
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.studio.internal.api.installer.core.updates.IUpdateManager#updatePackageMetadata(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public PackageUpdatesInfo updatePackageMetadata(IProgressMonitor progressMonitor) throws CoreException {
		// Waiting for the rule, fetching state, fetching metadata and detecting take one unit
		// each.
		IProgressMonitor monitor = progressMonitor == null ? new NullProgressMonitor() : progressMonitor;
		monitor.beginTask("Checking for updates to available packages", 3);
		// The snapshot is taken before waiting for the rule. If another caller replaced the result
		// meanwhile, the check below returns that newer result. For example, two callers both see
		// X; the first refetches to Y, and the second then finds Y != X and returns Y without
		// fetching.
		PackageUpdatesInfo curInfo = latestPackageUpdatesInfo;
		String curP2Hash = latestPackageUpdatesP2ReposHash;
		ISchedulingRule schedulingRule = P2InstallerUtils.createSchedulingRule();
		try {
			Job.getJobManager().beginRule(schedulingRule, new SubProgressMonitor(monitor, 1));
		} catch (RuntimeException e) {
			// The rule must be ended even when beginRule throws, or this thread's rule stack stays
			// unbalanced.
			Job.getJobManager().endRule(schedulingRule);
			throw e;
		}
		synchronized (this) {
			if (latestPackageUpdatesInfo != null) {
				if (curInfo != latestPackageUpdatesInfo) {
					// The rule is released here because this early return bypasses the finally
					// below.
					Job.getJobManager().endRule(schedulingRule);
					return latestPackageUpdatesInfo;
				}
			}
		}
		try {
			// The cache is cleared so the finally can treat a non-null value as success. On an
			// exception, a cancel or a null detection result, the snapshot is put back.
			latestPackageUpdatesInfo = null;
			latestPackageUpdatesP2ReposHash = null;
			
			// The hash is taken before fetching and stored only alongside a successful result.
			String p2RepoHash = P2InstallerUtils.getP2ReposHash(agent);
			ISLSMetadataUpdater updater = createSLSMetadataUpdater();
			updater.fetchCurrentState(new SubProgressMonitor(monitor, 1));
			updater.fetchMetadata(new SubProgressMonitor(monitor, 1));
			// Throwing instead of returning sends the cancel through the finally, which restores
			// the previous result.
			if (monitor.isCanceled())
				throw new OperationCanceledException();
			PackageUpdatesInfo info = updater.detectUpdates(new SubProgressMonitor(monitor, 1));
			if (monitor.isCanceled())
				throw new OperationCanceledException();
			
			latestPackageUpdatesInfo = info;
			latestPackageUpdatesP2ReposHash = p2RepoHash;
			return info;
		} finally {
			if (latestPackageUpdatesInfo == null) {
				latestPackageUpdatesInfo = curInfo;
				latestPackageUpdatesP2ReposHash = curP2Hash;
			}
			// The rule is always released, on success and on failure alike.
			Job.getJobManager().endRule(schedulingRule);
		}
	}

	@Override
	public PackageUpdatesInfo getLatestPackageUpdatesInfo() {
		return latestPackageUpdatesInfo;
	}
	
	@Override
	public void resetLatestPackageUpdatesInfo() {
		// Before the result is dropped, the sync state of its registry is reset, but only when the
		// registry is the PackageRegistry implementation.
		if (latestPackageUpdatesInfo != null
				&& latestPackageUpdatesInfo.getRegistryInfo() != null
				&& latestPackageUpdatesInfo.getRegistryInfo().getPackageRegistry() instanceof PackageRegistry) {
			((PackageRegistry) latestPackageUpdatesInfo.getRegistryInfo().getPackageRegistry()).resetSyncForUpdates();
		}
		latestPackageUpdatesInfo = null;
		latestPackageUpdatesP2ReposHash = null;
	}
	
	@Override
	public PackageUpdatesInfo ensureUpdatesFetched(IProgressMonitor monitor) throws CoreException, OperationCanceledException {
		// monitor is used directly, so callers must not pass null.
		monitor.beginTask("Fetching updates...", IProgressMonitor.UNKNOWN);
		PackageUpdatesInfo lastInfo = latestPackageUpdatesInfo;
		if (lastInfo != null) {
			String p2ReposHash = P2InstallerUtils.getP2ReposHash(agent);
			// A changed repository hash makes the cached result stale. A null stored hash never
			// equals the current one, so it always forces a refetch.
			if (!p2ReposHash.equals(latestPackageUpdatesP2ReposHash)) {
				lastInfo = null;
			}
		}
		if (lastInfo == null) {
			lastInfo = updatePackageMetadata(new SubProgressMonitor(monitor, 1));
			// Listeners are told only after a fresh fetch; a cache hit returns silently.
			if (lastInfo != null)
				fireUpdateSequenceListeners(lastInfo);
		}
		monitor.done();
		return lastInfo;
	}
	
	/* (non-Javadoc)
	 * @see com.pelnelio.studio.internal.api.installer.core.updates.IUpdateManager#applyUpdates(com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo, com.pelnelio.ide.internal.api.installer.core.ICoreInstallerProvider, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void applyUpdates(final PackageUpdatesInfo info, 
			ICoreInstallerProvider installerProvider,
			IProgressMonitor monitor)
			throws CoreException {
		if (monitor == null)
			monitor = new NullProgressMonitor();
		monitor.beginTask("", 100);
		CoreInstaller installer = new CoreInstaller();
		installer.setInstallerProvider(installerProvider);
		// The installer is loaded with the changes from info before its state is synced (1 unit)
		// and the profile is updated (99 units).
		info.applyTo(installer);
		try {
			installer.syncState(new SubProgressMonitor(monitor, 1));
			installer.updateInstallation(info.getProfileId(), new SubProgressMonitor(monitor, 99));
		} finally {
			// The cache is cleared and updatesApplied is fired even if the install throws; the
			// stored hash remains, but a null cache forces a refetch anyway.
			latestPackageUpdatesInfo = null;
			listeners.fire(new ListenerList.IFire<IPackageUpdateSequenceListener>() {
				@Override
				public void fire(IPackageUpdateSequenceListener listener) {
					listener.updatesApplied(info);
				}
			});
		}
		monitor.done();
	}

}
