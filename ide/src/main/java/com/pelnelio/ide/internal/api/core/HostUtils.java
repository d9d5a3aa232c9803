/*
 * Answers which operating system hosts the program and builds executable names and paths following
 * that system's conventions. Every check goes through getOS, which asks the running platform and
 * otherwise guesses from the os.name system property.
 */
package com.pelnelio.ide.internal.api.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/**
 * Facts about the host operating system and how executables are named on it.
 */
public class HostUtils {

	/**
	 * Read once at class load and lower-cased; it is empty when the property is unset, which falls
	 * through to Linux.
	 */
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$

	private HostUtils() {
	}

	private static String getOS() {
		if (Platform.isRunning()) {
			return Platform.getOS();
		}
		if (OS_NAME.startsWith("windows")) { //$NON-NLS-1$
			return Platform.OS_WIN32;
		}
		if (OS_NAME.startsWith("mac")) { //$NON-NLS-1$
			return Platform.OS_MACOSX;
		}
		// Any name that is neither Windows nor Mac, such as FreeBSD, is treated as Linux.
		return Platform.OS_LINUX;
	}

	public static boolean isWindows() {
		return Platform.OS_WIN32.equals(getOS());
	}

	public static boolean isLinux() {
		return Platform.OS_LINUX.equals(getOS());
	}

	public static boolean isOSX() {
		return Platform.OS_MACOSX.equals(getOS());
	}

	/**
	 * Tells whether the Windows host itself is 64-bit, also when this program runs as a 32-bit
	 * process under WOW64. False on other hosts.
	 */
	public static boolean WindowsIsx64() {
		if (!isWindows()) {
			return false;
		}
		String arch = System.getenv("PROCESSOR_ARCHITECTURE"); //$NON-NLS-1$
		String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432"); //$NON-NLS-1$
		// Under WOW64 a 32-bit process sees x86 in PROCESSOR_ARCHITECTURE, and
		// PROCESSOR_ARCHITEW6432 holds the real host architecture, for instance AMD64.
		return (arch != null && arch.endsWith("64")) || (wow64Arch != null && wow64Arch.endsWith("64")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns the file name of a command-line executable: "name.exe" on Windows, "name" elsewhere.
	 * A name that already has the suffix is kept.
	 */
	public static String createExecutableName(String name) {
		// The suffix test ignores case, so "tool.EXE" is kept as is.
		if (isWindows() && !name.toLowerCase().endsWith(".exe")) { //$NON-NLS-1$
			return name + ".exe"; //$NON-NLS-1$
		}
		return name;
	}

	/**
	 * Returns the file name of a GUI application: "name.exe" on Windows, "name.app" on macOS, "name"
	 * on Linux.
	 */
	public static String createExecutableNameForGUIApp(String name) {
		if (isOSX()) {
			// Unlike the .exe check, this suffix test is case sensitive.
			return name.endsWith(".app") ? name : name + ".app"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return createExecutableName(name);
	}

	/**
	 * Returns the path of the executable of a GUI application in the folder <code>root</code>. On
	 * macOS this is the binary inside the bundle, <code>root/name.app/Contents/MacOS/name</code>;
	 * elsewhere it is <code>root/</code>{@link #createExecutableName(String)}. The segments are
	 * appended to <code>root</code> before the application name.
	 */
	public static IPath createExectuablePathForGUIApp(IPath root, String name, String[] segments) {
		IPath path = root;
		for (String segment : segments) {
			path = path.append(segment);
		}
		if (isOSX()) {
			// Example: root /opt, segments [bin] and name Foo give
			// /opt/bin/Foo.app/Contents/MacOS/Foo.
			return path.append(createExecutableNameForGUIApp(name)).append("Contents").append("MacOS").append(name); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return path.append(createExecutableName(name));
	}
}
