/*
 * Runs the work queued in a private CoreInstaller for a wizard or dialog. Callers fill the queue
 * through getInstaller() and then call run. run registers a sub-task listener and the given
 * callbacks, syncs the queue with the profiles, loads the update sites and updates every profile
 * in turn. The monitor is split into fixed shares out of 100: 10 for the sync, 10 for the sites
 * and 80 spread over the profiles. When the sync leaves nothing to do, run returns before any
 * update site is loaded.
 */
package com.pelnelio.ide.internal.api.ui.installer;

import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerListener;
import com.pelnelio.ide.internal.api.installer.core.SLSP2UpdateSites;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Carries out the work queued in its {@link CoreInstaller} for a wizard or dialog: the queued work is synced with the
 * profiles, then each profile is updated in turn, the progress monitor naming the stage under way. The callbacks are
 * told of every stage.
 */
public class CoreInstallerUI {

	private final CoreInstaller installer = new CoreInstaller();

	/**
	 * On every run these are registered after the sub-task listener.
	 */
	private final ICoreInstallerListener[] callbacks;

	/**
	 * @param shell
	 *            the shell of the wizard or dialog the installation runs for
	 * @param callbacks
	 *            told before and after each stage of a run
	 */
	public CoreInstallerUI(Shell shell, ICoreInstallerListener[] callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * @return the installer whose queued work {@link #run(IProgressMonitor)} carries out
	 */
	public CoreInstaller getInstaller() {
		return installer;
	}

	/**
	 * Carries out the queued work; may run outside the UI thread.
	 * 
	 * @throws CoreException
	 *             when a profile could not be updated; its severity is CANCEL when the run was cancelled
	 */
	public void run(IProgressMonitor monitor) throws CoreException {
		final SubMonitor sub = SubMonitor.convert(monitor, "Updating installation", 100); //$NON-NLS-1$
		// added now: resetting the installer drops its listeners
		installer.addListener(new ICoreInstallerListener() {
			@Override
			public void preStage(PreInstallEvent event) throws CoreException {
				String task = getTaskName(event.stage);
				if (task != null) {
					sub.subTask(task);
				}
			}

			@Override
			public void postStage(PostInstallEvent event) throws CoreException {
			}
		});
		for (ICoreInstallerListener callback : callbacks) {
			installer.addListener(callback);
		}

		installer.syncState(sub.newChild(10));
		if (!installer.isWorkToDo()) {
			return;
		}
		SLSP2UpdateSites.ensureStudioReposLoaded(sub.newChild(10));
		String[] profiles = installer.getAllProfiles();
		// The 80 units are split again into one unit per profile, so with 4 profiles each update
		// moves the bar by 20 of the 100.
		SubMonitor profilesMonitor = sub.newChild(80).setWorkRemaining(profiles.length);
		for (String profileId : profiles) {
			installer.updateInstallation(profileId, profilesMonitor.newChild(1));
		}
	}

	/**
	 * Null for any other stage leaves the current sub-task text in place.
	 */
	private static String getTaskName(ICoreInstallerListener.Stage stage) {
		switch (stage) {
		case REMOVAL:
			return "Removing software"; //$NON-NLS-1$
		case INSTALL:
			return "Installing software"; //$NON-NLS-1$
		case UPDATE:
			return "Updating software"; //$NON-NLS-1$
		default:
			return null;
		}
	}
}
