/*
 * EMF model class for the document root, holding five many-valued features, each created on its
 * first get. The reflective eGet, eSet, eUnset, eIsSet and eInverseRemove switch on the feature id
 * from CMSModelPackage and send each id to its getter, so reflective and typed access share the
 * same list or map. Ids not handled here go to EObjectImpl. The two maps store string-to-string
 * entry objects, and the content items and contents lists own their children.
 */
package com.pelnelio.studio.internal.api.cms.core.model.impl;

import com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage;
import com.pelnelio.studio.internal.api.cms.core.model.DocumentRoot;
import com.pelnelio.studio.internal.api.cms.core.model.MCategories;
import com.pelnelio.studio.internal.api.cms.core.model.MContentItems;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.impl.EStringToStringMapEntryImpl;
import org.eclipse.emf.ecore.util.BasicFeatureMap;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Document Root</b></em>': the mixed content, the
 * xmlns prefixes and schema locations of a document, and its top-level
 * <code>&lt;contentItems&gt;</code> and <code>&lt;categories&gt;</code> elements.
 */
public class DocumentRootImpl extends EObjectImpl implements DocumentRoot {

	/**
	 * The cached value of the '{@link #getMixed() <em>Mixed</em>}' attribute list.
	 */
	protected FeatureMap mixed;

	protected EMap<String, String> xMLNSPrefixMap;

	protected EMap<String, String> xSISchemaLocation;

	/**
	 * Containment list: adding an MContentItems here makes this root its container and takes it
	 * out of any earlier container.
	 */
	protected EList<MContentItems> contentItems;

	/**
	 * Holds MCategories objects despite its name; it is reached through getContents and the
	 * DOCUMENT_ROOT__CONTENTS id.
	 */
	protected EList<MCategories> contents;

