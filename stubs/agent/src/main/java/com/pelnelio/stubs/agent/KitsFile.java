/*
 * Part of the stand-in device agent (stubs/agent), which replaces the native agent program and the kits
 * connected to it. KitsFile reads and updates the file that lists the simulated kits.
 */
package com.pelnelio.stubs.agent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The simulated-kits file: sections "[name]" each followed by "key = value" lines. Lines starting
 * with '#' or ';' are comments, and so are blank lines. Updates keep every other line as it is.
 */
final class KitsFile {

	private KitsFile() {
	}

	/**
	 * @return the sections in file order, each with its keys in file order; empty when the file
	 *         does not exist
	 */
	static Map<String, Map<String, String>> read(File file) throws IOException {
		Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();
		if (!file.exists()) {
			return sections;
		}
		Map<String, String> section = null;
		int lineNumber = 0;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			lineNumber++;
			String text = line.trim();
			if (text.isEmpty() || text.startsWith("#") || text.startsWith(";")) { //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			String name = sectionName(text);
			if (name != null) {
				section = new LinkedHashMap<String, String>();
				sections.put(name, section);
				continue;
			}
			int index = text.indexOf('=');
			if (index <= 0 || section == null) {
				throw new IOException(file + ":" + lineNumber + ": expected [section] or key = value"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			section.put(text.substring(0, index).trim(), text.substring(index + 1).trim());
		}
		return sections;
	}

	/**
	 * Sets keys of one section in the file as it is on disk now, so edits made since it was read
	 * are kept. A key already there gets its line replaced; a new key is added after the last key
	 * of the section.
	 */
	static void update(File file, String section, Map<String, String> values) throws IOException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		List<String> lines = new ArrayList<String>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
		Map<String, String> left = new LinkedHashMap<String, String>(values);
		Map<String, Integer> keyLines = new HashMap<String, Integer>();
		boolean inSection = false;
		int lastKeyLine = -1;
		for (int i = 0; i < lines.size(); i++) {
			String text = lines.get(i).trim();
			String name = sectionName(text);
			if (name != null) {
				inSection = name.equals(section);
				if (inSection) {
					lastKeyLine = i;
				}
				continue;
			}
			int index = text.indexOf('=');
			if (inSection && index > 0 && !text.startsWith("#") && !text.startsWith(";")) { //$NON-NLS-1$ //$NON-NLS-2$
				keyLines.put(text.substring(0, index).trim(), i);
				lastKeyLine = i;
			}
		}
		if (lastKeyLine < 0) {
			throw new IOException(file + ": no section [" + section + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (Map.Entry<String, Integer> entry : keyLines.entrySet()) {
			if (left.containsKey(entry.getKey())) {
				lines.set(entry.getValue(), entry.getKey() + " = " + left.remove(entry.getKey())); //$NON-NLS-1$
			}
		}
		int insertAt = lastKeyLine + 1;
		for (Map.Entry<String, String> entry : left.entrySet()) {
			lines.add(insertAt++, entry.getKey() + " = " + entry.getValue()); //$NON-NLS-1$
		}
		File temp = new File(file.getPath() + ".tmp"); //$NON-NLS-1$
		Files.write(temp.toPath(), lines, StandardCharsets.UTF_8);
		Files.move(temp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
	}

	private static String sectionName(String text) {
		if (text.startsWith("[") && text.endsWith("]")) { //$NON-NLS-1$ //$NON-NLS-2$
			return text.substring(1, text.length() - 1).trim();
		}
		return null;
	}
}
