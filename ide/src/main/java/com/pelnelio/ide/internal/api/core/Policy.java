/*
 * Closes streams quietly: a null stream is skipped and an IOException from close is swallowed, so
 * callers can close in finally blocks.
 */
package com.pelnelio.ide.internal.api.core;

import java.io.Closeable;
import java.io.IOException;

/**
 * Resource handling rules shared by the framework.
 */
public class Policy {

	private Policy() {
	}

	/**
	 * Closes the stream, ignoring a null stream and any error while closing.
	 */
	public static void close(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
			// nothing to do: the content was already read or written
		}
	}
}
