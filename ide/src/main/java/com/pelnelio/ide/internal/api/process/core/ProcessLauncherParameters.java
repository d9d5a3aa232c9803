/*
 * Carries the command line and the silent flag of one process launch. Both factories copy the
 * given array or list into a private ArrayList, so later changes to the caller's list don't reach
 * it. getCommandLine, however, hands out that copy itself. Silent starts as true.
 */
package com.pelnelio.ide.internal.api.process.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What to launch: the command line (the executable, then its arguments) and whether the launch is
 * silent. A launch that is not silent is written to the log with its command line.
 */
public class ProcessLauncherParameters {

	private final List<String> commandLine;

	private boolean silent = true;

	private ProcessLauncherParameters(List<String> commandLine) {
		// Copying also makes the list growable when it comes from Arrays.asList, so callers of
		// getCommandLine can add arguments to it.
		this.commandLine = new ArrayList<String>(commandLine);
	}

	/**
	 * @param commandLine
	 *            the executable, then its arguments, one per element
	 */
	public static ProcessLauncherParameters create(String... commandLine) {
		return new ProcessLauncherParameters(Arrays.asList(commandLine));
	}

	/**
	 * @param commandLine
	 *            the executable, then its arguments, one per element
	 */
	public static ProcessLauncherParameters create(List<String> commandLine) {
		return new ProcessLauncherParameters(commandLine);
	}

	/**
	 * Returns the live command line; changing it changes what is launched.
	 */
	public List<String> getCommandLine() {
		return commandLine;
	}

	public boolean isSilent() {
		return silent;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	@Override
	public String toString() {
		return String.join(" ", commandLine); //$NON-NLS-1$
	}
}
