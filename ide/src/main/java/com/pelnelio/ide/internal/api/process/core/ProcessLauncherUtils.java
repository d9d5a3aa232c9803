/*
 * Runs processes in two ways. One launches through an IProcessLauncher, attaches stream monitors
 * and blocks until the process exits. The other starts a HostProcessLauncher process, optionally
 * rewritten for elevation, and returns an IAdminProcess that the caller waits on or disposes.
 * Elevation turns the command line into one call of a platform tool that runs the original
 * command. Each argument is quoted for every layer it passes through.
 */
package com.pelnelio.ide.internal.api.process.core;

import com.pelnelio.ide.internal.api.core.HostUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Common ways of running processes.
 */
public class ProcessLauncherUtils {

	private ProcessLauncherUtils() {
	}

	/**
	 * Starts the process, hands its output to the stream monitors and waits until it has ended.
	 *
	 * @return the exit value
	 * @throws CoreException
	 *             if the process can't be started
	 */
	public static int launchAndMonitorStandardStreams(IProcessLauncher launcher, IProgressMonitor monitor,
			ITaskStreamMonitor... streamMonitors) throws CoreException {
		// Monitors are added after creation and before the wait. With no monitors the call still
		// blocks until the process ends.
		IProcessMonitor process = launcher.createProcess(monitor);
		for (ITaskStreamMonitor streamMonitor : streamMonitors) {
			process.addMonitor(streamMonitor);
		}
		process.waitForCompletion(monitor);
		return process.getExitValue();
	}

	/**
	 * Starts a process, with administrator rights if <code>needsElevation</code>: on Windows through
	 * PowerShell's <code>Start-Process -Verb RunAs</code> (the UAC prompt), on Linux through
	 * <code>pkexec</code>, on macOS through <code>osascript</code> (the password prompt).
	 *
	 * @param monitorStreams
	 *            true to copy the output to this program's standard output and error streams, false
	 *            to discard it
	 * @throws CoreException
	 *             if the process can't be started
	 */
	public static IAdminProcess launchAndReturnAdminProcess(boolean needsElevation, ProcessLauncherParameters params,
			boolean monitorStreams) throws CoreException {
		List<String> commandLine = params.getCommandLine();
		if (needsElevation) {
			commandLine = createElevatedCommandLine(commandLine);
		}
		// A new parameters object is built so the caller's command line stays unchanged when it is
		// elevated. The silent flag is carried over so logging follows the caller's choice.
		ProcessLauncherParameters launchParams = ProcessLauncherParameters.create(commandLine);
		launchParams.setSilent(params.isSilent());
		HostProcessMonitor process = (HostProcessMonitor) new HostProcessLauncher(launchParams)
				.createProcess(new NullProgressMonitor());
		if (monitorStreams) {
			process.addMonitor((text, standardError) -> (standardError ? System.err : System.out).println(text));
			process.runNonBlocking();
		} else {
			process.runWithoutOutput();
		}
		return new AdminProcess(process);
	}

	private static List<String> createElevatedCommandLine(List<String> commandLine) {
		List<String> elevated = new ArrayList<String>();
		if (HostUtils.isWindows()) {
			// Builds one PowerShell command. -Verb RunAs raises the elevation prompt, and -Wait
			// with -PassThru keeps the process object so its ExitCode becomes PowerShell's own
			// exit code. For example, [C:\my tool.exe, a b] gives -FilePath 'C:\my tool.exe'
			// -ArgumentList '"a b"'.
			StringBuilder command = new StringBuilder("$p = Start-Process -FilePath "); //$NON-NLS-1$
			command.append(psQuote(commandLine.get(0)));
			if (commandLine.size() > 1) {
				StringBuilder args = new StringBuilder();
				for (String arg : commandLine.subList(1, commandLine.size())) {
					if (args.length() > 0) {
						args.append(' ');
					}
					// -ArgumentList is a single joined string. Arguments that are empty or contain
					// whitespace or a double quote are therefore wrapped in double quotes, with
					// inner quotes written as \". Plain ones stay as they are, e.g. x stays x and
					// an empty argument becomes "".
					args.append(arg.isEmpty() || arg.matches(".*[\\s\"].*") //$NON-NLS-1$
							? '"' + arg.replace("\"", "\\\"") + '"' : arg); //$NON-NLS-1$ //$NON-NLS-2$
				}
				command.append(" -ArgumentList ").append(psQuote(args.toString())); //$NON-NLS-1$
			}
			command.append(" -Verb RunAs -Wait -PassThru; exit $p.ExitCode"); //$NON-NLS-1$
			elevated.add("powershell.exe"); //$NON-NLS-1$
			elevated.add("-NoProfile"); //$NON-NLS-1$
			elevated.add("-NonInteractive"); //$NON-NLS-1$
			elevated.add("-Command"); //$NON-NLS-1$
			elevated.add(command.toString());
		} else if (HostUtils.isOSX()) {
			// Each argument is single-quoted for the shell, and an embedded ' becomes '\'', e.g.
			// it's gives 'it'\''s'. Backslashes and double quotes are then escaped again, because
			// the whole shell line sits inside an AppleScript string literal.
			StringBuilder shell = new StringBuilder();
			for (String arg : commandLine) {
				if (shell.length() > 0) {
					shell.append(' ');
				}
				shell.append('\'').append(arg.replace("'", "'\\''")).append('\''); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String script = "do shell script \"" + shell.toString().replace("\\", "\\\\").replace("\"", "\\\"") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					+ "\" with administrator privileges"; //$NON-NLS-1$
			elevated.add("osascript"); //$NON-NLS-1$
			elevated.add("-e"); //$NON-NLS-1$
			elevated.add(script);
		} else {
			// pkexec takes the command and its arguments as separate elements, so nothing is
			// quoted.
			elevated.add("pkexec"); //$NON-NLS-1$
			elevated.addAll(commandLine);
		}
		return elevated;
	}

	private static String psQuote(String text) {
		// Inside PowerShell single quotes nothing is expanded, and a quote is written twice, e.g.
		// it's becomes 'it''s'.
		return '\'' + text.replace("'", "''") + '\''; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static class AdminProcess implements IAdminProcess {

		private final HostProcessMonitor process;

		AdminProcess(HostProcessMonitor process) {
			this.process = process;
		}

		@Override
		public int waitForProcess(IProgressMonitor monitor) {
			process.waitForCompletion(monitor);
			try {
				// getExitValue throws IllegalThreadStateException while the process is still
				// running, which happens when the wait returns early. -1 then stands for no exit
				// value.
				return process.getExitValue();
			} catch (IllegalThreadStateException e) {
				// the wait was interrupted
				return -1;
			}
		}

		@Override
		public void dispose() {
			process.destroy();
		}
	}
}
