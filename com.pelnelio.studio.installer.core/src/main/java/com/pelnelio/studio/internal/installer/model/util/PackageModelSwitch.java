package com.pelnelio.studio.internal.installer.model.util;

import com.pelnelio.ide.internal.api.core.model.MDescribable;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.studio.internal.installer.model.MCatalog;
import com.pelnelio.studio.internal.installer.model.MCategory;
import com.pelnelio.studio.internal.installer.model.MInstallableUnits;
import com.pelnelio.studio.internal.installer.model.MPackage;
import com.pelnelio.studio.internal.installer.model.MProduct;
import com.pelnelio.studio.internal.installer.model.PackageModelPackage;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;

/**
 * <!-- begin-user-doc -->
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * <!-- end-user-doc -->
 * @see com.pelnelio.studio.internal.installer.model.PackageModelPackage
 * @generated
 */
public class PackageModelSwitch<T> extends Switch<T> {
    /**
     * The cached model package
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected static PackageModelPackage modelPackage;

    /**
     * Creates an instance of the switch.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public PackageModelSwitch() {
        if (modelPackage == null) {
            modelPackage = PackageModelPackage.eINSTANCE;
        }
    }

    /**
     * Checks whether this is a switch for the given package.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @parameter ePackage the package in question.
     * @return whether this is a switch for the given package.
     * @generated
     */
    @Override
    protected boolean isSwitchFor(EPackage ePackage) {
        if (ePackage == modelPackage) {
            return true;
        }
        return false;
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    protected T doSwitch(int classifierID, EObject theEObject) {
        switch (classifierID) {
            case PackageModelPackage.MCATALOG: {
                MCatalog mCatalog = (MCatalog) theEObject;
                T result = caseMCatalog(mCatalog);
                if (result == null)
                    result = defaultCase(theEObject);
                return result;
            }
            case PackageModelPackage.MPACKAGE: {
                MPackage mPackage = (MPackage) theEObject;
                T result = caseMPackage(mPackage);
                if (result == null)
                    result = caseMDescriptor(mPackage);
                if (result == null)
                    result = caseMDescribable(mPackage);
                if (result == null)
                    result = defaultCase(theEObject);
                return result;
            }
            case PackageModelPackage.MPRODUCT: {
                MProduct mProduct = (MProduct) theEObject;
                T result = caseMProduct(mProduct);
                if (result == null)
                    result = caseMPackage(mProduct);
                if (result == null)
                    result = caseMDescriptor(mProduct);
                if (result == null)
                    result = caseMDescribable(mProduct);
                if (result == null)
                    result = defaultCase(theEObject);
                return result;
            }
            case PackageModelPackage.MINSTALLABLE_UNITS: {
                MInstallableUnits mInstallableUnits = (MInstallableUnits) theEObject;
                T result = caseMInstallableUnits(mInstallableUnits);
                if (result == null)
                    result = defaultCase(theEObject);
                return result;
            }
            case PackageModelPackage.MCATEGORY: {
                MCategory mCategory = (MCategory) theEObject;
                T result = caseMCategory(mCategory);
                if (result == null)
                    result = caseMDescriptor(mCategory);
                if (result == null)
                    result = caseMDescribable(mCategory);
                if (result == null)
                    result = defaultCase(theEObject);
                return result;
            }
            default:
                return defaultCase(theEObject);
        }
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>MCatalog</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>MCatalog</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public T caseMCatalog(MCatalog object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>MPackage</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>MPackage</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public T caseMPackage(MPackage object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>MProduct</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>MProduct</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public T caseMProduct(MProduct object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>MInstallable Units</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>MInstallable Units</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public T caseMInstallableUnits(MInstallableUnits object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>MCategory</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>MCategory</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public T caseMCategory(MCategory object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>MDescribable</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>MDescribable</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public T caseMDescribable(MDescribable object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>MDescriptor</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>MDescriptor</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public T caseMDescriptor(MDescriptor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch, but this is the last case anyway.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public T defaultCase(EObject object) {
        return null;
    }

} //PackageModelSwitch
