package com.pelnelio.studio.internal.launcher.ui.setup;

import com.pelnelio.ide.internal.api.core.ISetupTask;
import com.pelnelio.ide.internal.api.ui.SWTUtils;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Singleton utility to manage release setup tasks.
 * 
 * To use:
 * <pre>
 * SetupTaskManager.instance().createDialog().open();
 * </pre>
 */
public class SetupTaskManager {
	private static SetupTaskManager instance;
	private static ISetupTaskProvider allTasksProvider;
	private static ISetupTaskProvider applicableTasksProvider;
	private static SetupTaskPreferenceHandler preferences;

	/**
	 * Created lazily, with no locking.
	 */
	public static SetupTaskManager instance() {
		if (instance == null) {
			instance = new SetupTaskManager();
		}

		return instance;
	}
	
	/**
	 * Static fields are filled only when null, so the two providers are built on the same
	 * preference handler as getPreferences.
	 */
	private SetupTaskManager() {
		if(preferences == null) {
			preferences = new SetupTaskPreferenceHandler();
		}
		
		if(allTasksProvider == null) {
			allTasksProvider = new AllSetupTaskProvider(preferences);
		}

		if(applicableTasksProvider == null) {
			applicableTasksProvider = new ApplicableSetupTaskProvider(preferences);
		}
	}

	public int countApplicableTasks() {
		return getApplicableTasks().size();
	}

	/**
	 * Returns true as soon as one applicable task is unread; returns false for an empty list.
	 */
	public boolean hasUnreadIncompleteTasks() throws CoreException {
		boolean hasUnread = false;
		
		for (ISetupTask t : getApplicableTasks()) {
			hasUnread = preferences.isUnread(t);
			// break out of the loop at the first unread task
			if(hasUnread)
				break;
		}

		return hasUnread;
	}
	
	/**
	 * Creates a new setup list dialog; clients should call {@link SetupListDialog#open()}.
	 * @return the new dialog
	 */
	public SetupListDialog createDialog() {
		return new SetupListDialog(SWTUtils.getActiveShell(), preferences, allTasksProvider, applicableTasksProvider);
	}
	
	/**
	 * Remembers the fact that the list of setup tasks has been viewed for possible filtering in {@link #hasUnreadIncompleteTasks()}.
	 * @throws CoreException
	 */
	public void markUnreadAsRead() throws CoreException {
		// Marks every applicable task read, so hasUnreadIncompleteTasks returns false afterwards.
		for (ISetupTask t : getApplicableTasks()) {
			preferences.markRead(t);
		}
	}

	public List<ISetupTask> getApplicableTasks() {
		return applicableTasksProvider.sortedTasks(true);
	}
	
	/**
	 * Null until instance() has been called once.
	 */
	public static SetupTaskPreferenceHandler getPreferences() {
		return preferences;
	}
}
