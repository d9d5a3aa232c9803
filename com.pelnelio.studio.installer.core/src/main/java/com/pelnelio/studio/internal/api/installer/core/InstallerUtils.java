package com.pelnelio.studio.internal.api.installer.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.BundleUtils;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.installer.core.SLSP2UpdateSites;
import com.pelnelio.ide.internal.api.installer.core.ScannedInstallableUnits;
import com.pelnelio.studio.internal.installer.core.Activator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Static helpers for the installer: server.properties lookup, p2 metadata scans and descriptor
 * diffs.
 */
public final class InstallerUtils {
	private static final String SERVER_PROPERTIES_FILE = "server.properties"; //$NON-NLS-1$
	private static final String SERVER_PROPERTIES_LOCATION_PROPERTY = "server.properties.location"; //$NON-NLS-1$

	private InstallerUtils() {
	}

	public static final String PACKAGE_FULL_ID = "package.full";

	private static Properties serverProperties;

	/**
	 * Retrieves the contents of the {@code server.properties}.<br/>
	 * Uses the file named by the {@code server.properties.location} system property if it exists,
	 * otherwise looks in the <em>configuration</em> folder (except when running in PDE mode).
	 * If there is no {@code server.properties} found this way, this method looks it up from
	 * within the bundle.<br/>
	 * The first time this is called, the data is cached (except when running in PDE mode, which
	 * forces a reload each time).
	 * 
	 * @return the contents of the {@code server.properties}.
	 */
	public static synchronized Properties getServerProperties() {
		// Under a PDE launch the cache is skipped and the file is read again on every call.
		if (!DevModeUtils.isPlatformPDELaunch() && serverProperties != null) {
			return serverProperties;
		}
		// The new instance replaces the cache before loading. If no file can be read, this empty
		// instance is what later calls get back.
		serverProperties = new Properties();
		File file = null;

		// prioritize the property which could be supplied as an argument to the CLI
		String override = System.getProperty(SERVER_PROPERTIES_LOCATION_PROPERTY);
		if (!TextUtils.isEmpty(override)) {
			file = new File(override);
			// A missing override file is only logged. Lookup then falls through to the
			// configuration folder.
			if (!file.exists()) {
				Activator.reporter.logError("failed to find override file " + override + " from property "
						+ SERVER_PROPERTIES_LOCATION_PROPERTY);
				file = null;
			}
		}

		// in dev mode, the configuration folder is skipped
		if (file == null && !DevModeUtils.isPlatformPDELaunch()) {
			// the server.properties inside the configuration folder
			final Location installLocation = Platform.getConfigurationLocation();
			final URL url = installLocation.getURL();
			// Only the path part of the configuration location URL is used to find the file.
			IPath path = new Path(url.getPath());
			path = path.append(SERVER_PROPERTIES_FILE);
			file = path.toFile();
		}

		// Also covers a configuration folder that has no server.properties.
		if (file == null || !file.exists()) {
			// fall back to the properties file found using the bundle
			IPath pluginRelPath = new Path("data").append(SERVER_PROPERTIES_FILE);
			try {
				IPath path = BundleUtils.getBundleContentPath(Activator.getContext().getBundle(), pluginRelPath, null);
				file = path.toFile();
			} catch (IOException e) {
				Activator.reporter.logError("failed to find " + pluginRelPath, e);
				// Returns the still-empty properties, which stay cached outside PDE launches.
				return serverProperties;
			}
		}

		try {
			InputStream is = new FileInputStream(file);
			serverProperties.load(is);
			is.close();
		} catch (IOException e) {
			Activator.reporter.logError("could not open " + file, e);
		}
		return serverProperties;
	}

	public static String getFromServerProperties(String key) {
		// Returns null when the key is absent.
		return (String) getServerProperties().get(key);
	}

	public static ScannedInstallableUnits scanFeaturesProvidingMetadata(String[] namespaces, IProgressMonitor monitor)
			throws CoreException {

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		// The monitor shows activity without a total.
		monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$

		IProvisioningAgent agent = P2InstallerUtils.getProvisioningAgent();

		// this monitor keeps track of the progress: this call might take some time
		SLSP2UpdateSites.ensureStudioReposLoaded(new SubProgressMonitor(monitor, 1));
		monitor.worked(1);

		// Cancellation surfaces as a CoreException carrying CANCEL_STATUS, and monitor.done() is
		// not called on that path.
		if (monitor.isCanceled()) {
			throw new CoreException(Status.CANCEL_STATUS);
		}

		IMetadataRepositoryManager metadataRepoManager = (IMetadataRepositoryManager) agent
				.getService(IMetadataRepositoryManager.SERVICE_NAME);
		ScannedInstallableUnits scanned = P2InstallerUtils.findFeaturesForCapabilities(
				namespaces, metadataRepoManager, null, new SubProgressMonitor(monitor, 10));

		if (monitor.isCanceled()) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		monitor.done();
		return scanned;
	}

	public static IInstallableUnit[] getFeaturesProvidingMetadata(String[] namespaces, IProgressMonitor monitor)
			throws CoreException {
		return scanFeaturesProvidingMetadata(namespaces, monitor).getInstallableUnits();
	}

	/**
	 * Computes set differences by equals/hashCode, and a null array counts as empty. For example,
	 * previous {A, B} and current {B, C} give removed {A} and added {C}. klass is needed to build
	 * arrays of the right runtime type. Element order within each array is not defined.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T extends IDescriptor> Pair<T[], T[]> getDescriptorDiffs(Class<T> klass, T[] previous, T[] current) {
		Set<T> removed = new HashSet<T>();
		if (previous != null) {
			removed.addAll(Arrays.asList(previous));
		}
		if (current != null) {
			removed.removeAll(Arrays.asList(current));
		}
		Set<T> added = new HashSet<T>();
		if (current != null) {
			added.addAll(Arrays.asList(current));
		}
		if (previous != null) {
			added.removeAll(Arrays.asList(previous));
		}
		return new Pair(
				removed.toArray((Object[]) Array.newInstance(klass, removed.size())),
				added.toArray((Object[]) Array.newInstance(klass, added.size())));
	}

	/**
	 * Ensures all the registries know that we need to refresh our internal data structures.
	 */
	public static void refreshNextStartup() {
		// CURRENT and STAGING are both flagged, so whichever set is used after restart rebuilds
		// its data.
		InstallRegistryInfo.CURRENT.getPartManager().refreshNextStartup();
		InstallRegistryInfo.CURRENT.getKitManager().refreshNextStartup();
		InstallRegistryInfo.CURRENT.getPackageRegistry().refreshNextStartup();

		InstallRegistryInfo.STAGING.getPartManager().refreshNextStartup();
		InstallRegistryInfo.STAGING.getKitManager().refreshNextStartup();
		InstallRegistryInfo.STAGING.getPackageRegistry().refreshNextStartup();
	}

}
