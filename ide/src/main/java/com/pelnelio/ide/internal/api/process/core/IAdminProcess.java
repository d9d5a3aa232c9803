package com.pelnelio.ide.internal.api.process.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A process started with administrator rights, see
 * {@link ProcessLauncherUtils#launchAndReturnAdminProcess(boolean, ProcessLauncherParameters, boolean)}.
 */
public interface IAdminProcess {

	/**
	 * Waits until the process has ended; cancelling the progress monitor kills it.
	 *
	 * @return the exit value, -1 if the wait was interrupted
	 */
	int waitForProcess(IProgressMonitor monitor);

	/**
	 * Kills the process if it still runs.
	 */
	void dispose();
}
