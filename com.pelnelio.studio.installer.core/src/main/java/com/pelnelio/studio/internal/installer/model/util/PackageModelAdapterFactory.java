package com.pelnelio.studio.internal.installer.model.util;

import com.pelnelio.ide.internal.api.core.model.MDescribable;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.studio.internal.installer.model.MCatalog;
import com.pelnelio.studio.internal.installer.model.MCategory;
import com.pelnelio.studio.internal.installer.model.MInstallableUnits;
import com.pelnelio.studio.internal.installer.model.MPackage;
import com.pelnelio.studio.internal.installer.model.MProduct;
import com.pelnelio.studio.internal.installer.model.PackageModelPackage;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.pelnelio.studio.internal.installer.model.PackageModelPackage
 * @generated
 */
public class PackageModelAdapterFactory extends AdapterFactoryImpl {
    /**
     * The cached model package.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected static PackageModelPackage modelPackage;

    /**
     * Creates an instance of the adapter factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public PackageModelAdapterFactory() {
        if (modelPackage == null) {
            modelPackage = PackageModelPackage.eINSTANCE;
        }
    }

    /**
     * Returns whether this factory is applicable for the type of the object.
     * <!-- begin-user-doc -->
     * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
     * <!-- end-user-doc -->
     * @return whether this factory is applicable for the type of the object.
     * @generated
     */
    public boolean isFactoryForType(Object object) {
        if (object == modelPackage) {
            return true;
        }
        if (object instanceof EObject) {
            if (((EObject) object).eClass().getEPackage() == modelPackage) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * The switch that delegates to the <code>createXXX</code> methods.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected PackageModelSwitch<Adapter> modelSwitch = new PackageModelSwitch<Adapter>() {
        @Override
        public Adapter caseMCatalog(MCatalog object) {
            return createMCatalogAdapter();
        }

        @Override
        public Adapter caseMPackage(MPackage object) {
            return createMPackageAdapter();
        }

        @Override
        public Adapter caseMProduct(MProduct object) {
            return createMProductAdapter();
        }

        @Override
        public Adapter caseMInstallableUnits(MInstallableUnits object) {
            return createMInstallableUnitsAdapter();
        }

        @Override
        public Adapter caseMCategory(MCategory object) {
            return createMCategoryAdapter();
        }

        @Override
        public Adapter caseMDescribable(MDescribable object) {
            return createMDescribableAdapter();
        }

        @Override
        public Adapter caseMDescriptor(MDescriptor object) {
            return createMDescriptorAdapter();
        }

        @Override
        public Adapter defaultCase(EObject object) {
            return createEObjectAdapter();
        }
    };

    /**
     * Creates an adapter for the <code>target</code>.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param target the object to adapt.
     * @return   the adapter for the <code>target</code>.
     * @generated
     */
    public Adapter createAdapter(Notifier target) {
        return modelSwitch.doSwitch((EObject) target);
    }


    /**
     * Creates a new adapter for an object of class '{@link com.pelnelio.studio.internal.installer.model.MCatalog <em>MCatalog</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.pelnelio.studio.internal.installer.model.MCatalog
     * @generated
     */
    public Adapter createMCatalogAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.pelnelio.studio.internal.installer.model.MPackage <em>MPackage</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.pelnelio.studio.internal.installer.model.MPackage
     * @generated
     */
    public Adapter createMPackageAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.pelnelio.studio.internal.installer.model.MProduct <em>MProduct</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.pelnelio.studio.internal.installer.model.MProduct
     * @generated
     */
    public Adapter createMProductAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.pelnelio.studio.internal.installer.model.MInstallableUnits <em>MInstallable Units</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.pelnelio.studio.internal.installer.model.MInstallableUnits
     * @generated
     */
    public Adapter createMInstallableUnitsAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.pelnelio.studio.internal.installer.model.MCategory <em>MCategory</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.pelnelio.studio.internal.installer.model.MCategory
     * @generated
     */
    public Adapter createMCategoryAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.pelnelio.ide.internal.api.core.model.MDescribable <em>MDescribable</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.pelnelio.ide.internal.api.core.model.MDescribable
     * @generated
     */
    public Adapter createMDescribableAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.pelnelio.ide.internal.api.core.model.MDescriptor <em>MDescriptor</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.pelnelio.ide.internal.api.core.model.MDescriptor
     * @generated
     */
    public Adapter createMDescriptorAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for the default case.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @generated
     */
    public Adapter createEObjectAdapter() {
        return null;
    }

} //PackageModelAdapterFactory
