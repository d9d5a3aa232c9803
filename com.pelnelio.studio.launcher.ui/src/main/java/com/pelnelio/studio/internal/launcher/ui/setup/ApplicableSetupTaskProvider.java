/*
 * Supplies only tasks that are applicable and not dismissed, served from the shared 30-second
 * cache unless a refresh is forced.
 */
package com.pelnelio.studio.internal.launcher.ui.setup;

import com.pelnelio.ide.internal.api.core.ISetupTask;

import java.util.Set;

public class ApplicableSetupTaskProvider extends BaseSetupTaskProvider {
	
	public ApplicableSetupTaskProvider(SetupTaskPreferenceHandler preferences) {
		super(preferences);
	}
	
	@Override
	public Set<ISetupTask> getTasks() {
		return getApplicableTasks();
	}
	
	@Override
	public Set<ISetupTask> getTasks(boolean forceRefresh) {
		return getApplicableTasks(forceRefresh);
	}
	
}
