/*
 * Extends the descriptor features of MDescriptorImpl with three lists, each created on first use:
 * a containment list of MInstallableUnits, a list of included package strings that allows
 * duplicates, and a list of replaced strings that does not. Each reflective method handles feature
 * IDs 6 to 8 here; lower IDs, shared with MDescriptorImpl, and any others go to the superclass.
 * MProduct's feature IDs in PackageModelPackage continue from MPACKAGE_FEATURE_COUNT, so these IDs
 * keep their values there.
 */
package com.pelnelio.studio.internal.installer.model.impl;

import com.pelnelio.ide.internal.api.core.model.impl.MDescriptorImpl;
import com.pelnelio.studio.internal.installer.model.MInstallableUnits;
import com.pelnelio.studio.internal.installer.model.MPackage;
import com.pelnelio.studio.internal.installer.model.PackageModelPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 *
 * An implementation of the model object '<em><b>MPackage</b></em>'.
 *
 *
 */
public class MPackageImpl extends MDescriptorImpl implements MPackage {

    /**
     * The cached value of the '{@link #getIus() <em>Ius</em>}' containment reference list.
     *
     *
     */
    protected EList<MInstallableUnits> ius;

    /**
     * The cached value of the '{@link #getIncludedPackages() <em>Included Packages</em>}' attribute list.
     *
     *
     */
    protected EList<String> includedPackages;

    /**
     * The cached value of the '{@link #getReplaces() <em>Replaces</em>}' attribute list.
     *
     *
     */
    protected EList<String> replaces;

    /**
     * Protected; PackageModelFactory declares createMPackage for callers outside this package.
     */
    protected MPackageImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PackageModelPackage.Literals.MPACKAGE;
    }

    @Override
    public EList<MInstallableUnits> getIus() {
        if (ius == null) {
            // Adding an MInstallableUnits here makes this package its container and takes it out
            // of any earlier container.
            ius = new EObjectContainmentEList<>(MInstallableUnits.class, this, PackageModelPackage.MPACKAGE__IUS);
        }
        return ius;
    }

    @Override
    public EList<String> getIncludedPackages() {
        if (includedPackages == null) {
            // A plain EDataTypeEList, so duplicates are kept: adding "p" twice gives two entries,
            // unlike getReplaces and MInstallableUnitsImpl.getIu.
            includedPackages = new EDataTypeEList<>(String.class, this, PackageModelPackage.MPACKAGE__INCLUDED_PACKAGES);
        }
        return includedPackages;
    }

    @Override
    public EList<String> getReplaces() {
        if (replaces == null) {
            replaces = new EDataTypeUniqueEList<>(String.class, this, PackageModelPackage.MPACKAGE__REPLACES);
        }
        return replaces;
    }

    @Override
    @SuppressWarnings("unchecked")
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case PackageModelPackage.MPACKAGE__IUS:
                // Only the Ius list holds contained objects, so only it needs a case. EMF calls
                // this when a contained unit leaves this package, and basicRemove drops it without
                // calling back into the unit.
                return ((InternalEList<?>) getIus()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case PackageModelPackage.MPACKAGE__IUS:
                return getIus();
            case PackageModelPackage.MPACKAGE__INCLUDED_PACKAGES:
                return getIncludedPackages();
            case PackageModelPackage.MPACKAGE__REPLACES:
                return getReplaces();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case PackageModelPackage.MPACKAGE__IUS:
                // Clearing first detaches every current unit, so eSet replaces rather than merges;
                // newValue must be a Collection, or the cast throws ClassCastException.
                getIus().clear();
                getIus().addAll((Collection<? extends MInstallableUnits>) newValue);
                return;
            case PackageModelPackage.MPACKAGE__INCLUDED_PACKAGES:
                // With ["a", "a"] this list ends with two entries, while the same value for
                // REPLACES leaves one.
                getIncludedPackages().clear();
                getIncludedPackages().addAll((Collection<? extends String>) newValue);
                return;
            case PackageModelPackage.MPACKAGE__REPLACES:
                getReplaces().clear();
                getReplaces().addAll((Collection<? extends String>) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case PackageModelPackage.MPACKAGE__IUS:
                getIus().clear();
                return;
            case PackageModelPackage.MPACKAGE__INCLUDED_PACKAGES:
                getIncludedPackages().clear();
                return;
            case PackageModelPackage.MPACKAGE__REPLACES:
                getReplaces().clear();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case PackageModelPackage.MPACKAGE__IUS:
                // Each list counts as set only when it exists and is non-empty; reading the fields
                // directly avoids creating lists just to answer.
                return ius != null && !ius.isEmpty();
            case PackageModelPackage.MPACKAGE__INCLUDED_PACKAGES:
                return includedPackages != null && !includedPackages.isEmpty();
            case PackageModelPackage.MPACKAGE__REPLACES:
                return replaces != null && !replaces.isEmpty();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy()) {
            return super.toString();
        }

        // Prints only the two string lists, not ius; a list never created prints as null, for
        // example " (includedPackages: null, replaces: [a])".
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (includedPackages: ");
        result.append(includedPackages);
        result.append(", replaces: ");
        result.append(replaces);
        result.append(')');
        return result.toString();
    }

} // MPackageImpl
