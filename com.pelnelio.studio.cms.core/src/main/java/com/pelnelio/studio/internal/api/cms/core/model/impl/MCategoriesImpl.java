/*
 * EMF model class with one feature, a containment list of MCategory children created on first
 * access. The reflective methods send the MCATEGORIES__CATEGORIES id to that list and pass every
 * other id to EObjectImpl.
 */
package com.pelnelio.studio.internal.api.cms.core.model.impl;

import com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage;
import com.pelnelio.studio.internal.api.cms.core.model.MCategories;
import com.pelnelio.studio.internal.api.cms.core.model.MCategory;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>MCategories</b></em>', the container of the
 * <code>&lt;category&gt;</code> elements of a categories file.
 */
public class MCategoriesImpl extends EObjectImpl implements MCategories {

	/**
	 * The cached value of the '{@link #getCategories() <em>Categories</em>}' containment reference list.
	 */
	protected EList<MCategory> categories;

	protected MCategoriesImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return CMSModelPackage.Literals.MCATEGORIES;
	}

	@Override
	public EList<MCategory> getCategories() {
		// Created only on the first call; eIsSet checks the field directly, so it never forces
		// creation.
		if (categories == null) {
			categories = new EObjectContainmentEList<MCategory>(MCategory.class, this, CMSModelPackage.MCATEGORIES__CATEGORIES);
		}
		return categories;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// EMF calls this while a category is detached from this container, for example when it is
		// added to another list. basicRemove takes it out without sending the inverse update back.
		switch (featureID) {
			case CMSModelPackage.MCATEGORIES__CATEGORIES:
				return ((InternalEList<?>) getCategories()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case CMSModelPackage.MCATEGORIES__CATEGORIES:
				return getCategories();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case CMSModelPackage.MCATEGORIES__CATEGORIES:
				// newValue must be a collection of MCategory. Clearing first means the result
				// holds exactly its items, and any item contained elsewhere is moved here.
				getCategories().clear();
				getCategories().addAll((Collection<? extends MCategory>) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case CMSModelPackage.MCATEGORIES__CATEGORIES:
				getCategories().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case CMSModelPackage.MCATEGORIES__CATEGORIES:
				// A list that was created but is empty reports as not set, the same as after
				// eUnset.
				return categories != null && !categories.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} // MCategoriesImpl
