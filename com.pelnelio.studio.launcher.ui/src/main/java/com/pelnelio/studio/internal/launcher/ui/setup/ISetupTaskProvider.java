/*
 * Lets callers request setup tasks as a set, optionally forcing a refresh, or as a list in display
 * order.
 */
package com.pelnelio.studio.internal.launcher.ui.setup;

import com.pelnelio.ide.internal.api.core.ISetupTask;

import java.util.List;
import java.util.Set;

public interface ISetupTaskProvider {
	Set<ISetupTask> getTasks();
	Set<ISetupTask> getTasks(boolean forceRefresh);
	List<ISetupTask> sortedTasks(boolean forceRefresh);
}
