package com.pelnelio.studio.internal.api.demos.core;

import com.pelnelio.ide.internal.api.core.manager.IRegistry;

import org.eclipse.core.runtime.jobs.Job;

/**
 * An {@link IRegistry} that has {@link IDemoDescriptor}s
 * 
 */
public interface IDemoRegistry extends IRegistry<IDemoDescriptor> {
	
	/**
	 * Returns the job that loads demos into this registry.
	 */
	public Job getLoadingDemosJob();
}
