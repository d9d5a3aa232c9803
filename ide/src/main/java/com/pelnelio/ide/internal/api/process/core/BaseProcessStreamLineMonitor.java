/*
 * Re-declares handleLine as abstract, so every concrete line monitor must implement it.
 */
package com.pelnelio.ide.internal.api.process.core;

/**
 * Base for task stream monitors that look at the output line by line.
 */
public abstract class BaseProcessStreamLineMonitor implements ITaskStreamMonitor {

	@Override
	public abstract void handleLine(String text, boolean standardError) throws InterruptedException;
}
