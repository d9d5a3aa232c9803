/*
 * Filters the once-loaded task set through the dismissal preference and ignores applicability, so
 * the result can include tasks that are not currently applicable.
 */
package com.pelnelio.studio.internal.launcher.ui.setup;

import com.pelnelio.ide.internal.api.core.ISetupTask;

import java.util.HashSet;
import java.util.Set;

/**
 * Retrieves all the setup tasks that have not been dismissed
 */
public class DismissedSetupTaskProvider extends BaseSetupTaskProvider {
	public DismissedSetupTaskProvider(SetupTaskPreferenceHandler preferences) {
		super(preferences);
	}
	
	@Override
	public Set<ISetupTask> getTasks() {
		return getTasks(false);
	}

	@Override
	public Set<ISetupTask> getTasks(boolean forceRefresh) {
		// A new set is built on every call, so recent dismissals take effect without forceRefresh,
		// which is ignored.
		Set<ISetupTask> tasks = new HashSet<ISetupTask>();
		for (ISetupTask t : getAllTasks()) {
			 if (!preferences.isDismissed(t)) {
	            tasks.add(t);
	        }
		}
		return tasks;
	}

}
