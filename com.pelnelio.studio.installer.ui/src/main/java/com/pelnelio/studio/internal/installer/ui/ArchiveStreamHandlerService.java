/*
 * Stream handler service that the activator registers for the archive protocol, so archive URLs
 * open as EMF ArchiveURLConnection instances.
 */
package com.pelnelio.studio.internal.installer.ui;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.emf.common.archive.ArchiveURLConnection;
import org.osgi.service.url.AbstractURLStreamHandlerService;

/**
 * Stream handler for archive: URLs that reads archives through zip files.
 */
public class ArchiveStreamHandlerService extends AbstractURLStreamHandlerService {

	@Override
	public URLConnection openConnection(URL url) throws IOException {
		return new ArchiveURLConnection(url) {
			@Override
			protected boolean useZipFile() {
				return true;
			}
		};
	}
}
