/*
 * Defines how a started process is followed: which stream monitors receive its lines, whether its
 * output is fed or dropped, and how to wait for its end and read its exit value.
 */
package com.pelnelio.ide.internal.api.process.core;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A started process. Its output goes to the added stream monitors once it is run with
 * {@link #runNonBlocking()} or {@link #waitForCompletion(IProgressMonitor)}; add the monitors first.
 */
public interface IProcessMonitor {

	/**
	 * A monitor added after feeding has started misses the lines read before it was added.
	 */
	void addMonitor(IProcessStreamMonitor monitor);

	Collection<IProcessStreamMonitor> getMonitors();

	/**
	 * Starts feeding the output to the stream monitors in background threads and returns.
	 */
	void runNonBlocking();

	/**
	 * Lets the process run on with its output discarded, and returns.
	 */
	void runWithoutOutput();

	/**
	 * Feeds the output to the stream monitors (if not already running) and waits until the process
	 * has ended and its output is read. Cancelling the progress monitor kills the process.
	 */
	void waitForCompletion(IProgressMonitor monitor);

	/**
	 * @return the exit value of the ended process
	 * @throws IllegalThreadStateException
	 *             if the process has not ended yet
	 */
	int getExitValue();
}
