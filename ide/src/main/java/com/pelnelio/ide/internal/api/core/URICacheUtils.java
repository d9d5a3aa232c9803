/*
 * Maps string keys to files in one cache folder and keeps that mapping in a properties index on
 * disk. The folder and the index are created lazily on first use and held in static fields shared
 * by all callers. checkCachedFile records new keys in the index in memory and sets the dirty flag.
 * writeCache saves the index only when that flag is set. Both public methods are synchronized; the
 * private helpers are called only from them.
 */
package com.pelnelio.ide.internal.api.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.FrameworkUtil;

/**
 * A file cache for downloaded content, kept in the configuration area
 * (<code>configuration/com.pelnelio.ide/uricache/</code>). Each key (e.g. a URI or an artifact key)
 * gets its own file; the index of keys to file names is saved by {@link #writeCache()}, so the files
 * are found again in later sessions.
 */
public class URICacheUtils {

	private static final String CACHE_FOLDER = "com.pelnelio.ide/uricache"; //$NON-NLS-1$

	private static final String INDEX_FILE = "index.properties"; //$NON-NLS-1$

	private static final StatusReporter reporter = new StatusReporter(FrameworkUtil.getBundle(URICacheUtils.class));

	private static File cacheDir;

	private static Properties index;

	/**
	 * Set when a key gets a new file name and cleared only after a successful save, so a failed
	 * write is tried again by the next writeCache.
	 */
	private static boolean dirty;

	private URICacheUtils() {
	}

	/**
	 * Returns the cache file for the key. The file may not exist yet; the caller fills it.
	 */
	public static synchronized File checkCachedFile(String key) {
		Properties idx = getIndex();
		String name = idx.getProperty(key);
		if (name == null) {
			// The name is chosen before it is recorded, so it cannot clash with a name already in
			// the index.
			name = newFileName(idx, key);
			idx.setProperty(key, name);
			dirty = true;
		}
		return new File(getCacheDir(), name);
	}

	/**
	 * Saves the index of cached files if it changed.
	 */
	public static synchronized void writeCache() {
		if (!dirty) {
			return;
		}
		File file = new File(getCacheDir(), INDEX_FILE);
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			index.store(os, "cached files by key"); //$NON-NLS-1$
			dirty = false;
		} catch (IOException e) {
			// The failure is only logged; the index stays dirty in memory.
			reporter.logError("Failed to write the URI cache index " + file, e); //$NON-NLS-1$
		} finally {
			Policy.close(os);
		}
	}

	private static String newFileName(Properties idx, String key) {
		// Characters outside letters, digits, dot, underscore and hyphen become '_', so a key "a/b
		// c" gets the name "a_b_c".
		String base = key.replaceAll("[^A-Za-z0-9._-]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
		if (base.length() > 100) {
			base = base.substring(0, 100);
		}
		// The index values are the file names already taken. If "a_b_c" is taken, the loop tries
		// "a_b_c_1", then "a_b_c_2", and it never returns the index file's own name.
		Set<Object> used = new HashSet<Object>(idx.values());
		String name = base;
		for (int i = 1; used.contains(name) || INDEX_FILE.equals(name); i++) {
			name = base + '_' + i;
		}
		return name;
	}

	private static Properties getIndex() {
		if (index == null) {
			index = new Properties();
			File file = new File(getCacheDir(), INDEX_FILE);
			if (file.isFile()) {
				InputStream is = null;
				try {
					is = new FileInputStream(file);
					index.load(is);
				} catch (IOException e) {
					// A damaged index is only logged; the cache goes on with whatever entries were
					// loaded, possibly none.
					reporter.logWarning("Failed to read the URI cache index " + file, e); //$NON-NLS-1$
				} finally {
					Policy.close(is);
				}
			}
		}
		return index;
	}

	private static File getCacheDir() {
		if (cacheDir == null) {
			File root;
			Location config = Platform.getConfigurationLocation();
			if (config != null && config.getURL() != null) {
				// Location URLs can hold unencoded characters such as spaces, so they are parsed
				// through createAbsoluteURI rather than new URI.
				root = new File(URIUtils.createAbsoluteURI(config.getURL().toString()));
			} else {
				// Without a configuration location the cache lives under the system temporary
				// folder, and so it may not last between sessions.
				root = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
			}
			cacheDir = new File(root, CACHE_FOLDER);
			cacheDir.mkdirs();
		}
		return cacheDir;
	}
}
