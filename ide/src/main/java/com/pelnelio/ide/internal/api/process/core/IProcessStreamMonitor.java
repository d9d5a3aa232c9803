package com.pelnelio.ide.internal.api.process.core;

/**
 * Receives the output of a process, one line at a time.
 */
public interface IProcessStreamMonitor {

	/**
	 * Called for every line the process writes, in order per stream, from a thread reading that
	 * stream.
	 *
	 * @param text
	 *            the line without its terminator
	 * @param standardError
	 *            true for a line of the standard error stream, false for standard output
	 * @throws InterruptedException
	 *             to receive no further lines
	 */
	void handleLine(String text, boolean standardError) throws InterruptedException;
}
