/*
 * Keeps a registry of package descriptors read from ".packages" catalog files, and of feature
 * descriptors built from p2 installable units, alongside a separate map of category descriptors.
 * At construction it registers itself as a detector and, unless in test mode, registers each
 * catalog file it finds as a database. doLoadDatabase turns each catalog package into a
 * PackageDescriptor or ProductDescriptor and drops catalog categories into the temporary
 * newCategories map. fetchDescriptorsFromDatabases and the three-argument detectDescriptors open
 * that map, let the base class load, then merge it into categoryDescs. Category lookups call
 * ensureSync first, so a pending synchronization fills categoryDescs before it is read.
 */
package com.pelnelio.studio.internal.installer.core;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.Policy;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.core.manager.BaseDatabaseBackedRegistry;
import com.pelnelio.ide.internal.api.core.manager.BaseDescriptorCompatibilityAdapter;
import com.pelnelio.ide.internal.api.core.manager.IDatabaseBackedRegistryConfig;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorCompatibilityAdapter;
import com.pelnelio.ide.internal.api.core.manager.IDetector;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.installer.core.SLSP2MetadataConstants;
import com.pelnelio.studio.internal.api.installer.core.EPageType;
import com.pelnelio.studio.internal.api.installer.core.ICategoryDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IFeaturePackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationState;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;
import com.pelnelio.studio.internal.api.installer.core.IProductDescriptor;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;
import com.pelnelio.studio.internal.api.installer.core.PackageDescriptor;
import com.pelnelio.studio.internal.installer.model.MCatalog;
import com.pelnelio.studio.internal.installer.model.MCategory;
import com.pelnelio.studio.internal.installer.model.MPackage;
import com.pelnelio.studio.internal.installer.model.MProduct;
import com.pelnelio.studio.internal.installer.model.PackageModelFactory;
import com.pelnelio.studio.internal.installer.model.util.PackageModelResourceFactoryImpl;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

