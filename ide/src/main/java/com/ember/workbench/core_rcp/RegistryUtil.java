/*
 * Runs "reg query" on a key and reads its merged output line by line, keeping only the lines
 * shaped like values. It throws an IOException when the tool cannot start, is interrupted, or
 * exits with a non-zero value.
 */
package com.ember.workbench.core_rcp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the Windows registry with the system's <code>reg</code> tool.
 */
public class RegistryUtil {

	/**
	 * A value line of "reg query": name, type and data separated by four spaces.
	 */
	private static final Pattern VALUE_LINE = Pattern.compile("\\s+(.*?) {4}(REG_\\w+)(?: {4}(.*))?"); //$NON-NLS-1$

	private RegistryUtil() {
	}

	/**
	 * @param key
	 *            a full key, e.g. "HKEY_LOCAL_MACHINE\SOFTWARE\..."
	 * @return the values directly in the key as "name=data", e.g. "Version=v12.0.21005.01"
	 * @throws IOException
	 *             if "reg" cannot be run, or fails (e.g. for a missing key)
	 */
	public static String[] getKeyValuePairs(String key) throws IOException {
		// Error output is merged into the one stream being read, so the tool never waits on an
		// unread pipe. Error text, key header lines and subkey lines do not match VALUE_LINE and
		// are dropped.
		Process process = new ProcessBuilder("reg", "query", key).redirectErrorStream(true).start(); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> pairs = new ArrayList<String>();
		// Decoded with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher m = VALUE_LINE.matcher(line);
				// For example, "    Version    REG_SZ    v12.0" gives "Version=v12.0". A value
				// with no data part gives "Version=".
				if (m.matches()) {
					pairs.add(m.group(1) + '=' + (m.group(3) != null ? m.group(3) : "")); //$NON-NLS-1$
				}
			}
		} finally {
			// The output is read to its end before waitFor, so the tool cannot stall on a full
			// pipe.
			reader.close();
		}
		int exit;
		try {
			exit = process.waitFor();
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that callers can still see the interruption.
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while reading registry key " + key, e); //$NON-NLS-1$
		}
		// On failure, any pairs already read are discarded.
		if (exit != 0) {
			throw new IOException("Could not read registry key " + key + " (exit code " + exit + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return pairs.toArray(new String[pairs.size()]);
	}

}
