/*
 * Adds a page type attribute to the descriptor features inherited from MDescriptorImpl. The
 * attribute has a null default, a setter that notifies listeners, and reflective access through
 * MCATEGORY__PAGE_TYPE; any other feature ID is passed to the superclass.
 */
package com.pelnelio.studio.internal.installer.model.impl;

import com.pelnelio.ide.internal.api.core.model.impl.MDescriptorImpl;
import com.pelnelio.studio.internal.api.installer.core.EPageType;
import com.pelnelio.studio.internal.installer.model.MCategory;
import com.pelnelio.studio.internal.installer.model.PackageModelPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 *
 * An implementation of the model object '<em><b>MCategory</b></em>'.
 *
 *
 */
public class MCategoryImpl extends MDescriptorImpl implements MCategory {

    /**
     * The default value of the '{@link #getPageType() <em>Page Type</em>}' attribute.
     *
     *
     */
    protected static final EPageType PAGE_TYPE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getPageType() <em>Page Type</em>}' attribute.
     *
     *
     */
    protected EPageType pageType = PAGE_TYPE_EDEFAULT;

    protected MCategoryImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PackageModelPackage.Literals.MCATEGORY;
    }

    @Override
    public EPageType getPageType() {
        return pageType;
    }

    @Override
    public void setPageType(EPageType newPageType) {
        EPageType oldPageType = pageType;
        // The field is updated before the notice is built, so listeners that read getPageType see
        // the new value. A SET notice is sent even when the new value equals the old one, but only
        // when eNotificationRequired reports that listeners are attached and delivery is on.
        pageType = newPageType;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, PackageModelPackage.MCATEGORY__PAGE_TYPE, oldPageType, pageType));
        }
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case PackageModelPackage.MCATEGORY__PAGE_TYPE:
                return getPageType();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case PackageModelPackage.MCATEGORY__PAGE_TYPE:
                setPageType((EPageType)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case PackageModelPackage.MCATEGORY__PAGE_TYPE:
                // Goes through setPageType, so unsetting also notifies listeners; afterwards
                // eIsSet reports false.
                setPageType(PAGE_TYPE_EDEFAULT);
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case PackageModelPackage.MCATEGORY__PAGE_TYPE:
                // With a null default this reduces to pageType != null, so a category whose page
                // type was set to null reads as unset.
                return PAGE_TYPE_EDEFAULT == null ? pageType != null : !PAGE_TYPE_EDEFAULT.equals(pageType);
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy()) {
            return super.toString();
        }

        // Appends to the inherited text, giving for example " (pageType: null)" when no page type
        // was set.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (pageType: ");
        result.append(pageType);
        result.append(')');
        return result.toString();
    }

} // MCategoryImpl
