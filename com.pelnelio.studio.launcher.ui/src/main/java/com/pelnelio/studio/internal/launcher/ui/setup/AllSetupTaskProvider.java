/*
 * Supplies every loaded and provided setup task, whatever its applicability or dismissal state;
 * forceRefresh has no effect because the full set is loaded only once.
 */
package com.pelnelio.studio.internal.launcher.ui.setup;

import com.pelnelio.ide.internal.api.core.ISetupTask;

import java.util.Set;

public class AllSetupTaskProvider extends BaseSetupTaskProvider {
	public AllSetupTaskProvider(SetupTaskPreferenceHandler preferences) {
		super(preferences);
	}

	@Override
	public Set<ISetupTask> getTasks() {
		return getTasks(false);
	}
	
	@Override
	public Set<ISetupTask> getTasks(boolean forceRefresh) {
		return getAllTasks();
	}
}
