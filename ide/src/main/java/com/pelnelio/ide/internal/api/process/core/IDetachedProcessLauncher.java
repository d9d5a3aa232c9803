package com.pelnelio.ide.internal.api.process.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Starts a process that runs on its own: its output is discarded and nobody waits for it.
 */
public interface IDetachedProcessLauncher {

	/**
	 * @throws CoreException
	 *             if the process can't be started
	 */
	void createDetachedProcess(IProgressMonitor monitor) throws CoreException;
}
