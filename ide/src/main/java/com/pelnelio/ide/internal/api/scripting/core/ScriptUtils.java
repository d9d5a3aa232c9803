/*
 * Runs a Python script as a host process through the process launcher, collects its output in
 * memory, and turns a non-zero exit value into a CoreException that carries the error output.
 */
package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IProcessMonitor;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.api.process.core.StringBuilderStreamTextMonitor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs script files.
 */
public class ScriptUtils {

	private static final StatusReporter reporter = new StatusReporter(FrameworkUtil.getBundle(ScriptUtils.class));

	private ScriptUtils() {
	}

	/**
	 * Runs a Python script with the host's Python 3 interpreter (<code>python</code> on Windows,
	 * <code>python3</code> elsewhere) and waits for it to end. The arguments follow the script path;
	 * a null argument is passed as an empty string.
	 *
	 * @throws CoreException
	 *             if the interpreter can't be started or the script ends with a non-zero exit value
	 *             (the message holds its error output)
	 */
	public static void callScript(IPath script, String[] args) throws CoreException {
		List<String> commandLine = new ArrayList<String>();
		// For example, callScript on gen.py with arguments {"a", null} on Linux runs python3, then
		// the script's OS path, then "a" and an empty string, so argument positions are kept.
		commandLine.add(HostUtils.isWindows() ? "python" : "python3"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLine.add(script.toOSString());
		if (args != null) {
			for (String arg : args) {
				commandLine.add(arg != null ? arg : ""); //$NON-NLS-1$
			}
		}
		ProcessLauncherParameters params = ProcessLauncherParameters.create(commandLine);
		IProcessMonitor process = new HostProcessLauncherFactory().createProcessLauncher(params)
				.createProcess(new NullProgressMonitor());
		// Output is held in a StringBuilder-backed monitor, and only its stderr is read, for the
		// failure message.
		StringBuilderStreamTextMonitor output = new StringBuilderStreamTextMonitor(false);
		process.addMonitor(output);
		// This blocks the calling thread until the process ends, and with a NullProgressMonitor
		// nothing here can cancel the wait.
		process.waitForCompletion(new NullProgressMonitor());
		int exit = process.getExitValue();
		// Only exit value 0 counts as success; any other value, negative ones included, throws.
		if (exit != 0) {
			throw reporter.newCoreException("Script " + script.lastSegment() + " failed with exit code " + exit //$NON-NLS-1$ //$NON-NLS-2$
					+ ":\n" + output.stderr); //$NON-NLS-1$
		}
	}
}
