/*
 * Resolves entries of an OSGi bundle or its fragments to local files. FileLocator.find locates the
 * entry, toFileURL gives a file: URL (extracting from a jar when needed), and getBundleContentPath
 * turns that into an absolute path.
 */
package com.pelnelio.ide.internal.api.core;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.URIUtil;
import org.osgi.framework.Bundle;

/**
 * Finds files inside bundles as local files.
 */
public class BundleUtils {

	private BundleUtils() {
	}

	/**
	 * Returns a <code>file:</code> URL for the entry at <code>path</code> in the bundle (or its
	 * fragments), extracting it from a jarred bundle if needed.
	 *
	 * @param override
	 *            substitutions for path variables such as <code>$nl$</code>, see
	 *            {@link FileLocator#find(Bundle, IPath, Map)}; may be null
	 * @throws IOException
	 *             if the bundle has no such entry
	 */
	public static URL getBundleContentURL(Bundle bundle, IPath path, Map<String, String> override) throws IOException {
		URL url = FileLocator.find(bundle, path, override);
		// FileLocator.find signals a missing entry with null rather than an exception, so this
		// check turns it into a FileNotFoundException naming the path and bundle.
		if (url == null) {
			throw new FileNotFoundException(path + " not found in bundle " + bundle.getSymbolicName()); //$NON-NLS-1$
		}
		return FileLocator.toFileURL(url);
	}

	/**
	 * Like {@link #getBundleContentURL(Bundle, IPath, Map)}, as a local path.
	 */
	public static IPath getBundleContentPath(Bundle bundle, IPath path, Map<String, String> override) throws IOException {
		URL url = getBundleContentURL(bundle, path, override);
		try {
			// The file: URL goes through a URI to a File, and a URISyntaxException from that step
			// is rethrown as IOException so callers handle one checked type.
			return new Path(URIUtil.toFile(URIUtil.toURI(url)).getAbsolutePath());
		} catch (URISyntaxException e) {
			throw new IOException("Cannot convert " + url + " to a file", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
