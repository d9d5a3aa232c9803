/*
 * Pulls metadata files out of an IU's downloaded bundle artifacts. peekForExtensions walks the IU
 * with an IUVisitorEngine, skips artifacts whose names start with the listed third-party prefixes,
 * fetches the rest, and hands each file to loadPluginExtensions. That method adds a jar: URI for
 * every matching JAR entry to the caller's map, keyed to the IU id.
 */
package com.pelnelio.studio.internal.installer.core.updates;

import com.pelnelio.studio.internal.api.installer.core.IIUVisitor;
import com.pelnelio.studio.internal.api.installer.core.IUVisitorEngine;
import com.pelnelio.studio.internal.installer.core.Activator;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Enumeration;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.spi.IDynamicExtensionRegistry;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;

public final class MetadataUtils {

	/**
	 * Captures the value of a location attribute on a child element, quoted with either single or
	 * double quotes.
	 */
	final static Pattern childLocationPattern = Pattern.compile("<child\\s+location=[\"'](.+?)[\"']");

	/**
	 * Used by the updater to pull metadata files from this IU. Visits the
	 * IU's artifacts, downloads the non-Eclipse plug-ins and collects the
	 * entries ending with the given extension.
	 */
	public static void peekForExtensions(final IProvisioningAgent agent, final Map<URI, String> newURIs, IInstallableUnit iu, final String extensions, IProgressMonitor monitor) {
		// Of the 100 units, 10 go to setting up the visitor engine.
		monitor.beginTask("", 100);
		IUVisitorEngine engine = new IUVisitorEngine(agent, new SubProgressMonitor(monitor, 10));

		final IProgressMonitor spm = new SubProgressMonitor(monitor, 90);

		engine.accept(iu, new SubProgressMonitor(monitor, 90), new IIUVisitor() {

			/**
			 * Known third-party plug-ins; these are skipped so we never
			 * attempt to download their contents.
			 */
			private boolean isEclipsePlugin(String name) {
				// Plain prefix tests: "org.eclipse" without a dot also matches any name beginning
				// with those letters, while "com.ibm.icu.base" or "org.apache.commons.io" are
				// skipped as expected.
				if (name.startsWith("org.eclipse"))
					return true;
				if (name.startsWith("com.ibm.icu"))
					return true;
				if (name.startsWith("org.apache."))
					return true;

				return false;
			}

			@Override
			public void visitArtifact(Object ref, ArtifactInfo info) {
				// Only bundle and IU artifacts are examined; other artifact kinds are ignored.
				if ((info.cap.getNamespace().equals("osgi.bundle") || info.cap.getNamespace().equals("org.eclipse.equinox.p2.iu"))) {
					if (isEclipsePlugin(info.cap.getName()))
						return;

					File tempFile = engine.fetchContents(info, spm);
					if (tempFile != null)
						try {
							loadPluginExtensions(newURIs, iu.getId(), tempFile, extensions);
						} catch (IOException e) {
							// A bad JAR is logged and the visit goes on with the next artifact.
							Activator.reporter.logError("failed read JAR file from " + ref, e);
						}
				}
			}
		});

		monitor.done();
	}

	private static void loadPluginExtensions(Map<URI, String> uris, String bundleId, File bundleFile, String extension) throws IOException {
		// skip bundles already known to the extension registry
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// The contributor uses the file name as both id and name, so the skip below depends on
		// that file name already being registered.
		IContributor contributor = new RegistryContributor(bundleFile.getName(), bundleFile.getName(), null, null);
		if (((IDynamicExtensionRegistry) registry).hasContributor(contributor))
			return;

		JarFile jarFile = new JarFile(bundleFile);

		try {
			Enumeration<JarEntry> iter = jarFile.entries();

			while (iter.hasMoreElements()) {
				JarEntry entry = iter.nextElement();
				if (entry.isDirectory() || !entry.getName().endsWith(extension))
					continue;

				// Example: file /tmp/x.jar with entry db/a.kits gives
				// jar:file:/tmp/x.jar!/db/a.kits.
				URI uri = URI.create("jar:" + bundleFile.toURI().toString() + "!/" + entry.getName());
				uris.put(uri, bundleId);
			}
		} finally {
			// The JAR is closed even when building a URI throws.
			jarFile.close();
		}
	}
}
