/*
 * Turns URI and URL strings into absolute URIs and resolves URIs to local files. File URIs map
 * directly to files, and relative URIs are read as paths. Any other absolute URI is passed to
 * FileLocator, and the resulting URL must use the file scheme. The public methods differ only in
 * how they treat a relative URI.
 */
package com.pelnelio.ide.internal.api.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.URIUtil;

/**
 * Conversions between URIs, URLs and local files. Platform URIs (<code>platform:/base/</code>,
 * <code>platform:/plugin/</code>, bundle entries) are resolved to the files they stand for.
 */
public class URIUtils {

	private static final String FILE_SCHEME = "file"; //$NON-NLS-1$

	private URIUtils() {
	}

	/**
	 * Parses a URI or URL string that may hold unencoded characters (e.g. spaces in a location URL)
	 * into an absolute URI. A string without a scheme is taken as a local path.
	 */
	public static URI createAbsoluteURI(String string) {
		URI uri;
		try {
			// URIUtil.fromString accepts strings that new URI would reject, such as a path with
			// spaces.
			uri = URIUtil.fromString(string);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
		if (!uri.isAbsolute()) {
			// The original string, not the parsed URI, is turned into a file, so a relative path
			// resolves against the current folder.
			uri = new File(string).getAbsoluteFile().toURI();
		}
		return uri;
	}

	/**
	 * Resolves the URI to a local file path. A platform or bundle URI is resolved through
	 * {@link FileLocator#toFileURL(URL)}, which extracts the entry from a jarred bundle if needed. A
	 * relative URI is taken as a path relative to the current folder.
	 *
	 * @throws IOException
	 *             if the URI is null or does not stand for a local file
	 */
	public static IPath resolveURIToPath(URI uri) throws IOException {
		return new Path(resolveToFile(uri).getAbsolutePath());
	}

	/**
	 * Like {@link #resolveURIToPath(URI)}, but a relative URI stays a relative file.
	 */
	public static File toFileWithRelative(URI uri) throws IOException {
		if (uri != null && !uri.isAbsolute()) {
			// The unencoded form is used so that an escaped space in the URI becomes a real space
			// in the file name.
			return new File(URIUtil.toUnencodedString(uri));
		}
		return resolveToFile(uri);
	}

	private static File resolveToFile(URI uri) throws IOException {
		if (uri == null) {
			// A null URI is reported as an IOException subtype, so callers handle it with their
			// other I/O failures.
			throw new FileNotFoundException("No URI to resolve"); //$NON-NLS-1$
		}
		if (!uri.isAbsolute()) {
			return new File(URIUtil.toUnencodedString(uri)).getAbsoluteFile();
		}
		if (FILE_SCHEME.equalsIgnoreCase(uri.getScheme())) {
			return URIUtil.toFile(uri);
		}
		URL fileURL = FileLocator.toFileURL(URIUtil.toURL(uri));
		// FileLocator can return a URL that is still not a file, for example for a remote URL;
		// that case is rejected rather than being passed on.
		if (!FILE_SCHEME.equalsIgnoreCase(fileURL.getProtocol())) {
			throw new FileNotFoundException("Not a local file: " + uri); //$NON-NLS-1$
		}
		try {
			return URIUtil.toFile(URIUtil.toURI(fileURL));
		} catch (URISyntaxException e) {
			throw new IOException("Cannot convert " + fileURL + " to a file", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
