/*
 * Implements p2's update-checker contract with one background job per listener. addUpdateCheck
 * schedules a job after the initial delay, and removeUpdateCheck cancels that job and drops it.
 * After each run the job reschedules itself with the poll interval until it is removed or was a
 * one-time check. The checks map is the shared state; every access holds this checker's monitor,
 * and a job reschedules only while it still owns its map entry.
 */
package com.pelnelio.studio.internal.installer.ui.update;

import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.studio.internal.api.installer.core.updates.ISLSMetadataUpdater;
import com.pelnelio.studio.internal.api.installer.core.updates.IUpdateManager;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.internal.provisional.p2.updatechecker.IUpdateChecker;
import org.eclipse.equinox.internal.provisional.p2.updatechecker.IUpdateListener;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQuery;

/**
 * The p2 update checker of the studio: the scheduled update checks p2 asks for (e.g. the automatic update scheduler)
 * run the studio's update detection on the profile, and the studio's update sequence listeners are told the result.
 * Which units to check is the studio's choice, so the query p2 passes is not used.
 */
@SuppressWarnings("restriction")
public class StudioUpdateChecker implements IUpdateChecker {

	private final IProvisioningAgent agent;

	/**
	 * Maps each listener to its live job and is guarded by this object's lock, which the inner job
	 * takes as well.
	 */
	private final Map<IUpdateListener, Job> checks = new HashMap<IUpdateListener, Job>();

	public StudioUpdateChecker(IProvisioningAgent agent) {
		this.agent = agent;
	}

	@Override
	public synchronized void addUpdateCheck(String profileId, IQuery<IInstallableUnit> query, long delay,
			long poll, IUpdateListener listener) {
		// one check per listener, as p2's own checker does
		if (checks.containsKey(listener)) {
			return;
		}
		Job job = new UpdateCheckJob(profileId, poll, listener);
		checks.put(listener, job);
		job.schedule(delay);
	}

	@Override
	public synchronized void removeUpdateCheck(IUpdateListener listener) {
		// The entry is removed before cancelling, so a job that is already running finds it no
		// longer owns the entry and does not reschedule.
		Job job = checks.remove(listener);
		if (job != null) {
			job.cancel();
		}
	}

	private class UpdateCheckJob extends Job {
		private final String profileId;
		private final long poll;
		private final IUpdateListener listener;

		UpdateCheckJob(String profileId, long poll, IUpdateListener listener) {
			super("Checking for software updates"); //$NON-NLS-1$
			this.profileId = profileId;
			this.poll = poll;
			this.listener = listener;
			// A system job, so it is not shown in the progress UI.
			setSystem(true);
			// Takes the rule from P2InstallerUtils, so it does not run at the same time as jobs
			// holding a conflicting rule.
			setRule(P2InstallerUtils.createSchedulingRule());
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				IProfile profile = P2InstallerUtils.findProfileFromId(agent, profileId);
				// An unknown profile id skips the check without error, but the finally block still
				// reschedules.
				if (profile != null) {
					listener.checkingForUpdates();
					// Three equal units of work, one for each step: current state, metadata, then
					// detection.
					SubMonitor sub = SubMonitor.convert(monitor, 3);
					ISLSMetadataUpdater updater = IUpdateManager.INSTANCE.createSLSMetadataUpdater(agent, profile);
					updater.fetchCurrentState(sub.newChild(1));
					updater.fetchMetadata(sub.newChild(1));
					PackageUpdatesInfo info = updater.detectUpdates(sub.newChild(1));
					// Results reach the update manager's sequence listeners. The p2 listener is
					// only told that a check began.
					IUpdateManager.INSTANCE.fireUpdateSequenceListeners(info);
				}
			} catch (OperationCanceledException e) {
				return Status.CANCEL_STATUS;
			} catch (CoreException e) {
				return e.getStatus();
			} finally {
				// Runs after cancellation and CoreException too, so a failing check keeps polling.
				// monitor.done follows the rescheduling.
				reschedule();
				monitor.done();
			}
			return Status.OK_STATUS;
		}

		private void reschedule() {
			synchronized (StudioUpdateChecker.this) {
				// A one-time check drops its entry, so the same listener can later register a new
				// check.
				if (poll == ONE_TIME_CHECK) {
					checks.remove(listener);
				} else if (checks.get(listener) == this) {
					schedule(poll);
				}
			}
		}
	}
}
