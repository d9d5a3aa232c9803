/*
 * Holds the serial numbers of the two simulated kits and wraps the agent's kits file. save must
 * run before restore, because restore writes back the text and the flag that save recorded. value
 * scans the file as INI-style text for a key inside the section whose serialNumber matches.
 */
package com.pelnelio.studio.tests.jobs.devices;

import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.stubs.agent.SimulatedDeviceAgent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The stand-in agent's simulated-kits file: saved before a test changes kits, read for the values
 * the agent writes back, and restored afterwards.
 */
final class SimulatedKits {

	static final String GIANT_GECKO = "440012345"; //$NON-NLS-1$
	static final String BGM111 = "440054321"; //$NON-NLS-1$

	private final File file = SimulatedDeviceAgent.start().getKitsFile();
	/**
	 * The flashed folder sits beside the kits file.
	 */
	private final File flashed = new File(file.getParentFile(), "flashed"); //$NON-NLS-1$
	private String saved;
	private boolean flashedExisted;

	void save() throws Exception {
		saved = Files.readString(file.toPath(), StandardCharsets.UTF_8);
		flashedExisted = flashed.exists();
	}

	/** Writes the saved file back, drops the images flashed since, and has the agent read the kits again. */
	void restore() throws Exception {
		Files.writeString(file.toPath(), saved, StandardCharsets.UTF_8);
		// The folder is deleted only if save found none. A folder that already existed is left in
		// place, even with new images in it.
		if (!flashedExisted && flashed.exists()) {
			try (Stream<Path> paths = Files.walk(flashed.toPath())) {
				// Reverse order puts children before their parents, so each directory is already
				// empty when its delete runs.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		// The refresh runs after the file is written, so the agent reads the restored kits.
		IDetectionManager.INSTANCE.refresh();
	}

	/** Waits until the kit's section of the file has the value. */
	void waitForValue(final String serialNumber, final String key, final String value) throws Exception {
		Devices.waitFor(() -> value.equals(value(serialNumber, key)));
	}

	private String value(String serialNumber, String key) throws Exception {
		boolean inKit = false;
		String found = null;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String text = line.trim();
			// Lines starting with "#" or ";" are comments and are skipped.
			if (text.startsWith("#") || text.startsWith(";")) { //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			if (text.startsWith("[")) { //$NON-NLS-1$
				// Any section header ends the current kit. Keys of the next section are ignored
				// until that section's serialNumber matches.
				inKit = false;
			}
			int index = text.indexOf('=');
			// index > 0 requires a non-empty name, so a line that starts with "=" is ignored.
			if (index > 0) {
				String name = text.substring(0, index).trim();
				String content = text.substring(index + 1).trim();
				if (name.equals("serialNumber")) { //$NON-NLS-1$
					inKit = content.equals(serialNumber);
				} else if (inKit && name.equals(key)) {
					// The last match within the kit wins. The result is null when the key or the
					// kit is missing, and null never equals the awaited value.
					found = content;
				}
			}
		}
		return found;
	}
}
