package com.pelnelio.studio.internal.api.cms.core.model.util;

import com.pelnelio.ide.internal.api.core.model.MDescribable;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage;
import com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot;
import com.pelnelio.studio.internal.api.cms.core.model.MCategories;
import com.pelnelio.studio.internal.api.cms.core.model.MCategory;
import com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData;
import com.pelnelio.studio.internal.api.cms.core.model.MContentItem;
import com.pelnelio.studio.internal.api.cms.core.model.MContentItems;
import com.pelnelio.studio.internal.api.cms.core.model.MContentProject;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage
 * @generated
 */
public class CMSModelAdapterFactory extends AdapterFactoryImpl {
	/**
	 * The cached model package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static CMSModelPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public CMSModelAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = CMSModelPackage.eINSTANCE;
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
	@Override
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			if (((EObject)object).eClass().getEPackage() == modelPackage) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected CMSModelSwitch<Adapter> modelSwitch =
		new CMSModelSwitch<Adapter>() {
			@Override
			public Adapter caseDocumentRoot(DocumentRoot object) {
				return createDocumentRootAdapter();
			}
			@Override
			public Adapter caseMContentItem(MContentItem object) {
				return createMContentItemAdapter();
			}
			@Override
			public Adapter caseMContentProject(MContentProject object) {
				return createMContentProjectAdapter();
			}
			@Override
			public Adapter caseMContentCommitData(MContentCommitData object) {
				return createMContentCommitDataAdapter();
			}
			@Override
			public Adapter caseMContentItems(MContentItems object) {
				return createMContentItemsAdapter();
			}
			@Override
			public Adapter caseMCategory(MCategory object) {
				return createMCategoryAdapter();
			}
			@Override
			public Adapter caseMCategories(MCategories object) {
				return createMCategoriesAdapter();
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
	 * @return the adapter for the <code>target</code>.
	 * @generated
	 */
	@Override
	public Adapter createAdapter(Notifier target) {
		return modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot <em>Document Root</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot
	 * @generated
	 */
	public Adapter createDocumentRootAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentItem <em>MContent Item</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.pelnelio.studio.internal.api.cms.core.model.MContentItem
	 * @generated
	 */
	public Adapter createMContentItemAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentProject <em>MContent Project</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.pelnelio.studio.internal.api.cms.core.model.MContentProject
	 * @generated
	 */
	public Adapter createMContentProjectAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData <em>MContent Commit Data</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData
	 * @generated
	 */
	public Adapter createMContentCommitDataAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentItems <em>MContent Items</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.pelnelio.studio.internal.api.cms.core.model.MContentItems
	 * @generated
	 */
	public Adapter createMContentItemsAdapter() {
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
	 * Creates a new adapter for an object of class '{@link com.pelnelio.studio.internal.api.cms.core.model.MCategory <em>MCategory</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.pelnelio.studio.internal.api.cms.core.model.MCategory
	 * @generated
	 */
	public Adapter createMCategoryAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.pelnelio.studio.internal.api.cms.core.model.MCategories <em>MCategories</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.pelnelio.studio.internal.api.cms.core.model.MCategories
	 * @generated
	 */
	public Adapter createMCategoriesAdapter() {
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

}
