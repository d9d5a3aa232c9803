/*
 * Wraps an MPackage model as a registry descriptor for an installable package. It resolves the ids
 * of the packages it includes through the owning IPackageRegistry, and turns its installable-unit
 * groups into one component per profile id. The direct and transitive included-package lists and
 * the profile-to-categories map are each built on first request and then served from fields, so
 * the registry and model should be complete before those calls. Products are detected with
 * instanceof checks: they supply a fallback profile, add themselves to the product list, and key
 * the category map by their profile ids.
 */
package com.pelnelio.studio.internal.api.installer.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.XmlHtmlUtils;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.studio.internal.installer.core.Activator;
import com.pelnelio.studio.internal.installer.core.DecoratedDescriptor;
import com.pelnelio.studio.internal.installer.core.PackageComponent;
import com.pelnelio.studio.internal.installer.model.MInstallableUnits;
import com.pelnelio.studio.internal.installer.model.MPackage;
import com.pelnelio.studio.internal.installer.model.PackageModelFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.EList;

public class PackageDescriptor extends DecoratedDescriptor implements IPackageDescriptor {
    
    /**
     * Transitive included packages in first-discovery order, filled on the first recursive call to
     * getIncludedPackages and reused on every later call.
     */
    private IPackageDescriptor[] includedRecursive;
    
    /**
     * Direct included packages that resolved in the registry, filled on the first non-recursive
     * call and reused afterwards.
     */
    private IPackageDescriptor[] included;
    
    /**
     * Profile id to interested category ids, filled on the first getProfileToCategoriesMap call.
     */
    private Map<String,Collection<String>> categories;

    /**
     * Creates a descriptor with no URI around a new, empty MPackage from the model factory.
     */
    public PackageDescriptor() {
        super(null, PackageModelFactory.eINSTANCE.createMPackage());
    }
    
    public PackageDescriptor(URI uri, MPackage desc) {
        super(uri, desc);
    }

    @Override
    public IPackageRegistry getRegistry() {
        return (IPackageRegistry) super.getRegistry();
    }
    
    @Override
    public void setRegistry(IRegistry<? extends IDescriptor> registry) {
        super.setRegistry(registry);
    }
    
    /**
     * Orders descriptors by label text only, so two packages with equal labels compare as 0.
     */
    public int compareTo(IDescriptor o) {
        return getLabel().compareTo(o.getLabel()); 
    }

    @Override
    protected String getDefaultPropertyScope() {
        return PackageProperties.PROPERTY_SCOPE;
    }

    @Override
    public IPackageDescriptor[] getIncludedPackages(boolean recursive) {
        // Example: A includes B and C, and B includes C and D; the recursive call yields [B, C, D]
        // and the direct call [B, C]. Ids the registry cannot resolve are dropped from both.
        if (recursive) {
            if (includedRecursive == null) {
                Set<IPackageDescriptor> all = new LinkedHashSet<IPackageDescriptor>();
                gatherIncludedPackages(this, all, true);
                includedRecursive = all.toArray(new IPackageDescriptor[all.size()]);
            }
            return includedRecursive;
        }
        else {
            if (included == null) {
                Set<IPackageDescriptor> all = new LinkedHashSet<IPackageDescriptor>();
                gatherIncludedPackages(this, all, false);
                included = all.toArray(new IPackageDescriptor[all.size()]);
            }
            return included;
        }
    }
    
    /**
     * Depth-first walk that appends each resolved included package to all once, in the order met;
     * the contains check stops cycles and repeats, and only PackageDescriptor instances are
     * descended into. Every lookup goes through this descriptor's registry, not the registry of
     * the package being walked.
     */
    private void gatherIncludedPackages(PackageDescriptor packageDescriptor, 
                                        Set<IPackageDescriptor> all,
                                        boolean recursive) {
        for (String packageId : packageDescriptor.getModel().getIncludedPackages()) {
                IPackageDescriptor includedPackage = getRegistry().findDescriptor(packageId);
                if (includedPackage == null) {
                    //TODO: what about ids that are referenced but not defined? 
                    continue;
                }
                if (all.contains(includedPackage)) {
                    continue;
                }
                all.add(includedPackage);
                if (recursive && includedPackage instanceof PackageDescriptor) {
                    gatherIncludedPackages((PackageDescriptor)includedPackage, all, recursive);
                }
            }
    }

