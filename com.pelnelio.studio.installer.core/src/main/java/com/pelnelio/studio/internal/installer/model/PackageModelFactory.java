package com.pelnelio.studio.internal.installer.model;

import com.pelnelio.studio.internal.installer.model.impl.PackageModelFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 *
 * The <b>Factory</b> for the model.
 * Please refer to {@link com.pelnelio.studio.internal.installer.model.PackageModelPackage PackageModelPackage } for package contents
 *
 */
public interface PackageModelFactory extends EFactory {
    /**
     * The singleton instance of the factory.
     *
     */
    PackageModelFactory eINSTANCE = PackageModelFactoryImpl.init();

    /**
     * Returns a new object of class '<em>MCatalog</em>'.
     *
     */
    MCatalog createMCatalog();

    /**
     * Returns a new object of class '<em>MPackage</em>'.
     *
     */
    MPackage createMPackage();

    /**
     * Returns a new object of class '<em>MProduct</em>'.
     *
     */
    MProduct createMProduct();

    /**
     * Returns a new object of class '<em>MInstallable Units</em>'.
     *
     */
    MInstallableUnits createMInstallableUnits();

    /**
     * Returns a new object of class '<em>MCategory</em>'.
     *
     */
    MCategory createMCategory();

    /**
     * Returns the package supported by this factory.
     *
     */
    PackageModelPackage getPackageModelPackage();

} // PackageModelFactory
