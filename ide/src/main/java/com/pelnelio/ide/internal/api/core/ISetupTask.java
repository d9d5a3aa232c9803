/*
 * Declares one user-facing setup task: its identity and texts, a priority for ordering, whether it
 * is offered and still needed on this host, and two ways to run it, interactively through invoke
 * or unattended through tryAutoSetup in the background.
 */
package com.pelnelio.ide.internal.api.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A setup step offered to the user (e.g. installing a runtime library), contributed through the
 * extension point <code>com.pelnelio.ide.core.setupTask</code> (attribute <code>class</code>).
 */
public interface ISetupTask {

	String getId();

	String getName();

	String getLabel();

	String getDescription();

	/**
	 * Lower values are listed first.
	 */
	int getPriority();

	/**
	 * Tells whether the task still needs to be done on this host.
	 */
	boolean isApplicable();

	/**
	 * Tells whether the task is offered at all; tasks that are not provided are ignored.
	 */
	boolean isProvided();

	/**
	 * Performs the task, usually with the user's involvement.
	 */
	void invoke(IProgressMonitor monitor) throws CoreException;

	/**
	 * Performs what can be done without the user; called once in the background.
	 */
	void tryAutoSetup(IProgressMonitor monitor) throws CoreException;
}
