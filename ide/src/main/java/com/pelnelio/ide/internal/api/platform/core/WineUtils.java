/*
 * Helps run Windows programs and DLLs under Wine on other hosts. It prefixes launch command lines
 * with wine, copies DLLs into the Wine prefix and registers them with regsvr32. The prefix comes
 * from WINEPREFIX or the home folder, and wineboot creates it when a DLL is to be installed but no
 * system folder exists. Helper commands run through the host process launcher and are waited for;
 * their failures are logged, not thrown.
 */
package com.pelnelio.ide.internal.api.platform.core;

import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IProcessMonitor;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs Windows programs on other hosts with Wine (the <code>wine</code> command on the PATH), using
 * the Wine prefix <code>$WINEPREFIX</code> or <code>~/.wine</code>.
 */
public class WineUtils {

	private static final String WINE = "wine"; //$NON-NLS-1$

	private static final StatusReporter reporter = new StatusReporter(FrameworkUtil.getBundle(WineUtils.class));

	private WineUtils() {
	}

	/**
	 * Returns the folder of the installation holding the files Windows programs need under Wine
	 * (e.g. <code>win32/dlls/</code>): <code>&lt;install&gt;/developer/wine</code>.
	 */
	public static IPath getWineRootDirectory() {
		return DevUtils.getInstallPath().append("developer").append("wine"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Makes the launch run the program with Wine.
	 */
	public static void updateLauncherParamsForWine(ProcessLauncherParameters params) {
		// The original command becomes wine's arguments, so [app.exe, -x] turns into [wine,
		// app.exe, -x]. Each call prepends another wine.
		params.getCommandLine().add(0, WINE);
	}

	/**
	 * Copies a (32-bit) DLL into the Wine prefix's system folder unless a file of that name is there
	 * already. The prefix is created first if needed.
	 */
	public static void installDll(IPath dll) {
		File source = dll.toFile();
		if (!source.isFile()) {
			reporter.logError("DLL to install under Wine does not exist: " + dll); //$NON-NLS-1$
			return;
		}
		File systemDir = getSystemDirectory();
		if (systemDir == null) {
			// run waits for wineboot to end, so the second lookup sees the prefix it created.
			run(WINE, "wineboot", "--init"); //$NON-NLS-1$ //$NON-NLS-2$
			systemDir = getSystemDirectory();
		}
		// Still null if wineboot failed or could not be started.
		if (systemDir == null) {
			reporter.logError("No Wine prefix to install " + dll.lastSegment() + " into: " + getPrefix()); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		// The copy is named in lower case, so MyLib.DLL becomes mylib.dll, and only a file with
		// that lower-case name blocks the copy.
		File target = new File(systemDir, source.getName().toLowerCase());
		// An existing DLL is never overwritten, even if it differs from the source.
		if (target.exists()) {
			return;
		}
		try {
			Files.copy(source.toPath(), target.toPath());
		} catch (IOException e) {
			reporter.logError("Failed to install " + dll + " under Wine", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Registers a COM DLL or OCX with Wine's <code>regsvr32</code> and waits until it is done.
	 */
	public static void registerDll(IPath dll) {
		// Wine maps the host's root folder to drive Z:
		String windowsPath = "Z:" + dll.toPortableString().replace('/', '\\'); //$NON-NLS-1$
		// With /s, regsvr32 shows no message box; the outcome shows only as a logged warning for a
		// non-zero exit code.
		run(WINE, "regsvr32", "/s", windowsPath); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static File getPrefix() {
		String prefix = System.getenv("WINEPREFIX"); //$NON-NLS-1$
		// An empty WINEPREFIX counts as unset.
		if (prefix != null && !prefix.isEmpty()) {
			return new File(prefix);
		}
		return new File(System.getProperty("user.home"), ".wine"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns the folder for 32-bit DLLs: <code>syswow64</code> in a 64-bit prefix,
	 * <code>system32</code> otherwise; null if the prefix does not exist.
	 */
	private static File getSystemDirectory() {
		File windows = new File(getPrefix(), "drive_c/windows"); //$NON-NLS-1$
		File syswow64 = new File(windows, "syswow64"); //$NON-NLS-1$
		if (syswow64.isDirectory()) {
			return syswow64;
		}
		File system32 = new File(windows, "system32"); //$NON-NLS-1$
		return system32.isDirectory() ? system32 : null;
	}

	private static void run(String... commandLine) {
		ProcessLauncherParameters params = ProcessLauncherParameters.create(commandLine);
		try {
			IProcessMonitor process = new HostProcessLauncherFactory().createProcessLauncher(params)
					.createProcess(new NullProgressMonitor());
			// The output is read and dropped. Because the readers are then already running,
			// waitForCompletion only waits and feeds no monitors.
			process.runWithoutOutput();
			process.waitForCompletion(new NullProgressMonitor());
			// A non-zero exit is only logged, so callers carry on as after a success.
			if (process.getExitValue() != 0) {
				reporter.logWarning("Exit code " + process.getExitValue() + " from " + params); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (CoreException e) {
			reporter.logError("Failed to run " + params, e); //$NON-NLS-1$
		}
	}
}