    @Override
    public synchronized IPackageComponent[] getPackageComponents(boolean addIncludedPackages) {
        EList<MInstallableUnits> mius = getModel().getIus();
        List<IPackageComponent> cmps = new ArrayList<IPackageComponent>(mius.size());
        for (MInstallableUnits ius : mius) {
            String ids[] = new String[ius.getIu().size()]; 
            for (int i = 0; i < ids.length; i++) {
                ids[i] = XmlHtmlUtils.cleanUpXMLText(ius.getIu().get(i).trim());
            }
            String profileIds = ius.getProfileIds();
            // products without explicit profileIds fall back to their product profile
            if (TextUtils.isEmpty(profileIds) && this instanceof IProductDescriptor) {
                profileIds = ((IProductDescriptor)this).getProductProfileId();
                // A product with neither group profile ids nor a product profile id drops only
                // this group after logging; the remaining groups are still processed.
                if (TextUtils.isEmpty(profileIds)) {
                    Activator.reporter.logError("product "+getId()+
                            " does not provide any productProfileId and cannot be installed");
                    continue;
                }
            }
            profileIds = XmlHtmlUtils.cleanUpXMLText(profileIds);
            String[] cmpProfileIds;
            // A group left with no profile ids after clean-up asks fallbackGetProfileIds; since
            // that returns null here, the group is logged and skipped unless a subclass overrides
            // the hook.
            if (TextUtils.isEmpty(profileIds)) {
                cmpProfileIds = fallbackGetProfileIds();
                if (cmpProfileIds == null) {
                    Activator.reporter.logError("some IUs for package "+getId()+" " +
                            "do not provide any profileIds and will be ignored");
                    continue;
                }
            }
            else {
                // Profile ids are separated by runs of whitespace.
                cmpProfileIds = profileIds.split("\\s+"); //$NON-NLS-1$
            }
            for (String cmpProfileId : cmpProfileIds) {
                cmps.add(new PackageComponent(cmpProfileId, ids));
            }
        }
        // Each package from the recursive list is asked for its own components only, since the
        // recursive list already holds every nested package once.
        if (addIncludedPackages) {
            for (IPackageDescriptor includedPackage : getIncludedPackages(true)) {
                cmps.addAll(Arrays.asList(includedPackage.getPackageComponents(false)));
            }
        }
        return cmps.toArray(new IPackageComponent[cmps.size()]);
    }
    
    /**
     * Hook for subclasses to give profile ids to groups that name none; null makes
     * getPackageComponents skip such groups.
     */
    protected String[] fallbackGetProfileIds() {
        return null;
    }

    @Override
    public String[] getReferencedProfileIds() {
        Set<String> profiles = new LinkedHashSet<String>();
        if (this instanceof IProductDescriptor) {
            profiles.add(((IProductDescriptor)this).getProductProfileId());
        }
        for (IPackageComponent comp : getPackageComponents(true)) {
            profiles.add(comp.getProfileId());
        }
        return profiles.toArray(new String[profiles.size()]);
    }
    
    @Override
    public IProductDescriptor[] getProducts() {
        Set<IProductDescriptor> products = new HashSet<IProductDescriptor>();
        if (this instanceof IProductDescriptor) {
            products.add((IProductDescriptor)this);
        }
        for (IPackageDescriptor pkg : getIncludedPackages(true)) {
            if (pkg instanceof IProductDescriptor) {
                products.add((IProductDescriptor)pkg);
            }
        }
        return products.toArray(new IProductDescriptor[products.size()]);
    }

    @Override
    public Map<String, Collection<String>> getProfileToCategoriesMap() {
        if (categories == null) {
            categories = fetchProfileToCategories();
        }
        return categories;
    }
    
