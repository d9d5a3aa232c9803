/*
 * Loads the tasks contributed to the setup task extension point once and keeps them in a static
 * set shared by all providers. The applicable subset is derived from that set. On first load it
 * sets preference defaults for every task and schedules a background job that tries automatic
 * setup on each applicable task. The applicable set is cached statically and rebuilt when more
 * than 30 seconds have passed or a refresh is forced. Subclasses choose what getTasks returns, and
 * sortedTasks puts applicable tasks ahead of the rest.
 */
package com.pelnelio.studio.internal.launcher.ui.setup;

import com.pelnelio.ide.internal.api.core.ISetupTask;
import com.pelnelio.studio.internal.launcher.ui.Activator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public abstract class BaseSetupTaskProvider implements ISetupTaskProvider {
	/** The Eclipse extension point where setup tasks can be added */
	private static final String SETUP_TASK_EXTENSION = "com.pelnelio.ide.core.setupTask"; //$NON-NLS-1$
	
	/**
	 * Applicability results older than this are rebuilt; 30 * 1000 gives 30000 ms.
	 */
	private static final int MIN_COMPLETION_REFRESH_TIME = 30 * 1000; // In milliseconds
	
	/** All objects supporting the {@link ISetupTask} interface given in plugins */
	protected static Set<ISetupTask> allTasks;

	/** An object that handles configuration of the preferences for individual setup tasks **/
	protected SetupTaskPreferenceHandler preferences;
	
	/**
	 * Zero means the applicable cache has never been filled.
	 */
	private static long lastApplicabilityUpdateTime = 0;
	private static Set<ISetupTask> cachedApplicableTasks = null;
	
	public BaseSetupTaskProvider(SetupTaskPreferenceHandler preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public List<ISetupTask> sortedTasks(boolean forceRefresh) {
		List<ISetupTask> list = new ArrayList<ISetupTask>();
		Set<ISetupTask> applicableSet = getApplicableTasks(forceRefresh);
		List<ISetupTask> applicable = new ArrayList<ISetupTask>(applicableSet);
		List<ISetupTask> nonApplicable = new ArrayList<ISetupTask>();
		// Non-applicable tasks are the members of the subclass's getTasks set that are missing
		// from the applicable set, so this list depends on which subclass is in use.
		for (ISetupTask t : getTasks()) {
			if (!applicableSet.contains(t)) {
				nonApplicable.add(t);
			}
		}
		Comparator<ISetupTask> comparator = new Comparator<ISetupTask>() {
			@Override
			public int compare(ISetupTask task1, ISetupTask task2) {
				// Tasks that are not dismissed sort before dismissed ones, and then lower priority
				// numbers come first. For example, with priorities 5 and 2 and neither task
				// dismissed, the 2 comes first. Applicable tasks are never dismissed, so the
				// dismissal ordering only affects the non-applicable list.
				if (!preferences.isDismissed(task1) && preferences.isDismissed(task2))
					return -1;
				else if (preferences.isDismissed(task1) && !preferences.isDismissed(task2))
					return 1;
				else if (task1.getPriority() == task2.getPriority())
					return 0;
				else
					return task1.getPriority() < task2.getPriority() ? -1 : 1;
			}
		};
		Collections.sort(applicable, comparator);
		Collections.sort(nonApplicable, comparator);
		// Applicable tasks always come before non-applicable ones, and each part is sorted on its
		// own.
		list.addAll(applicable);
		list.addAll(nonApplicable);
		return list;
	}

	protected Set<ISetupTask> getAllTasks() {
		if (allTasks != null) {
			return allTasks;
		}
		Set<ISetupTask> tasks = new HashSet<ISetupTask>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry
				.getConfigurationElementsFor(SETUP_TASK_EXTENSION);
		for (IConfigurationElement e : elements) {
			ISetupTask task = getTask(e);
			// Elements whose class cannot be created are dropped, and so are tasks that report
			// they are not provided.
			if (task != null && task.isProvided()) {
				tasks.add(task);
			}
		}
		// Assigned before setPreferenceDefaults runs, because that method calls getAllTasks again
		// and would otherwise repeat this load.
		allTasks = tasks;

		setPreferenceDefaults();
		// The job runs in the background and is not marked as user-initiated. It reads the
		// applicable tasks, which also fills the shared cache.
		Job job = new Job("Attempting auto-setup...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				tryAutoSetup(monitor);
				return Status.OK_STATUS;
			}			
		};
		job.setUser(false);
		job.schedule();
		
		return new HashSet<ISetupTask>(tasks);
	}
	
	private static ISetupTask getTask(IConfigurationElement e) {
		if (e == null)
			return null;
		try {
			// A failure to instantiate is swallowed and yields null, so one bad contribution does
			// not stop the others from loading.
			return (ISetupTask) e.createExecutableExtension("class"); //$NON-NLS-1$
		} catch (CoreException ex) {
			return null;
		}
	}
	
	protected void setPreferenceDefaults() {
		for (ISetupTask task : getAllTasks()) {
			preferences.setTaskPreferenceDefaults(task);
		}
	}
	
	protected Set<ISetupTask> getApplicableTasks() {
		return getApplicableTasks(false);
	}
	
	protected Set<ISetupTask> getApplicableTasks(boolean forceRefresh) {
		// The cached set is returned only when it is still fresh and no refresh is forced. The
		// cache is shared by all provider instances.
		if (!cachedApplicabilityNeedsRefresh() && !forceRefresh)
			return cachedApplicableTasks;
		
        Set<ISetupTask> applicable = new HashSet<ISetupTask>();
        for (ISetupTask t : getAllTasks()) {
            // Dismissed tasks are skipped before isApplicable is ever called.
            if (!preferences.isDismissed(t) && t.isApplicable()) {
                applicable.add(t);
            }
        }
        updateCachedApplicableTasks(applicable);
        return applicable;
	}
	
	protected void tryAutoSetup(IProgressMonitor monitor) {
		Set<ISetupTask> applicableTasks = getApplicableTasks();
		monitor.beginTask("Auto setup", applicableTasks.size());
		for (ISetupTask t : applicableTasks) {
			if (monitor.isCanceled())
				break;
			try {
				// Each task gets one unit of the monitor's work. A task is marked as tried only if
				// its auto-setup finishes without a CoreException; a failure is logged and the
				// loop moves on.
				t.tryAutoSetup(new SubProgressMonitor(monitor, 1));
				preferences.markTriedAutoSetup(t);
			} catch (CoreException e) {
				Activator.reporter.logException(e);
			}
			
		}
		monitor.done();
	}
	
	private boolean cachedApplicabilityNeedsRefresh() {
		long time = System.currentTimeMillis();
		boolean lastTimeIsSet = lastApplicabilityUpdateTime > 0;
		boolean enoughTimeHasPassed = (time - lastApplicabilityUpdateTime) > MIN_COMPLETION_REFRESH_TIME;
		// Example: the cache is filled at 100000 ms and checked at 125000 ms. The gap of 25000 is
		// not above 30000, so the cache is reused; at 131000 ms it is rebuilt.
		if (!lastTimeIsSet || (lastTimeIsSet && enoughTimeHasPassed))
			return true;
		else
			return false;
	}
	
	private void updateCachedApplicableTasks(Set<ISetupTask> applicable) {
		cachedApplicableTasks = applicable;
		lastApplicabilityUpdateTime = System.currentTimeMillis();
	}
}
