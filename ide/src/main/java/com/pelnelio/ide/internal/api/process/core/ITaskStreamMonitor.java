package com.pelnelio.ide.internal.api.process.core;

/**
 * A stream monitor for a process launched and run to its end as one task, see
 * {@link ProcessLauncherUtils#launchAndMonitorStandardStreams(IProcessLauncher, org.eclipse.core.runtime.IProgressMonitor, ITaskStreamMonitor...)}.
 */
public interface ITaskStreamMonitor extends IProcessStreamMonitor {
}