    /**
     * Gathers the categories declared across this package tree. Then, for each product, it keeps
     * only those of the product's own interested categories that are in that set, keyed by the
     * product profile id. Products sharing a profile id overwrite each other in getProducts order.
     * Example: the tree gives {x, y} and the product lists {y, z}, so the result is {y}.
     */
    protected Map<String, Collection<String>> fetchProfileToCategories() {
        Map<String,Collection<String>> profileToCategories = new HashMap<String,Collection<String>>();
        Collection<String> categories = new HashSet<String>();
        Set<IPackageDescriptor> visited = new HashSet<IPackageDescriptor>();
        gatherPackageCategories(visited, this, categories);
        for (IProductDescriptor product : getProducts()) {
            String profileId = product.getProductProfileId();
            Collection<String> cats = product.gatherListProperty(PackageProperties.p2_INTERESTED_CATEGORIES);
            cats.retainAll(categories);
            profileToCategories.put(profileId, cats);
        }
        //post-process to replace the ALL specified item with the full list of categories
        for (Map.Entry<String, Collection<String>> ent : profileToCategories.entrySet()) {
            Collection<String> cats = ent.getValue();
            // ALL is still present only if the tree categories also contained it, because of the
            // earlier retainAll; the product's set is then replaced by the fixed list below.
            if (cats.contains("ALL")) { //$NON-NLS-1$
                cats.clear();
                cats.addAll(Arrays.asList(new String[] { "com.pelnelio.ide.p2.debug", "com.pelnelio.ide.p2.debug.ui", //$NON-NLS-1$ //$NON-NLS-2$
                        "com.pelnelio.ide.p2.docs", "com.pelnelio.ide.p2.kit", "com.pelnelio.ide.p2.packages", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        "com.pelnelio.ide.p2.part", "com.pelnelio.ide.p2.sdk", "com.pelnelio.ide.p2.toolchain" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }
        return profileToCategories;
    }

    /**
     * Collects categories without visiting any package twice, since visited.add fails for one
     * already seen. A package that declares its own interested categories contributes them and its
     * included packages are not searched. Only packages with none are looked through to their
     * direct includes.
     */
    private void gatherPackageCategories(Set<IPackageDescriptor> visited,
                                         IPackageDescriptor pkg,
                                         Collection<String> categories) {
        if (!visited.add(pkg)) {
            return;
        }
        Collection<String> cats = pkg.gatherListProperty(PackageProperties.p2_INTERESTED_CATEGORIES);
        if (cats == null || cats.isEmpty()) {
            for (IPackageDescriptor subPkg : pkg.getIncludedPackages(false)) {
                gatherPackageCategories(visited, subPkg, categories);
            }
        }
        else {
            categories.addAll(cats);
        }
    }

    @Override
    public MPackage getModel() {
        return (MPackage) super.getModel();
    }
    
    @Override
    public String getCategoryId() {
        return (String) getProperty(PackageProperties.CATEGORY_ID);
    }

    @Override
    public String getProvider() {
        return (String) getProperty(PackageProperties.PROVIDER);
    }

    @Override
    public String getLicense() {
        return (String) getProperty(PackageProperties.LICENSE);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends IPackageConfigurationProvider> getConfigurationProvider() {
        // An IllegalArgumentException from getProperty is logged and turned into a null result.
        try {
            return (Class<? extends IPackageConfigurationProvider>) getProperty(PackageProperties.CONFIGURATION_PROVIDER);
        }
        catch (IllegalArgumentException e) {
            Activator.reporter.logError("could not load configuration provider", e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<?> getConfigurationUIProvider() {
        try {
            return (Class<?>) getProperty(PackageProperties.CONFIGURATION_UI_PROVIDER);
        }
        catch (IllegalArgumentException e) {
            Activator.reporter.logError("could not load configuration UI provider", e);
            return null;
        }
    }

    @Override
    public EPageType getPageType() {
        // Null when the descriptor is not in a registry yet, or when its category id matches no
        // category descriptor.
        if (getRegistry() == null) {
            return null;
        }
        ICategoryDescriptor cat = getRegistry().findCategoryDescriptor(getCategoryId());
        return cat != null ? cat.getPageType() : null;
    }

    @Override
    public String[] getReplacedPackages() {
        // Copies the model's replaced package ids into a new array.
        return getModel().getReplaces().toArray(new String[getModel().getReplaces().size()]);
    }

}
