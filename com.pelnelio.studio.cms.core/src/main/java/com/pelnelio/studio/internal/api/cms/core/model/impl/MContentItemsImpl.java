/*
 * EMF model class with one feature, a containment list of MContentItem children created on first
 * access. The reflective methods send MCONTENT_ITEMS__CONTENT_ITEMS to that list and hand other
 * ids to EObjectImpl.
 */
package com.pelnelio.studio.internal.api.cms.core.model.impl;

import com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage;
import com.pelnelio.studio.internal.api.cms.core.model.MContentItem;
import com.pelnelio.studio.internal.api.cms.core.model.MContentItems;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>MContentItems</b></em>', the container of the
 * <code>&lt;contentItem&gt;</code> elements of a content items file.
 */
public class MContentItemsImpl extends EObjectImpl implements MContentItems {

	/**
	 * The cached value of the '{@link #getContentItems() <em>Content Items</em>}' containment reference list.
	 */
	protected EList<MContentItem> contentItems;

	protected MContentItemsImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return CMSModelPackage.Literals.MCONTENT_ITEMS;
	}

	@Override
	public EList<MContentItem> getContentItems() {
		// eIsSet reads the field, not the getter, so checking never creates the list.
		if (contentItems == null) {
			contentItems = new EObjectContainmentEList<MContentItem>(MContentItem.class, this, CMSModelPackage.MCONTENT_ITEMS__CONTENT_ITEMS);
		}
		return contentItems;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// EMF uses this when a child leaves this container, such as when it is added to another;
		// basicRemove drops it here without sending the inverse update back.
		switch (featureID) {
			case CMSModelPackage.MCONTENT_ITEMS__CONTENT_ITEMS:
				return ((InternalEList<?>) getContentItems()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case CMSModelPackage.MCONTENT_ITEMS__CONTENT_ITEMS:
				return getContentItems();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case CMSModelPackage.MCONTENT_ITEMS__CONTENT_ITEMS:
				// newValue must be a collection of MContentItem. Clearing before adding leaves
				// exactly its items, in their order, and an item owned elsewhere is moved here.
				getContentItems().clear();
				getContentItems().addAll((Collection<? extends MContentItem>) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case CMSModelPackage.MCONTENT_ITEMS__CONTENT_ITEMS:
				// The list object is kept and emptied, so references to it from earlier
				// getContentItems calls stay valid.
				getContentItems().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case CMSModelPackage.MCONTENT_ITEMS__CONTENT_ITEMS:
				// An empty list counts as not set, which matches the state eUnset leaves.
				return contentItems != null && !contentItems.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} // MContentItemsImpl
