/*
 * Detects optional feature packages by asking p2 for features that provide capabilities in each
 * known category's ".addon" namespace. It makes one descriptor per pair of feature IU and matching
 * capability, marks it relevant to the effective profile, and keeps copies in a static cache. The
 * cache is reused while the namespace set and the sorted list of studio repositories stay the
 * same, and clearCacheForUpdates drops it so the next scan queries p2 again.
 */
package com.pelnelio.studio.internal.installer.core;

import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.manager.IDetector;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.installer.core.SLSP2MetadataConstants;
import com.pelnelio.ide.internal.api.installer.core.SLSP2UpdateSites;
import com.pelnelio.ide.internal.api.installer.core.ScannedInstallableUnits;
import com.pelnelio.studio.internal.api.installer.core.IFeaturePackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IProvidedCapability;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.osgi.framework.Version;

public class FeaturePackageDetector implements IDetector<IPackageDescriptor> {

	/**
	 * These three static fields form one cache entry shared by all detector instances; canUseCache
	 * needs lastFeatures to be set before it compares the other two.
	 */
	private static Collection<IFeaturePackageDescriptor> lastFeatures;
	private static URI[] lastRepoURIs;
	private static String[] lastNamespaces;
	
	@Override
	public IPackageDescriptor[] detectDescriptors(Map<String, Object> parameters, IProgressMonitor monitor)
		throws CoreException {
		List<IFeaturePackageDescriptor> descs = new ArrayList<IFeaturePackageDescriptor>();
		// Without a non-null "quickScanSystem" parameter nothing is scanned and an empty array is
		// returned.
		if (parameters.get("quickScanSystem") != null) {//$NON-NLS-1$
			Set<String> desiredNamespaces = new HashSet<String>();
			for (String category : SLSP2MetadataConstants.allCategories) {
				// For example, a category "tools" gives the namespace "tools.addon".
				desiredNamespaces.add(category + ".addon");//$NON-NLS-1$
			}
			
			if (canUseCache(desiredNamespaces)) {
				for (IFeaturePackageDescriptor feature : lastFeatures) {
					//hand out copies so callers cannot modify the cached instances
					descs.add((IFeaturePackageDescriptor)feature.copy());
				}
					
				return descs.toArray(new IFeaturePackageDescriptor[descs.size()]);
			}
			
			IProvisioningAgent agent = P2InstallerUtils.getProvisioningAgent();
			String profileId = P2InstallerUtils.getEffectiveProfile();

			IMetadataRepositoryManager metadataRepoManager = (IMetadataRepositoryManager) agent
					.getService(IMetadataRepositoryManager.SERVICE_NAME);
			
			// The studio repositories are loaded before the query so their metadata is available
			// to the repository manager.
			SLSP2UpdateSites.ensureStudioReposLoaded(monitor);
			ScannedInstallableUnits scanned = P2InstallerUtils.findFeaturesForCapabilities(
					desiredNamespaces.toArray(new String[desiredNamespaces.size()]), 
					metadataRepoManager, null, monitor);

			// On cancel the list is still empty here, so an empty array is returned and the cache
			// is left as it was.
			if (monitor.isCanceled())
				return descs.toArray(new IPackageDescriptor[descs.size()]);
			
			// An IU with two matching capabilities gives two descriptors, one per capability
			// namespace.
			for (Map.Entry<IInstallableUnit, Collection<IProvidedCapability>> ent : scanned.getIUToCapability().entrySet()) {
				for (IProvidedCapability cap : ent.getValue()) {
					IFeaturePackageDescriptor fpkg = createFeaturePackage(
							ent.getKey(), cap, scanned.getFeatureToCompatibility().get(ent.getKey()));
					fpkg.addRelevantProfile(profileId);
					descs.add(fpkg);
				}
			}
			// Copies go into the cache so that later changes to the returned descriptors do not
			// reach the cached ones.
			List<IFeaturePackageDescriptor> cached = new ArrayList<IFeaturePackageDescriptor>();
			for (IFeaturePackageDescriptor feature : descs) {
				cached.add((IFeaturePackageDescriptor)feature.copy());
			}
			saveCache(desiredNamespaces, cached);
		}
		
		return descs.toArray(new IPackageDescriptor[descs.size()]);
	}
	
	public synchronized void clearCacheForUpdates() {
		lastFeatures = null;
		lastNamespaces = null;
		lastRepoURIs = null;
	}

	private synchronized boolean canUseCache(Set<String> desiredNamespaces) {
		if (lastFeatures == null)
			return false;
		
		String[] namespaces = desiredNamespaces.toArray(new String[desiredNamespaces.size()]);
		Collection<URI> uriset = SLSP2UpdateSites.getStudioRepos();
		URI[] uris = uriset.toArray(new URI[uriset.size()]);
		// The URIs are sorted before comparing, so the same repositories listed in a different
		// order still match the cache.
		Arrays.sort(uris);
		
		// The namespace arrays come from the set's iteration order and are compared element by
		// element in that order.
		if (!Arrays.equals(lastNamespaces, namespaces))
			return false;
		if (!Arrays.equals(lastRepoURIs, uris))
			return false;
		
		return true; 
	}

	private synchronized void saveCache(Set<String> desiredNamespaces, Collection<IFeaturePackageDescriptor> features) {
		lastFeatures = features;
		String[] namespaces = desiredNamespaces.toArray(new String[desiredNamespaces.size()]);
		lastNamespaces = namespaces;
		Collection<URI> uriset = SLSP2UpdateSites.getStudioRepos();
		URI[] uris = uriset.toArray(new URI[uriset.size()]);
		Arrays.sort(uris);
		lastRepoURIs = uris;
	}

	protected IFeaturePackageDescriptor createFeaturePackage(
			IInstallableUnit iu, IProvidedCapability capability, String partCompatibility) {
		Version version = null;
		org.eclipse.equinox.p2.metadata.Version p2Version = capability.getVersion();
		// The version stays null unless p2 reports one that OSGi can parse.
		if (p2Version != null && p2Version.isOSGiCompatible()) {
			version = new Version(p2Version.toString());
		}
		// For example, IU "org.foo" with version 1.2.0 gives "org.foo.1.2.0"; with a null version
		// the suffix is the text "null".
		String id = iu.getId() + '.' + version;
		IFeaturePackageDescriptor fpkg = new FeaturePackageDescriptor(null, id, iu.getId(),
				iu.getProperty(IInstallableUnit.PROP_NAME, null), version,
				capability.getNamespace());
		
		((IWriteableDescriptor)fpkg).setProperty("partCompatibility", partCompatibility);//$NON-NLS-1$
		return fpkg;
	}
}
