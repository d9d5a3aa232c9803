/*
 * Offers the IDE choices and stores which one the user prefers. getDetectedIDEs always lists the
 * built-in IDE, then checks each external IDE by looking for its executable in known Windows
 * folders and on PATH. The choice is saved only as an id in the configuration-scope node, and
 * getPreferredIDE maps that id back by running detection again, so a stored IDE that is no longer
 * found reads back as the none choice. Every method is static, and the constructor is private.
 */
package com.pelnelio.ide.internal.api.installer.core.idepreferences;

import com.pelnelio.ide.internal.api.core.StatusReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The IDE the user prefers for opening projects: the built-in IDE, a detected external IDE or none. The choice is
 * kept as the IDE id under the key {@value #IDE_PREFERENCE} of the configuration-scope node {@link #getPrefNodeId()}.
 */
public final class IDEPreferenceManager {

	/**
	 * Reports errors under the bundle that loaded this class; it is used only when saving the
	 * preference fails.
	 */
	private static final StatusReporter reporter = new StatusReporter(FrameworkUtil.getBundle(IDEPreferenceManager.class));

	/**
	 * Also returned by getPrefNodeId, so other code can reach the same node.
	 */
	private static final String PREF_NODE_ID = "com.pelnelio.ide.installer.core"; //$NON-NLS-1$

	/**
	 * The key the IDE preference page stores the choice under.
	 */
	private static final String IDE_PREFERENCE = "PrefIDEPreferencePage.IDE_PREFERENCE"; //$NON-NLS-1$

	/**
	 * One IDE choice; equal to another with the same id.
	 */
	public static class IDE {
		private final String id;
		private final String label;
		private final IPath executablePath;

		IDE(String id, String label, IPath executablePath) {
			this.id = id;
			this.label = label;
			this.executablePath = executablePath;
		}

		public String getId() {
			return id;
		}

		public String getLabel() {
			return label;
		}

		/**
		 * @return the program starting the IDE, or null for none
		 */
		public IPath getExecutablePath() {
			return executablePath;
		}

		@Override
		public boolean equals(Object obj) {
			// Compares ids only, so the none choice made by two calls to getNoneIDE counts as
			// equal, and an IDE whose label or path differs is still the same choice.
			return obj instanceof IDE && id.equals(((IDE) obj).id);
		}

		@Override
		public int hashCode() {
			return id.hashCode();
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Parent folder of the IAR Embedded Workbench installations on Windows.
	 */
	private static final String IAR_SYSTEMS_FOLDER = "C:\\Program Files (x86)\\IAR Systems"; //$NON-NLS-1$

	private IDEPreferenceManager() {
	}

	public static String getPrefNodeId() {
		return PREF_NODE_ID;
	}

	private static IEclipsePreferences getPrefs() {
		return ConfigurationScope.INSTANCE.getNode(PREF_NODE_ID);
	}

	/**
	 * @return the built-in IDE, which runs in this program
	 */
	public static IDE getSimplicityIDE() {
		// The Eclipse launcher sets this property to its own executable; when the program is
		// started some other way, it is null and the IDE has no executable path.
		String launcher = System.getProperty("eclipse.launcher"); //$NON-NLS-1$
		return new IDE("simplicity", "Simplicity IDE", launcher != null ? new Path(launcher) : null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the choice of no IDE
	 */
	public static IDE getNoneIDE() {
		// This id is never in the detected list, so storing it reads back through
		// getPreferredIDE's fallback, which gives the same none choice.
		return new IDE("none", "None", null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the built-in IDE first, then the external IDEs found on this computer (on the PATH or, on Windows,
	 *         in their standard install folders)
	 */
	public static List<IDE> getDetectedIDEs() {
		List<IDE> ides = new ArrayList<IDE>();
		// Comes first and is always present, whatever is installed.
		ides.add(getSimplicityIDE());
		addIfFound(ides, "keil", "Keil uVision", "UV4", "C:\\Keil_v5\\UV4", "C:\\Keil\\UV4"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		List<String> iarFolders = new ArrayList<String>();
		// listFiles returns null when the folder is missing or is not a directory, as on
		// non-Windows systems, so the IAR check then searches PATH only.
		File[] workbenches = new File(IAR_SYSTEMS_FOLDER).listFiles();
		if (workbenches != null) {
			for (File workbench : workbenches) {
				// Each installed workbench version is a subfolder, and its executable sits under
				// common\bin, so every version gets checked.
				iarFolders.add(new File(workbench, "common\\bin").getPath()); //$NON-NLS-1$
			}
		}
		addIfFound(ides, "iar", "IAR Embedded Workbench", "IarIdePm", iarFolders.toArray(new String[iarFolders.size()])); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return ides;
	}

	/**
	 * Adds the IDE if its program is in one of its Windows install folders (on Windows) or on the PATH.
	 */
	private static void addIfFound(List<IDE> ides, String id, String label, String program, String... windowsFolders) {
		List<String> folders = new ArrayList<String>();
		// The fixed Windows folders are used only on Windows, and they are searched before PATH.
		if (Platform.OS_WIN32.equals(Platform.getOS())) {
			folders.addAll(Arrays.asList(windowsFolders));
		}
		String path = System.getenv("PATH"); //$NON-NLS-1$
		if (path != null) {
			// Splits on the platform's separator (";" on Windows, ":" elsewhere).
			folders.addAll(Arrays.asList(path.split(File.pathSeparator)));
		}
		File exe = findProgram(program, folders);
		if (exe != null) {
			ides.add(new IDE(id, label, new Path(exe.getAbsolutePath())));
		}
	}

	private static File findProgram(String name, List<String> folders) {
		for (String folder : folders) {
			// Tries the ".exe" name first, then the bare name, within each folder before moving
			// on, so folder order decides which match wins.
			for (String fileName : new String[] { name + ".exe", name }) { //$NON-NLS-1$
				File file = new File(folder, fileName);
				// Needs a regular file that can be executed; a directory with the program's name
				// does not count.
				if (file.isFile() && file.canExecute()) {
					return file;
				}
			}
		}
		return null;
	}

	/**
	 * @return whether the user (or an installation) has chosen an IDE
	 */
	public static boolean hasIDEPreference() {
		String id = getPrefs().get(IDE_PREFERENCE, null);
		// True for any non-empty stored id, including "none" and ids of IDEs no longer found,
		// although getPreferredIDE then returns the none choice.
		return id != null && !id.isEmpty();
	}

	/**
	 * @return the chosen IDE; the none choice when nothing or an IDE no longer found was chosen
	 */
	public static IDE getPreferredIDE() {
		String id = getPrefs().get(IDE_PREFERENCE, null);
		if (id != null) {
			// Detection scans the file system on every call. For example, a stored "iar" that no
			// longer has an IarIdePm executable matches nothing here and falls through to the none
			// choice.
			for (IDE ide : getDetectedIDEs()) {
				if (ide.getId().equals(id)) {
					return ide;
				}
			}
		}
		return getNoneIDE();
	}

	/**
	 * @param ide
	 *            the IDE to prefer; null forgets the choice
	 */
	public static void setPreferredIDE(IDE ide) {
		IEclipsePreferences prefs = getPrefs();
		if (ide == null) {
			// Removing the key makes hasIDEPreference false again.
			prefs.remove(IDE_PREFERENCE);
		} else {
			prefs.put(IDE_PREFERENCE, ide.getId());
		}
		try {
			// Writes the node to its backing store; if that fails, the error is logged and nothing
			// is thrown to the caller.
			prefs.flush();
		} catch (BackingStoreException e) {
			reporter.logError("Could not save the preferred IDE", e); //$NON-NLS-1$
		}
	}
}
