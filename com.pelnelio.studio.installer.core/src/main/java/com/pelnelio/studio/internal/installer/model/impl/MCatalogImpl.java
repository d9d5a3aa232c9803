/*
 * Stores a catalog's packages and categories in two containment lists that are created on first
 * use, each owned by this object and tied to its feature ID from PackageModelPackage. The typed
 * getters create the lists, and the reflective eGet, eSet, eUnset and eIsSet methods route each
 * feature ID to them, passing any other ID to EObjectImpl. eInverseRemove keeps the lists in step
 * when a contained child leaves this catalog.
 */
package com.pelnelio.studio.internal.installer.model.impl;

import com.pelnelio.studio.internal.installer.model.MCatalog;
import com.pelnelio.studio.internal.installer.model.MCategory;
import com.pelnelio.studio.internal.installer.model.MPackage;
import com.pelnelio.studio.internal.installer.model.PackageModelPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 *
 * An implementation of the model object '<em><b>MCatalog</b></em>'.
 *
 *
 */
public class MCatalogImpl extends EObjectImpl implements MCatalog {

    /**
     * The cached value of the '{@link #getPackages() <em>Packages</em>}' containment reference list.
     *
     *
     */
    protected EList<MPackage> packages;

    /**
     * The cached value of the '{@link #getCategories() <em>Categories</em>}' containment reference list.
     *
     *
     */
    protected EList<MCategory> categories;

    /**
     * Protected, so only this package and subclasses can call it directly; PackageModelFactory
     * declares createMCatalog for other callers.
     */
    protected MCatalogImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // EObjectImpl uses this EClass as the object's class unless a dynamic one is set; reading
        // Literals first initialises PackageModelPackage.eINSTANCE.
        return PackageModelPackage.Literals.MCATALOG;
    }

    @Override
    public EList<MPackage> getPackages() {
        if (packages == null) {
            // Created on first call, so a catalog that is never asked for its packages holds no
            // list. Adding an MPackage here makes this catalog its container and takes it out of
            // any earlier container.
            packages = new EObjectContainmentEList<>(MPackage.class, this, PackageModelPackage.MCATALOG__PACKAGES);
        }
        return packages;
    }

    @Override
    public EList<MCategory> getCategories() {
        if (categories == null) {
            categories = new EObjectContainmentEList<>(MCategory.class, this, PackageModelPackage.MCATALOG__CATEGORIES);
        }
        return categories;
    }

    @Override
    @SuppressWarnings("unchecked")
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case PackageModelPackage.MCATALOG__PACKAGES:
                // EMF calls this when a contained package or category leaves this catalog, for
                // example by being added to another container; basicRemove drops it from the
                // matching list without calling back into the child.
                return ((InternalEList<?>) getPackages()).basicRemove(otherEnd, msgs);
            case PackageModelPackage.MCATALOG__CATEGORIES:
                return ((InternalEList<?>) getCategories()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case PackageModelPackage.MCATALOG__PACKAGES:
                return getPackages();
            case PackageModelPackage.MCATALOG__CATEGORIES:
                return getCategories();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case PackageModelPackage.MCATALOG__PACKAGES:
                // Replaces rather than merges: clear detaches every current package before the new
                // collection is added. newValue must be a Collection, or the cast throws
                // ClassCastException.
                getPackages().clear();
                getPackages().addAll((Collection<? extends MPackage>) newValue);
                return;
            case PackageModelPackage.MCATALOG__CATEGORIES:
                getCategories().clear();
                getCategories().addAll((Collection<? extends MCategory>) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case PackageModelPackage.MCATALOG__PACKAGES:
                getPackages().clear();
                return;
            case PackageModelPackage.MCATALOG__CATEGORIES:
                getCategories().clear();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case PackageModelPackage.MCATALOG__PACKAGES:
                // Reads the field instead of calling getPackages, so the check does not create the
                // list; a list that exists but is empty counts as unset.
                return packages != null && !packages.isEmpty();
            case PackageModelPackage.MCATALOG__CATEGORIES:
                return categories != null && !categories.isEmpty();
        }
        return super.eIsSet(featureID);
    }

} // MCatalogImpl