public class PackageRegistry extends BaseDatabaseBackedRegistry<IPackageDescriptor> 
        implements IPackageRegistry, IDetector<IPackageDescriptor> {
    
    /**
     * The label is used by toString, and resetRegistry checks it: only a registry labelled Staging
     * skips re-registering the system catalog files after a reset.
     */
    private final static String LABEL_STAGING = "Staging";
    private final static String LABEL_CURRENT = "Current";
    private final static String LABEL_TESTING = "Testing";
    
    /**
     * Base preference scope; the staging config replaces it with this scope plus "/staging", so
     * staging and current registries persist separately.
     */
    protected final static String PREF_SCOPE = "packages/";
    
    /**
     * Normal registry: not in test mode, not staging, so the constructor registers the system
     * catalog files.
     */
    public static IPackageRegistry create() {
        return new PackageRegistry(LABEL_CURRENT, createConfig(false, false));
    }

    public static IPackageRegistry createStaging() {
        return new PackageRegistry(LABEL_STAGING, createConfig(false, true));
    }

    /**
     * Test mode makes ensureSystemDatabases return at once, so this registry starts with no
     * catalog databases.
     */
    public static IPackageRegistry createForTesting() {
        return new PackageRegistry(LABEL_TESTING, createConfig(true, false));
    }
    
    /**
     * Both persist flags are set for every variant; the staging branch sets them again and
     * replaces the preference scope.
     */
    private static IDatabaseBackedRegistryConfig<IPackageDescriptor> createConfig(boolean isTestMode, boolean staging) {
        RegistryConfigFactory<IPackageDescriptor> factory = RegistryConfigFactory
                .forDescriptor(IPackageDescriptor.class, PackageDescriptor.class)
                .isTestMode(isTestMode)
                .forBundle(Activator.ID)
                .persistDetectedDescriptors(true)
                .persistTransientDescriptors(true)
                .withPreferenceScope(PREF_SCOPE);
        
        if (staging) {
            factory.withPreferenceScope(PREF_SCOPE+"/staging")
                   .persistDetectedDescriptors(true)
                   .persistTransientDescriptors(true);
        }
        
        return factory.createDatabaseBackedRegistryConfig();
    }

    /**
     * Insertion-ordered, so getAllCategoryDescriptors returns categories in the order they were
     * merged or registered.
     */
    private Map<String, ICategoryDescriptor> categoryDescs = new LinkedHashMap<String, ICategoryDescriptor>();
    /**
     * Non-null only while fetchDescriptorsFromDatabases or the three-argument detectDescriptors is
     * running; doLoadDatabase writes into it, so it must be set before doLoadDatabase is called.
     */
    private Map<String, ICategoryDescriptor> newCategories;
    /**
     * Per-profile cache filled by getInterestedCategories; none of the reset methods in this class
     * clear it, so a profile's first answer is the one returned afterwards.
     */
    private Map<String, String[]> profileToInterestedCategories = new HashMap<String, String[]>();
    
    private String label;
    
    /**
     * Created and registered lazily on the first ensureFeaturePackages call.
     */
    private FeaturePackageDetector featureDetector;
    /**
     * Starts true and is set again by resetSync and resetSyncForUpdates; ensureFeaturePackages
     * clears it and synchronizes only when it is true.
     */
    private boolean featuresDirty = true;

    
    /**
     * Registering itself lets the base class call the two-argument detectDescriptors, which loads
     * a catalog passed under "fullScanLocation".
     */
    protected PackageRegistry(String label, IDatabaseBackedRegistryConfig<IPackageDescriptor> config) {
        super(config);

        this.label = label;
        
        registerDetector(this);
        ensureSystemDatabases();
    }
    
    /**
     * Catalog databases are registered with a null second argument; in test mode none are
     * registered.
     */
    private void ensureSystemDatabases() {
        if (config.isTestMode()) {
            return;
        }
        
        for (URI db : getPackageDatabases()) {
            registerDatabase(db, null);
        }
    }

    /**
     * In a PDE launch it first adds catalogs from the launcher data-feature project's
     * data/packages folder and, under the install test mode condition, from every metadata-feature
     * project; then it always adds the platform's configuration/packages folder. Each stage
     * catches its own IOException and logs it, so a failure in the first stage does not stop the
     * second.
     */
    protected URI[] getPackageDatabases() {
        List<URI> uris = new ArrayList<URI>();
        try {
            if (DevModeUtils.isPlatformPDELaunch()) {
                Map<String, IPath> projectMap = DevModeUtils.getProjectMap();

                IPath packagePath = (projectMap.get("com.pelnelio.studio.launcher.product.data-feature").append("data/packages"));
                addPackages(uris, packagePath);
                
                // also pick up the packages of the metadata feature projects.
                 if (P2InstallerUtils.installTestMode != P2InstallerUtils.InstallTestMode.NEW ||
                     P2InstallerUtils.installReleaseCompatibility.compareTo(P2InstallerUtils.InstallReleaseCompatibility.V2_UPDATE_1) >= 0) {

                    for (Map.Entry<String, IPath> ent : projectMap.entrySet()) {
                        String pdeId = ent.getKey();
                        // Full-string match on the project id: "a.b.metadata-feature" and
                        // "a_metadata" match, "a.metadata" does not.
                        if (pdeId.matches(".*(\\.metadata-feature|_metadata|_metadata-feature)")) {
                            packagePath = ent.getValue().append("data/packages");
                            addPackages(uris, packagePath);
                        }
                    }
                }
            }
        } catch (IOException e) {
            Activator.reporter.logError("Could not locate packages directory", e);
        }
        
        try {
            // platform:/base is the Eclipse installation location, so this reads catalogs shipped
            // in the installed configuration.
            IPath packagePath = URIUtils.resolveURIToPath(URI.create("platform:/base/configuration/packages/"));
            addPackages(uris, packagePath);
        } catch (IOException e) {
            Activator.reporter.logError("Could not locate packages directory", e);
        }

        return uris.toArray(new URI[uris.size()]);
    }

    /**
     * Adds only files ending in ".packages"; listFiles returns null when the path is missing or is
     * not a directory, and then nothing is added.
     */
    protected void addPackages(List<URI> uris, IPath packagePath) {
        File[] packageFiles = packagePath.toFile().listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".packages");
            }
        });
        
        if (packageFiles != null) {
            for (File pkg : packageFiles) {
                uris.add(pkg.toURI());
            }
        }
    }

    /**
     * After the base reset clears databases, non-staging registries re-register the system
     * catalogs (still none in test mode); staging registries start empty.
     */
    @Override
    public synchronized void resetRegistry() {
        super.resetRegistry();
        
        if (!LABEL_STAGING.equals(label)) {
            ensureSystemDatabases();
        }
    }
    
    /**
     * Marking features dirty makes the next ensureFeaturePackages call synchronize again.
     */
    @Override
    public synchronized void resetSync() {
        super.resetSync();
        featuresDirty = true;
    }
    
    /**
     * The feature detector's cache is cleared before the base reset, so the next synchronization
     * rebuilds feature descriptors; if no detector exists yet there is nothing to clear.
     */
    public synchronized void resetSyncForUpdates() {
        if (featureDetector != null) {
            featureDetector.clearCacheForUpdates();
        }
        
        super.resetSync();
        featuresDirty = true;
    }
    
    @Override
    public String toString() {
    	return new StringBuilder().append("[").append(label)
    			.append("]\n").append(super.toString()).toString();
    }
    
    /**
     * Categories are merged only after the base load returns normally; if it throws, categoryDescs
     * keeps its previous contents.
     */
    @Override
    protected synchronized void fetchDescriptorsFromDatabases() throws Exception {
        newCategories = new LinkedHashMap<String, ICategoryDescriptor>();
        
        super.fetchDescriptorsFromDatabases();
        
        // only now, having successfully read the descriptors.
        if (newCategories != null) {
            categoryDescs.putAll(newCategories);
        }
        newCategories = null;
    }
    
    @Override
    public synchronized IPackageDescriptor[] detectDescriptors(boolean ignoreExisting, Map<String, Object> parameters, IProgressMonitor monitor) {
        newCategories = new LinkedHashMap<String, ICategoryDescriptor>();
        
        try {
            return super.detectDescriptors(ignoreExisting, parameters, monitor);
        } finally {
            if (newCategories != null) {
                categoryDescs.putAll(newCategories);                
            }
            newCategories = null;
        }
    }
    
    @SuppressWarnings("restriction")
    protected List<IPackageDescriptor> doLoadDatabase(URI uri) throws Exception {
        List<IPackageDescriptor> newDescs = new ArrayList<IPackageDescriptor>();
        
        // create the resource without putting it into a resource set.
        Resource resource = new PackageModelResourceFactoryImpl().createResource(null);

        InputStream is = uri.toURL().openStream();
        try {
            resource.load(is, null);
        } finally {
            // Closes the stream whether or not the load succeeds.
            Policy.close(is);
        }
        
        MCatalog catalog = (MCatalog) resource.getContents().get(0);

        // now do the packages
        for (MPackage pkg : catalog.getPackages()) {
            PackageDescriptor desc = null;
            if (pkg instanceof MProduct) {
                MProduct product = (MProduct) pkg;
                desc = new ProductDescriptor(this, uri, product);
            } else {
                desc = new PackageDescriptor(uri, pkg);
            }
            newDescs.add(desc);
            desc.setProperty("builtin", true);
        }

        // and categories
        for (MCategory cat : catalog.getCategories()) {
            CategoryDescriptor desc = new CategoryDescriptor(uri, cat);
            newCategories.put(desc.getId(), desc);
            desc.setProperty("builtin", true);
        }
        
        return newDescs;
    }
    
    /**
     * Returns a new array, so callers cannot change the map through it.
     */
    public ICategoryDescriptor[] getAllCategoryDescriptors() {
        ensureSync();
        return categoryDescs.values().toArray(new ICategoryDescriptor[categoryDescs.size()]);
    }
    
    /**
     * Replaces any category with the same id; a warning is logged only when the replaced one is
     * not equal to the new one.
     */
    public void registerCategoryDescriptor(ICategoryDescriptor category) {
        ensureSync();
        
        ICategoryDescriptor orig = categoryDescs.put(category.getId(), category);
        if (orig != null && !orig.equals(category)) {
            Activator.reporter.logWarning("redefining category: "+orig+" with "+category);
        }
    }


    public ICategoryDescriptor findCategoryDescriptor(String categoryId) {
        ensureSync();
        return categoryDescs.get(categoryId);
    }
    
    public IPackageInstallationState createPackageInstallationState(IProgressMonitor monitor) throws CoreException {
        return createPackageInstallationState(P2InstallerUtils.getProvisioningAgent(), monitor);
    }

    /**
     * The installation state is tied to STAGING info only when this instance is the staging
     * registry held there, otherwise to CURRENT; its states are fetched before it is returned.
     */
    public IPackageInstallationState createPackageInstallationState(final IProvisioningAgent agent, final IProgressMonitor monitor) {
        ensureSync();
        
        PackageInstallationState state = new PackageInstallationState(agent, 
                (this == InstallRegistryInfo.STAGING.getPackageRegistry() ? 
                        InstallRegistryInfo.STAGING : InstallRegistryInfo.CURRENT));

        // fetch first states.
        state.fetchStates(monitor);
                
        return state;
    }
    
    /**
     * Picks STAGING or CURRENT the same way as createPackageInstallationState.
     */
    public IPackageInstallationWork createPackageInstallationWork(IPackageInstallationState installState) {
        return new PackageInstallationWork(installState, (this == InstallRegistryInfo.STAGING.getPackageRegistry() ? 
                        InstallRegistryInfo.STAGING : InstallRegistryInfo.CURRENT));
    }

    @Override
    public IPackageDescriptor[] detectDescriptors(Map<String, Object> parameters, IProgressMonitor monitor) throws CoreException {
        List<IPackageDescriptor> descs = new ArrayList<IPackageDescriptor>();
        
		if (parameters.get("fullScanLocation") instanceof URI) {
			URI pkgURI = (URI)parameters.get("fullScanLocation");
            try {
                descs.addAll(doLoadDatabase(pkgURI));
            } catch (Exception e) {
                Activator.reporter.logError("failed to read manual database "+pkgURI, e);
            }
        }
        
        return descs.toArray(new IPackageDescriptor[descs.size()]);
    }
    
    @SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(Class klass) {
        if (IDescriptorCompatibilityAdapter.class.equals(klass)) {
            return new BaseDescriptorCompatibilityAdapter(IPackageDescriptor.class);
        }
        
        return super.getAdapter(klass);
    }
    
    /**
     * On the first request for a profile id, collects the union of categories that products with
     * that profile id map to it. Example: two products with profile "p" mapping to {a,b} and {b,c}
     * give {a,b,c}, in HashSet order. If none are found and the id is the effective p2 profile,
     * the product's p2 categories are used. The result is cached and a copy is returned.
     */
    public String[] getInterestedCategories(String profileId) {
        String[] interestedCategories = profileToInterestedCategories.get(profileId);
        if (interestedCategories == null) {
            Set<String> cats = new HashSet<String>();
            for (IPackageDescriptor pkg : getAllDescriptors()) {
                if (pkg instanceof IProductDescriptor) {
                    IProductDescriptor product = (IProductDescriptor) pkg;
                    if (product.getProductProfileId().equals(profileId)) {
                        Collection<String> profileCats = product.getProfileToCategoriesMap().get(profileId);
                        if (profileCats != null) {
                            cats.addAll(profileCats);
                        }
                    }
                }
            }
            
            // if nothing found, then try to get from the product p2 categories.
            if (cats.isEmpty() && profileId.equals(P2InstallerUtils.getEffectiveProfile())) {
                cats.addAll(Arrays.asList(P2InstallerUtils.getProductP2Categories(null)));
            }
            
            interestedCategories = cats.toArray(new String[cats.size()]);
            profileToInterestedCategories.put(profileId, interestedCategories);
        }
        
        return Arrays.copyOf(interestedCategories, interestedCategories.length);
    }
    
    /**
     * On the first call it creates and registers the feature detector and creates any namespace
     * category not yet known, labelled from SLSP2MetadataConstants.namespaceToLabelMap. The dirty
     * flag is cleared before ensureSync runs, so a synchronization that throws is not retried by
     * the next call.
     */
    public synchronized void ensureFeaturePackages(IProgressMonitor monitor) {
        if (featureDetector == null) {
            featureDetector = new FeaturePackageDetector();
            registerDetector(featureDetector);
            
            // make sure the needed categories exist
            for (Map.Entry<String, String> ent : SLSP2MetadataConstants.namespaceToLabelMap.entrySet()) {
                ICategoryDescriptor cat = findCategoryDescriptor(ent.getKey());
                if (cat == null) {
                    cat = createCategory(ent.getKey(), ent.getValue());
                    registerCategoryDescriptor(cat);
                }
            }
        }

        if (featuresDirty) {
            featuresDirty = false;
            
            if (monitor == null) {
                monitor = new NullProgressMonitor();
            }
            
            // this will perform synchronously.
            monitor.beginTask("", IProgressMonitor.UNKNOWN);
            ensureSync();
            monitor.done();
        }
    }
    
    /**
     * Feature categories get page type OTHER and FeaturePackageDescriptor.optionalURI as their
     * source.
     */
    private ICategoryDescriptor createCategory(String namespace, String label) {
        MCategory mcat = PackageModelFactory.eINSTANCE.createMCategory();
        mcat.setId(namespace);
        mcat.setLabel(label);
        mcat.setPageType(EPageType.OTHER);
        return new CategoryDescriptor(FeaturePackageDescriptor.optionalURI, mcat);
	}

	/**
	 * Keeps only feature descriptors, in the order getAllDescriptors returns them.
	 */
	public IFeaturePackageDescriptor[] getAllFeatureDescriptors() {
        List<IFeaturePackageDescriptor> filtered = new ArrayList<IFeaturePackageDescriptor>();
        for (IPackageDescriptor pkg : getAllDescriptors()) {
            if (pkg instanceof IFeaturePackageDescriptor) {
                filtered.add((IFeaturePackageDescriptor)pkg);
            }
        }
        return filtered.toArray(new IFeaturePackageDescriptor[filtered.size()]);
    }
    
    /**
     * Returns null when no repository known to the metadata manager holds a matching unit.
     * Otherwise it keeps the highest version; the comparison is strict, so of two equal versions
     * the one seen first wins. For example, versions 1.0.0, 2.1.0 and 1.5.0 select 2.1.0. The new
     * feature is made relevant to the effective profile and registered.
     */
    public IFeaturePackageDescriptor registerFeatureFromIU(IProvisioningAgent agent, String iu) {
        IMetadataRepositoryManager metaManager = (IMetadataRepositoryManager) 
                agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
        
        IQuery<IInstallableUnit> query = P2InstallerUtils.createIUQueryForString(iu);
        IQueryResult<IInstallableUnit> result = metaManager.query(query, new NullProgressMonitor());
        Set<IInstallableUnit> ius = result.toSet();
        if (ius.isEmpty()) {
            return null;
        }
        
        // select the highest version.
        IInstallableUnit toUse = null;
        Version maxVersion = null;
        for (IInstallableUnit anIu : ius) {
            Version iuDepVersion = anIu.getVersion();
            if (maxVersion == null) {
                maxVersion = iuDepVersion;
                toUse = anIu;
            } else if (maxVersion.compareTo(iuDepVersion) < 0) {
                maxVersion = iuDepVersion;
                toUse = anIu;
            }
        }
        
        IFeaturePackageDescriptor feature = new FeaturePackageDescriptor(this, toUse, iu);
        feature.addRelevantProfile(P2InstallerUtils.getEffectiveProfile());
        registerDescriptor(feature);
        return feature;
    }
    
    /**
     * Descriptor ids use ':' where unit ids use '/', so "x/1.0" is looked up as "x:1.0". A found
     * descriptor is cast to a feature; if there is none, the original '/' form is passed on for
     * registration.
     */
    public IFeaturePackageDescriptor ensureFeatureFromIU(IProvisioningAgent agent, String iuId) {
        String descId = iuId.replace('/', ':');
        IPackageDescriptor desc = findCompatibleDescriptor(descId);
        if (desc != null) {
            return (IFeaturePackageDescriptor) desc;
        }
        
        return registerFeatureFromIU(agent, iuId);
    }
    
}
