/*
 * Holds a list of unique strings under the Iu feature, created on first use, and a single
 * profileIds string. Both are reachable through the typed accessors and through the reflective
 * eGet, eSet, eUnset and eIsSet switches keyed by the MINSTALLABLE_UNITS feature IDs. Setting
 * profileIds notifies listeners; other feature IDs go to EObjectImpl.
 */
package com.pelnelio.studio.internal.installer.model.impl;

import com.pelnelio.studio.internal.installer.model.MInstallableUnits;
import com.pelnelio.studio.internal.installer.model.PackageModelPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;

/**
 *
 * An implementation of the model object '<em><b>MInstallable Units</b></em>'.
 *
 *
 */
public class MInstallableUnitsImpl extends EObjectImpl implements MInstallableUnits {

    /**
     * The cached value of the '{@link #getIu() <em>Iu</em>}' attribute list.
     *
     *
     */
    protected EList<String> iu;

    /**
     * The default value of the '{@link #getProfileIds() <em>Profile Ids</em>}' attribute.
     *
     *
     */
    protected static final String PROFILE_IDS_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getProfileIds() <em>Profile Ids</em>}' attribute.
     *
     *
     */
    protected String profileIds = PROFILE_IDS_EDEFAULT;

    protected MInstallableUnitsImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PackageModelPackage.Literals.MINSTALLABLE_UNITS;
    }

    @Override
    public EList<String> getIu() {
        if (iu == null) {
            // EDataTypeUniqueEList rejects duplicates: adding "x" to a list that already holds "x"
            // leaves the list unchanged and returns false.
            iu = new EDataTypeUniqueEList<>(String.class, this, PackageModelPackage.MINSTALLABLE_UNITS__IU);
        }
        return iu;
    }

    @Override
    public String getProfileIds() {
        return profileIds;
    }

    @Override
    public void setProfileIds(String newProfileIds) {
        String oldProfileIds = profileIds;
        // Stored before the notice is built, so listeners see the new value. There is no equality
        // check, so setting the same string still notifies when listeners are attached.
        profileIds = newProfileIds;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, PackageModelPackage.MINSTALLABLE_UNITS__PROFILE_IDS, oldProfileIds, profileIds));
        }
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case PackageModelPackage.MINSTALLABLE_UNITS__IU:
                return getIu();
            case PackageModelPackage.MINSTALLABLE_UNITS__PROFILE_IDS:
                return getProfileIds();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case PackageModelPackage.MINSTALLABLE_UNITS__IU:
                // Replaces the whole list. Because the list is unique, a collection such as ["a",
                // "b", "a"] leaves two entries. newValue must be a Collection, or the cast throws
                // ClassCastException.
                getIu().clear();
                getIu().addAll((Collection<? extends String>)newValue);
                return;
            case PackageModelPackage.MINSTALLABLE_UNITS__PROFILE_IDS:
                setProfileIds((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case PackageModelPackage.MINSTALLABLE_UNITS__IU:
                getIu().clear();
                return;
            case PackageModelPackage.MINSTALLABLE_UNITS__PROFILE_IDS:
                // Restores the null default through the setter, so listeners receive a SET notice.
                setProfileIds(PROFILE_IDS_EDEFAULT);
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case PackageModelPackage.MINSTALLABLE_UNITS__IU:
                // A list that was never created or is empty counts as unset; the field is read
                // directly so the check does not create the list.
                return iu != null && !iu.isEmpty();
            case PackageModelPackage.MINSTALLABLE_UNITS__PROFILE_IDS:
                // Because the default is null, this is true exactly when profileIds is non-null.
                return PROFILE_IDS_EDEFAULT == null ? profileIds != null : !PROFILE_IDS_EDEFAULT.equals(profileIds);
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy()) {
            return super.toString();
        }

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (iu: ");
        // Prints "null" for iu when the list was never created, and the list's own text otherwise.
        result.append(iu);
        result.append(", profileIds: ");
        result.append(profileIds);
        result.append(')');
        return result.toString();
    }

} // MInstallableUnitsImpl
