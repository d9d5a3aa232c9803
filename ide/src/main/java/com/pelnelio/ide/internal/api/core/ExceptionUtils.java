/*
 * Builds exceptions whose stack traces are trimmed to the frames just above the call, to mark in a
 * log where something was reported.
 */
package com.pelnelio.ide.internal.api.core;

/**
 * Creates exceptions whose only purpose is to show in a log where something was reported.
 */
public class ExceptionUtils {

	private static final int MINIMAL_STACK_DEPTH = 8;

	private ExceptionUtils() {
	}

	public static Exception newMinimalStackException() {
		return newMinimalStackException(null);
	}

	/**
	 * Returns an exception whose stack trace starts at the caller and is cut to a few frames, so a
	 * log entry shows where it came from without a long trace.
	 */
	public static Exception newMinimalStackException(String message) {
		Exception e = new Exception(message);
		StackTraceElement[] trace = e.getStackTrace();
		// drop the frames of this class
		int start = 0;
		// Skips every frame of this class, including the overload without a message, so the trace
		// starts at the caller.
		while (start < trace.length && ExceptionUtils.class.getName().equals(trace[start].getClassName())) {
			start++;
		}
		// Keeps at most MINIMAL_STACK_DEPTH frames; a shorter remaining trace is kept whole, and
		// an empty one stays empty.
		int end = Math.min(trace.length, start + MINIMAL_STACK_DEPTH);
		StackTraceElement[] minimal = new StackTraceElement[end - start];
		System.arraycopy(trace, start, minimal, 0, minimal.length);
		e.setStackTrace(minimal);
		return e;
	}
}