	protected DocumentRootImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return CMSModelPackage.Literals.DOCUMENT_ROOT;
	}

	@Override
	public FeatureMap getMixed() {
		// Created only on first access; eIsSet reads the field itself, so asking whether mixed is
		// set never creates it.
		if (mixed == null) {
			mixed = new BasicFeatureMap(this, CMSModelPackage.DOCUMENT_ROOT__MIXED);
		}
		return mixed;
	}

	@Override
	public EMap<String, String> getXMLNSPrefixMap() {
		if (xMLNSPrefixMap == null) {
			// The entry class makes the map store each pair as a model object owned by this root
			// under the prefix map feature id.
			xMLNSPrefixMap = new EcoreEMap<String, String>(EcorePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY, EStringToStringMapEntryImpl.class, this, CMSModelPackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP);
		}
		return xMLNSPrefixMap;
	}

	@Override
	public EMap<String, String> getXSISchemaLocation() {
		if (xSISchemaLocation == null) {
			xSISchemaLocation = new EcoreEMap<String, String>(EcorePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY, EStringToStringMapEntryImpl.class, this, CMSModelPackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION);
		}
		return xSISchemaLocation;
	}

	@Override
	public EList<MContentItems> getContentItems() {
		if (contentItems == null) {
			contentItems = new EObjectContainmentEList<MContentItems>(MContentItems.class, this, CMSModelPackage.DOCUMENT_ROOT__CONTENT_ITEMS);
		}
		return contentItems;
	}

	@Override
	public EList<MCategories> getContents() {
		if (contents == null) {
			contents = new EObjectContainmentEList<MCategories>(MCategories.class, this, CMSModelPackage.DOCUMENT_ROOT__CONTENTS);
		}
		return contents;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// EMF calls this while a child of this root is detached, for example when it is moved to
		// another container. Each case takes the child out of the matching collection without
		// sending the inverse update back.
		switch (featureID) {
			case CMSModelPackage.DOCUMENT_ROOT__MIXED:
				return ((InternalEList<?>) getMixed()).basicRemove(otherEnd, msgs);
			case CMSModelPackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP:
				return ((InternalEList<?>) getXMLNSPrefixMap()).basicRemove(otherEnd, msgs);
			case CMSModelPackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION:
				return ((InternalEList<?>) getXSISchemaLocation()).basicRemove(otherEnd, msgs);
			case CMSModelPackage.DOCUMENT_ROOT__CONTENT_ITEMS:
				return ((InternalEList<?>) getContentItems()).basicRemove(otherEnd, msgs);
			case CMSModelPackage.DOCUMENT_ROOT__CONTENTS:
				return ((InternalEList<?>) getContents()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case CMSModelPackage.DOCUMENT_ROOT__MIXED:
				// With coreType true the raw feature map is returned; otherwise the wrapper view
				// over it is returned.
				if (coreType)
					return getMixed();
				return ((FeatureMap.Internal) getMixed()).getWrapper();
			case CMSModelPackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP:
				if (coreType)
					return getXMLNSPrefixMap();
				// Non-core callers get a java.util.Map view of the entries instead of the entry
				// list.
				return getXMLNSPrefixMap().map();
			case CMSModelPackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION:
				if (coreType)
					return getXSISchemaLocation();
				return getXSISchemaLocation().map();
			case CMSModelPackage.DOCUMENT_ROOT__CONTENT_ITEMS:
				return getContentItems();
			case CMSModelPackage.DOCUMENT_ROOT__CONTENTS:
				return getContents();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case CMSModelPackage.DOCUMENT_ROOT__MIXED:
				((FeatureMap.Internal) getMixed()).set(newValue);
				return;
			// The map is cast to a Setting, whose set replaces all entries with those given in
			// newValue.
			case CMSModelPackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP:
				((EStructuralFeature.Setting) getXMLNSPrefixMap()).set(newValue);
				return;
			case CMSModelPackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION:
				((EStructuralFeature.Setting) getXSISchemaLocation()).set(newValue);
				return;
			case CMSModelPackage.DOCUMENT_ROOT__CONTENT_ITEMS:
				// Clearing first and then adding leaves the list holding exactly newValue's items
				// in their order. Items still contained elsewhere are moved here.
				getContentItems().clear();
				getContentItems().addAll((Collection<? extends MContentItems>) newValue);
				return;
			case CMSModelPackage.DOCUMENT_ROOT__CONTENTS:
				getContents().clear();
				getContents().addAll((Collection<? extends MCategories>) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case CMSModelPackage.DOCUMENT_ROOT__MIXED:
				// Unsetting empties each collection but keeps the object, so a later get returns
				// the same instance, now empty.
				getMixed().clear();
				return;
			case CMSModelPackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP:
				getXMLNSPrefixMap().clear();
				return;
			case CMSModelPackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION:
				getXSISchemaLocation().clear();
				return;
			case CMSModelPackage.DOCUMENT_ROOT__CONTENT_ITEMS:
				getContentItems().clear();
				return;
			case CMSModelPackage.DOCUMENT_ROOT__CONTENTS:
				getContents().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case CMSModelPackage.DOCUMENT_ROOT__MIXED:
				// An empty collection counts as not set, the same state as one never created,
				// which matches what eUnset leaves.
				return mixed != null && !mixed.isEmpty();
			case CMSModelPackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP:
				return xMLNSPrefixMap != null && !xMLNSPrefixMap.isEmpty();
			case CMSModelPackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION:
				return xSISchemaLocation != null && !xSISchemaLocation.isEmpty();
			case CMSModelPackage.DOCUMENT_ROOT__CONTENT_ITEMS:
				return contentItems != null && !contentItems.isEmpty();
			case CMSModelPackage.DOCUMENT_ROOT__CONTENTS:
				return contents != null && !contents.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		// Only mixed is printed and the other collections are left out; a proxy prints only the
		// superclass text.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (mixed: "); //$NON-NLS-1$
		result.append(mixed);
		result.append(')');
		return result.toString();
	}

} // DocumentRootImpl
