package com.pelnelio.studio.internal.api.installer.core;

import java.util.Collection;
import java.util.Map;

/**
 * Descriptor for an installable software package.
 * This conforms to standard Pelnelio IDE Descriptor model. And it adds just a few more
 * API concepts applicable to a software package. Various Installation Manager interfaces
 * will be able to deal with 'software packages' without having knowledge of what kind
 * of package they are getting handed.
 * 
 * The trickier part of working with a software package is in how we configure the package.
 * It is rare that we just ask the code to 'going-to-do-this' (whatever that is). More
 * often, we have a package whose descriptor contains specific features that are optional.
 * An example of such optionals could be: built-in version of adapter software. 
 * 
 */
public interface IPackageDescriptor extends IDecoratedDescriptor {

	/**
	 * Registry this descriptor belongs to.
	 */
	IPackageRegistry getRegistry();
	
    /**
     * Get all if any child packages included by this package.
     * This method needs to modeled such that script-level package installers
     * can access the created child package model.
     *
     * The concept applies for 'container' packages.
     *
     * The concept of 'recursive' will ensure the caller of presence of proper package
     * installation states in the descriptor instances. In reality, this is only applies in the
     * context of package installation states.
     *
     * @return An array of descriptors for packages realizing a subset or the entire
     * functional units included by this package.
     * @param recursive if true, recursive coherence is ensured
     */
    public IPackageDescriptor[] getIncludedPackages(boolean recursive);

    /**
     * Return components defined by this software package.
     * The concept applies for 'container' packages. 
     * 
     * @return A box IDE terminology 'components' tracked by this package.
     */
    public IPackageComponent[] getPackageComponents(boolean recursive);
    
    /**
     * getProducts infers each product's IDE from these profile IDs.
     */
    public String[] getReferencedProfileIds();
    
    /**
     * Return all products represented by this package. A typical package can have different products for each supported IDE.
     * The IDE is inferred via the dynamics of the the {@link #getReferencedProfileIds()}.
     */
    public IProductDescriptor[] getProducts();

    /**
     * All profiles can be root-installed.
     */
    public Map<String, Collection<String>> getProfileToCategoriesMap();

    /**
     * Category ID; IPackageRegistry.findCategoryDescriptor resolves it to a descriptor.
     */
    public String getCategoryId();
       
    public String getProvider();

    public String getLicense();

    /**
     * Returns the provider class, not an instance, so the caller must create or look up the
     * provider.
     */
    public Class<? extends IPackageConfigurationProvider> getConfigurationProvider();
    
    /**
     * Typed as Class<?>, so this interface names no UI type.
     */
    public <T> Class<? extends T> getConfigurationUIProvider();
    
	/**
	 * Gets the meaningful category for this package.
	 * It includes awareness of the relevant page that it shows up on.
	 * Page awareness is not too explicit, we just offer hints for what
	 * kind of grouping or package this could be. A single package could
	 * be desired for many products.
	 */
	public EPageType getPageType();
	
	/**
	 * Packages this package replaces, given as strings.
	 */
	public String[] getReplacedPackages();
}
