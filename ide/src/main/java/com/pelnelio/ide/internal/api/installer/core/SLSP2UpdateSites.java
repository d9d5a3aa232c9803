/*
 * Reads the installer's update-site URIs once, when the class is first used, from a properties
 * file, and registers them with the running installation's p2 metadata and artifact repository
 * managers. ensureStudioReposAdded only registers them, while ensureStudioReposLoaded and
 * loadStudioRepos register and then load each one, collecting failures into one status. Every
 * problem along the way, from a missing file to a site that fails to load, is logged rather than
 * thrown, so callers continue with fewer sites.
 */
package com.pelnelio.ide.internal.api.installer.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

/**
 * The update sites the installer installs from.
 * <p>
 * They are listed, comma separated, under the key {@value #UPDATE_SITES_KEY} of the installation's
 * {@code server.properties}: the file named by the system property {@value #SERVER_PROPERTIES_LOCATION_PROPERTY}, or
 * else {@code server.properties} in the configuration folder.
 */
public final class SLSP2UpdateSites {

	static final String UPDATE_SITES_KEY = "updateSites"; //$NON-NLS-1$

	private static final String SERVER_PROPERTIES_FILE = "server.properties"; //$NON-NLS-1$
	private static final String SERVER_PROPERTIES_LOCATION_PROPERTY = "server.properties.location"; //$NON-NLS-1$

	/**
	 * Static fields initialize in textual order, so this list is ready before
	 * hasOfflineInstallSites below is computed from it. Edits to the file have no effect while the
	 * class stays loaded.
	 */
	private static final List<URI> studioRepos = readStudioRepos();

	/**
	 * Whether a site is a local (offline) repository, as laid down by an offline installer.
	 */
	public static boolean hasOfflineInstallSites = hasLocalSite(studioRepos);

	private SLSP2UpdateSites() {
	}

	/**
	 * @return the update sites of the installation
	 */
	public static Collection<URI> getStudioRepos() {
		// Returns a read-only view; the list itself is never changed after class initialization.
		return Collections.unmodifiableList(studioRepos);
	}

	/**
	 * Makes the update sites known to the metadata and artifact repository managers of the running installation.
	 */
	public static void ensureStudioReposAdded() {
		IProvisioningAgent agent;
		try {
			agent = P2InstallerUtils.getProvisioningAgent();
		} catch (CoreException e) {
			// Without an agent, the failure is logged and no site is registered.
			P2InstallerUtils.reporter.logException(e);
			return;
		}
		addRepos(agent);
	}

	/**
	 * Adds and loads the update sites; a site that fails to load is logged.
	 */
	public static void ensureStudioReposLoaded(IProgressMonitor monitor) {
		try {
			IStatus status = loadStudioRepos(P2InstallerUtils.getProvisioningAgent(), monitor);
			// Only a non-OK status is logged, so a clean load logs nothing.
			if (!status.isOK()) {
				P2InstallerUtils.reporter.log(status);
			}
		} catch (CoreException e) {
			P2InstallerUtils.reporter.logException(e);
		}
	}

	/**
	 * Adds and loads the update sites into the agent's repository managers.
	 * 
	 * @return an error status naming every site that failed to load, OK otherwise
	 */
	static IStatus loadStudioRepos(IProvisioningAgent agent, IProgressMonitor monitor) {
		// Registering first means every site is known to both managers even if loading it fails.
		addRepos(agent);
		IMetadataRepositoryManager metaManager = (IMetadataRepositoryManager) agent
				.getService(IMetadataRepositoryManager.SERVICE_NAME);
		IArtifactRepositoryManager artifactManager = (IArtifactRepositoryManager) agent
				.getService(IArtifactRepositoryManager.SERVICE_NAME);
		// Two ticks per site, one for each manager's load.
		SubMonitor sub = SubMonitor.convert(monitor, "Loading update sites", studioRepos.size() * 2); //$NON-NLS-1$
		MultiStatus result = new MultiStatus(P2InstallerUtils.reporter.getPluginId(), 0,
				"Could not load the update sites", null); //$NON-NLS-1$
		for (URI uri : studioRepos) {
			// Both loads share one try, so a metadata failure skips the artifact load of that site
			// and moves on to the next site.
			try {
				metaManager.loadRepository(uri, sub.split(1));
				artifactManager.loadRepository(uri, sub.split(1));
			} catch (ProvisionException | RuntimeException e) {
				// a site p2 has no transport for fails with a runtime exception
				result.add(new Status(IStatus.ERROR, P2InstallerUtils.reporter.getPluginId(),
						"Could not load the update site " + uri, e)); //$NON-NLS-1$
			}
		}
		// A MultiStatus with no children stays OK; any added error raises it to ERROR.
		return result;
	}

	private static void addRepos(IProvisioningAgent agent) {
		IMetadataRepositoryManager metaManager = (IMetadataRepositoryManager) agent
				.getService(IMetadataRepositoryManager.SERVICE_NAME);
		IArtifactRepositoryManager artifactManager = (IArtifactRepositoryManager) agent
				.getService(IArtifactRepositoryManager.SERVICE_NAME);
		for (URI uri : studioRepos) {
			// The contains check keeps repeated calls from adding a site again.
			if (!metaManager.contains(uri)) {
				metaManager.addRepository(uri);
			}
			if (!artifactManager.contains(uri)) {
				artifactManager.addRepository(uri);
			}
		}
	}

	private static List<URI> readStudioRepos() {
		List<URI> repos = new ArrayList<URI>();
		// A missing key, or a missing file, gives an empty list.
		String sites = readServerProperties().getProperty(UPDATE_SITES_KEY);
		if (sites == null) {
			return repos;
		}
		for (String site : sites.split(",")) { //$NON-NLS-1$
			site = site.trim();
			if (site.isEmpty()) {
				continue;
			}
			try {
				repos.add(new URI(site));
			} catch (URISyntaxException e) {
				P2InstallerUtils.reporter.logError("Bad update site " + site + " in " + SERVER_PROPERTIES_FILE, e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return repos;
	}

	private static Properties readServerProperties() {
		Properties props = new Properties();
		File file = null;
		String override = System.getProperty(SERVER_PROPERTIES_LOCATION_PROPERTY);
		// A non-empty system property takes precedence over the configuration folder.
		if (override != null && !override.isEmpty()) {
			file = new File(override);
		} else if (Platform.getConfigurationLocation() != null) {
			file = new File(Platform.getConfigurationLocation().getURL().getPath(), SERVER_PROPERTIES_FILE);
		}
		// With no location or no such file, a warning is logged and empty properties are returned.
		if (file == null || !file.isFile()) {
			P2InstallerUtils.reporter.logWarning("No " + SERVER_PROPERTIES_FILE + " found; the installer has no update sites"); //$NON-NLS-1$ //$NON-NLS-2$
			return props;
		}
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (IOException e) {
			// A read error is logged, not thrown.
			P2InstallerUtils.reporter.logError("Could not read " + file, e); //$NON-NLS-1$
		}
		return props;
	}

	private static boolean hasLocalSite(List<URI> repos) {
		for (URI uri : repos) {
			String scheme = uri.getScheme();
			// Local means a file URI or a jar URI wrapping a file URI: file:/x/site and
			// jar:file:/x/site.zip!/ count, while an https site does not.
			if ("file".equals(scheme) || ("jar".equals(scheme) && uri.getSchemeSpecificPart().startsWith("file:"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return true;
			}
		}
		return false;
	}
}
