package com.pelnelio.studio.internal.launcher.ui.setup;

import com.pelnelio.ide.internal.api.core.ISetupTask;
import com.pelnelio.studio.internal.launcher.ui.Activator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Stores per-task flags as booleans in one configuration-scope node. Each write is flushed, and
 * read or write failures are logged rather than thrown to callers.
 */
public class SetupTaskPreferenceHandler {

	/**
	 * Node name "com.pelnelio.studio.launcher.ui.SetupTile.settings", shared by all tasks.
	 */
	private static final String SETUP_TILE_SETTINGS = String.format("%s.%s",
			"com.pelnelio.studio.launcher.ui", "SetupTile.settings");
	private static final String IS_UNREAD = "isUnread";
	private static final String TRIED_AUTO_SETUP = "triedAutoSetup";
	private static final String IS_DISMISSED = "isDismissed";

	public boolean haveTriedAutoSetup(ISetupTask task) {
		// An unset flag reads as true, so a task whose defaults were never written counts as
		// already tried.
		return getSetupTaskPreference(task, TRIED_AUTO_SETUP, true);
	}

	public boolean isDismissed(ISetupTask task) {
		return getSetupTaskPreference(task, IS_DISMISSED, false);
	}

	public boolean isUnread(ISetupTask task) {
		return getSetupTaskPreference(task, IS_UNREAD, false);
	}

	protected boolean getSetupTaskPreference(ISetupTask task,
			String preference, boolean def) {
		// On a CoreException the caller gets def, never an exception.
		boolean value = def;
		try {
			value = getBooleanTaskPreference(task, preference, def);
		} catch (CoreException e) {
			Activator.reporter.logException(e);
		}
		return value;
	}

	public void markTriedAutoSetup(ISetupTask task) {
		setSetupTaskPreference(task, TRIED_AUTO_SETUP, true);
	}

	public void markNotTriedAutoSetup(ISetupTask task) {
		setSetupTaskPreference(task, TRIED_AUTO_SETUP, false);
	}

	public void markDismissed(ISetupTask task) {
		setSetupTaskPreference(task, IS_DISMISSED, true);
	}

	public void markNotDismissed(ISetupTask task) {
		setSetupTaskPreference(task, IS_DISMISSED, false);
	}

	public void markRead(ISetupTask task) {
		setSetupTaskPreference(task, IS_UNREAD, false);
	}

	public void markUnread(ISetupTask task) {
		setSetupTaskPreference(task, IS_UNREAD, true);
	}

	protected void setSetupTaskPreference(ISetupTask task, String preference,
			boolean value) {
		// A failed write is only logged, so the new value can be lost without the caller knowing.
		try {
			setBooleanTaskPreference(task, preference, value);
		} catch (CoreException e) {
			Activator.reporter.logException(e);
		}
	}

	protected IEclipsePreferences getPreferences() {
		IEclipsePreferences preferences = ConfigurationScope.INSTANCE
				.getNode(SETUP_TILE_SETTINGS);

		// If we cannot get the preferences, it is a problem
		if (preferences == null) {
			Activator.reporter
					.newCoreException("Could not retrieve setup tile preferences");
		}
		return preferences;
	}

	/**
	 * Sets the preferences for the given task to the default values
	 * 
	 * @param task
	 *            the task to set preferences for.
	 */
	protected void setTaskPreferenceDefaults(ISetupTask task) {
		// A new task starts unread, not dismissed and not tried. Existing values are kept, and all
		// three are flushed together.
		IEclipsePreferences prefs = getPreferences();
		try {
			setBooleanDefaultPreference(prefs, task.getId(), IS_UNREAD, true);
			setBooleanDefaultPreference(prefs, task.getId(), IS_DISMISSED,
					false);
			setBooleanDefaultPreference(prefs, task.getId(),
					TRIED_AUTO_SETUP, false);
			prefs.flush();
		} catch (BackingStoreException e) {
			Activator.reporter.logError(
					"Could not save setup tile default preferences", e);
		}
	}

	/**
	 * If the preference associated with the given task and preference IDs is
	 * not already set, sets the specified default value for the preference.
	 * 
	 * @param prefs
	 *            the Eclipse preference store.
	 * @param taskId
	 *            the task ID to which the preference to set is associated.
	 * @param prefId
	 *            the preference ID to set.
	 * @param defaultValue
	 *            the value to be set as default. This value is only set if the
	 *            preference has not been set yet. Otherwise, the previously set
	 *            value is kept.
	 * @throws BackingStoreException
	 *             throws this exception if something goes wrong while setting
	 *             the preference.
	 */
	protected void setBooleanDefaultPreference(IEclipsePreferences prefs,
			String taskId, String prefId, boolean defaultValue)
			throws BackingStoreException {
		// The key list is scanned because getBoolean cannot tell an unset key from a stored value
		// equal to the default.
		String taskPreferenceId = createTaskPreferenceId(taskId, prefId);
		boolean exists = false;
		for (String key : prefs.keys()) {
			if (taskPreferenceId.equals(key)) {
				exists = true;
				break;
			}
		}
		if (!exists) {
			// Not flushed here. The caller flushes after writing all of its defaults.
			prefs.putBoolean(taskPreferenceId, defaultValue);
		}
	}

	/**
	 * Gets the specified preference for the given task as boolean value.
	 * 
	 * @param task
	 *            the task whose preference value is to be returned.
	 * @param preferenceId
	 *            the name of the preference to get.
	 * @param def
	 *            the value returned if the preference is not set.
	 * @return the preference value.
	 * @see ISetupTask#getId()
	 */
	protected boolean getBooleanTaskPreference(ISetupTask task,
			String preferenceId, boolean def) throws CoreException {
		String taskPreferenceId = createTaskPreferenceId(task.getId(),
				preferenceId);
		IEclipsePreferences preferences = getPreferences();
		return preferences.getBoolean(taskPreferenceId, def);
	}

	/**
	 * Sets the specified preference for the given task as boolean value.
	 * 
	 * @param task
	 *            the task whose preference value is to be set.
	 * @param preferenceId
	 *            the name of the preference to set.
	 * @param value
	 *            the value to store.
	 * @see ISetupTask#getId()
	 */
	protected void setBooleanTaskPreference(ISetupTask task,
			String preferenceId, boolean value) throws CoreException {
		String taskPreferenceId = createTaskPreferenceId(task.getId(),
				preferenceId);
		IEclipsePreferences preferences = getPreferences();
		// Flushed on every write so the flag persists at once. If the flush fails, the value stays
		// in memory only.
		preferences.putBoolean(taskPreferenceId, value);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			Activator.reporter.logError(
					"Could not save setup tile preferences", e);
		}
	}

	private String createTaskPreferenceId(String taskId,
			String prefId) {
		// For example "testSetupTask" and "isUnread" give "testSetupTask.isUnread". Ids containing
		// dots could produce the same key.
		return String.format("%s.%s", taskId, prefId);
	}

}
