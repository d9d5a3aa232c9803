/*
 * Starts host processes with ProcessBuilder from the parameters' command line. A followed process
 * is wrapped in a HostProcessMonitor, while a detached one has its output discarded. Both kinds
 * log the launch unless the parameters are silent.
 */
package com.pelnelio.ide.internal.api.process.core;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.FrameworkUtil;

/**
 * Launches host processes with {@link ProcessBuilder}.
 */
class HostProcessLauncher implements IProcessLauncher, IDetachedProcessLauncher {

	/**
	 * Package-visible so that HostProcessMonitor logs through it too.
	 */
	static final StatusReporter reporter = new StatusReporter(FrameworkUtil.getBundle(HostProcessLauncher.class));

	private final ProcessLauncherParameters params;

	HostProcessLauncher(ProcessLauncherParameters params) {
		this.params = params;
	}

	@Override
	public IProcessMonitor createProcess(IProgressMonitor monitor) throws CoreException {
		return new HostProcessMonitor(start(new ProcessBuilder(params.getCommandLine())));
	}

	@Override
	public void createDetachedProcess(IProgressMonitor monitor) throws CoreException {
		ProcessBuilder builder = new ProcessBuilder(params.getCommandLine());
		// Discarded output needs no reader, so the detached process never blocks on a full pipe.
		// Its input pipe is closed right after start to give it end of input.
		builder.redirectInput(Redirect.PIPE).redirectOutput(Redirect.DISCARD).redirectError(Redirect.DISCARD);
		Process process = start(builder);
		try {
			process.getOutputStream().close();
		} catch (IOException e) {
			// the process does not read its input
		}
	}

	private Process start(ProcessBuilder builder) throws CoreException {
		if (!params.isSilent()) {
			reporter.logInfo("Launching " + params); //$NON-NLS-1$
		}
		try {
			return builder.start();
		} catch (IOException | RuntimeException e) {
			throw reporter.newCoreException("Could not start " + params, e); //$NON-NLS-1$
		}
	}
}
