/*
 * Each factory method returns a new HostProcessLauncher, which serves as either launcher kind;
 * nothing starts until its create method runs.
 */
package com.pelnelio.ide.internal.api.process.core;

/**
 * Creates launchers for processes on this host.
 */
public class HostProcessLauncherFactory {

	public IProcessLauncher createProcessLauncher(ProcessLauncherParameters params) {
		return new HostProcessLauncher(params);
	}

	public IDetachedProcessLauncher createDetachedProcessLauncher(ProcessLauncherParameters params) {
		return new HostProcessLauncher(params);
	}
}
