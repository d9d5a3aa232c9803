/*
 * Owns one TemplateRegistry and brings it up to date for a compatibility input. ensureSync does
 * this on the caller's thread, and startup does it in a background job.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The template manager; loads the templates in a job of the family {@value #LOAD_JOB_FAMILY}.
 */
public class TemplateManager implements ITemplateManager {

	public static final String LOAD_JOB_FAMILY = "Load All Software Examples"; //$NON-NLS-1$

	private final TemplateRegistry registry = new TemplateRegistry();

	@Override
	public TemplateRegistry getRegistry() {
		return registry;
	}

	/**
	 * Keeps the templates compatible with the input from now on, and reloads them in a job.
	 */
	public void startup(Map<String, String> compatibilityInput) {
		// The input is stored before the job is scheduled, so the job's sync already filters by
		// it.
		registry.loadPrefs(compatibilityInput);
		Job job = new Job(LOAD_JOB_FAMILY) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The sync state is reset first, so the job syncs again with the new input even if
				// the registry was synced before.
				registry.resetSync();
				registry.ensureSync();
				return Status.OK_STATUS;
			}

			@Override
			public boolean belongsTo(Object family) {
				return LOAD_JOB_FAMILY.equals(family);
			}
		};
		job.setPriority(Job.LONG);
		job.schedule();
	}

	@Override
	public void ensureSync(Map<String, String> compatibilityInput) {
		registry.loadPrefs(compatibilityInput);
		registry.ensureSync();
	}

}
