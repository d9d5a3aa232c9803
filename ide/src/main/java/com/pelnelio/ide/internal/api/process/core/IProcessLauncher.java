package com.pelnelio.ide.internal.api.process.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Starts a process whose output and end can be followed.
 */
public interface IProcessLauncher {

	/**
	 * Starts the process.
	 *
	 * @throws CoreException
	 *             if it can't be started (e.g. the executable is missing)
	 */
	IProcessMonitor createProcess(IProgressMonitor monitor) throws CoreException;
}
