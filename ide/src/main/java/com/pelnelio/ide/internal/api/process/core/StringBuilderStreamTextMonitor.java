/*
 * Implements IProcessStreamMonitor by appending each reported line and a newline to the public
 * stdout or stderr builder, and optionally echoing the line to the console stream that matches it.
 */
package com.pelnelio.ide.internal.api.process.core;

/**
 * Collects the output of a process: standard output in {@link #stdout}, standard error in
 * {@link #stderr}, each line followed by '\n'.
 */
public class StringBuilderStreamTextMonitor implements IProcessStreamMonitor {

	public final StringBuilder stdout = new StringBuilder();

	public final StringBuilder stderr = new StringBuilder();

	private final boolean echo;

	/**
	 * @param echo
	 *            true to also write every line to this program's standard output or error stream
	 */
	public StringBuilderStreamTextMonitor(boolean echo) {
		this.echo = echo;
	}

	@Override
	public void handleLine(String text, boolean standardError) {
		StringBuilder sb = standardError ? stderr : stdout;
		// Each builder is its own lock, and toString takes the same locks, so it never copies a
		// builder in the middle of an append.
		synchronized (sb) {
			sb.append(text).append('\n');
		}
		if (echo) {
			(standardError ? System.err : System.out).println(text);
		}
	}

	/**
	 * Returns the collected standard output followed by the collected standard error.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		synchronized (stdout) {
			sb.append(stdout);
		}
		synchronized (stderr) {
			sb.append(stderr);
		}
		return sb.toString();
	}
}
