/*
 * Holds a descriptor's id, name, label, description, property scope and string-to-string property
 * map, and exposes them through typed accessors and through EMF's reflective eGet, eSet, eUnset
 * and eIsSet, which dispatch on the MDESCRIPTOR__ feature ids. Every typed setter stores the new
 * value first and then sends a SET notification with the old and new value, but only when
 * eNotificationRequired() reports that one is needed. The property map is created on first access
 * and holds StringToStringMapImpl entries, so reflective access and eInverseRemove go through
 * getProperties() rather than the field. Feature ids not handled here fall through to the
 * superclass.
 */
package com.pelnelio.ide.internal.api.core.model.impl;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>MDescriptor</b></em>'. Generated classes of other
 * models extend it and hand every feature id below
 * {@link IDEModelPackage#MDESCRIPTOR_FEATURE_COUNT} to it.
 */
public class MDescriptorImpl extends MinimalEObjectImpl.Container implements MDescriptor {

	/**
	 * Every scalar default is null, so eUnset restores null and eIsSet counts any non-null value,
	 * even an empty string, as set.
	 */
	protected static final String ID_EDEFAULT = null;

	protected String id = ID_EDEFAULT;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	protected static final String LABEL_EDEFAULT = null;

	protected String label = LABEL_EDEFAULT;

	protected static final String DESCRIPTION_EDEFAULT = null;

	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * Null until getProperties() first runs; the methods below reach the map through
	 * getProperties(), and only eIsSet reads the field directly, counting null as unset.
	 */
	protected EMap<String, String> properties;

	protected static final String PROPERTY_SCOPE_EDEFAULT = null;

	protected String propertyScope = PROPERTY_SCOPE_EDEFAULT;

	protected MDescriptorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// The MDescriptor class from the package instance is what MinimalEObjectImpl uses to look
		// up features reflectively.
		return IDEModelPackage.eINSTANCE.getMDescriptor();
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String newId) {
		// The old value is kept so the notification can report both values; assigning an equal
		// value still sends a notification.
		String oldId = id;
		id = newId;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MDESCRIPTOR__ID, oldId, id));
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MDESCRIPTOR__NAME, oldName, name));
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String newLabel) {
		String oldLabel = label;
		label = newLabel;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MDESCRIPTOR__LABEL, oldLabel, label));
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MDESCRIPTOR__DESCRIPTION, oldDescription, description));
	}

	@Override
	public EMap<String, String> getProperties() {
		if (properties == null) {
			// The EcoreEMap stores StringToStringMapImpl objects of the StringToStringMap class as
			// entries, contained by this object under MDESCRIPTOR__PROPERTIES, so each entry has
			// this descriptor as its container.
			properties = new EcoreEMap<String, String>(IDEModelPackage.eINSTANCE.getStringToStringMap(), StringToStringMapImpl.class, this, IDEModelPackage.MDESCRIPTOR__PROPERTIES);
		}
		return properties;
	}

	@Override
	public String getPropertyScope() {
		return propertyScope;
	}

	@Override
	public void setPropertyScope(String newPropertyScope) {
		String oldPropertyScope = propertyScope;
		propertyScope = newPropertyScope;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MDESCRIPTOR__PROPERTY_SCOPE, oldPropertyScope, propertyScope));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case IDEModelPackage.MDESCRIPTOR__PROPERTIES:
				// When a contained entry is detached from the other end, basicRemove drops it from
				// the entry list without calling back to that end, and adds any notification to
				// msgs.
				return ((InternalEList<?>) getProperties()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case IDEModelPackage.MDESCRIPTOR__ID:
				return getId();
			case IDEModelPackage.MDESCRIPTOR__NAME:
				return getName();
			case IDEModelPackage.MDESCRIPTOR__LABEL:
				return getLabel();
			case IDEModelPackage.MDESCRIPTOR__DESCRIPTION:
				return getDescription();
			case IDEModelPackage.MDESCRIPTOR__PROPERTIES:
				// Callers asking for the core type get the EMap with its entry objects; all others
				// get the plain java.util.Map view that map() returns.
				if (coreType)
					return getProperties();
				else
					return getProperties().map();
			case IDEModelPackage.MDESCRIPTOR__PROPERTY_SCOPE:
				return getPropertyScope();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case IDEModelPackage.MDESCRIPTOR__ID:
				setId((String) newValue);
				return;
			case IDEModelPackage.MDESCRIPTOR__NAME:
				setName((String) newValue);
				return;
			case IDEModelPackage.MDESCRIPTOR__LABEL:
				setLabel((String) newValue);
				return;
			case IDEModelPackage.MDESCRIPTOR__DESCRIPTION:
				setDescription((String) newValue);
				return;
			case IDEModelPackage.MDESCRIPTOR__PROPERTIES:
				((EStructuralFeature.Setting) getProperties()).set(newValue);
				return;
			case IDEModelPackage.MDESCRIPTOR__PROPERTY_SCOPE:
				setPropertyScope((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case IDEModelPackage.MDESCRIPTOR__ID:
				setId(ID_EDEFAULT);
				return;
			case IDEModelPackage.MDESCRIPTOR__NAME:
				setName(NAME_EDEFAULT);
				return;
			case IDEModelPackage.MDESCRIPTOR__LABEL:
				setLabel(LABEL_EDEFAULT);
				return;
			case IDEModelPackage.MDESCRIPTOR__DESCRIPTION:
				setDescription(DESCRIPTION_EDEFAULT);
				return;
			case IDEModelPackage.MDESCRIPTOR__PROPERTIES:
				// Clearing keeps the map instance, and eIsSet then reports the feature as unset
				// because the map is empty.
				getProperties().clear();
				return;
			case IDEModelPackage.MDESCRIPTOR__PROPERTY_SCOPE:
				setPropertyScope(PROPERTY_SCOPE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case IDEModelPackage.MDESCRIPTOR__ID:
				return id != null;
			case IDEModelPackage.MDESCRIPTOR__NAME:
				return name != null;
			case IDEModelPackage.MDESCRIPTOR__LABEL:
				return label != null;
			case IDEModelPackage.MDESCRIPTOR__DESCRIPTION:
				return description != null;
			case IDEModelPackage.MDESCRIPTOR__PROPERTIES:
				// A map that was never created and a map that is empty both count as unset.
				return properties != null && !properties.isEmpty();
			case IDEModelPackage.MDESCRIPTOR__PROPERTY_SCOPE:
				return propertyScope != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy is printed by the superclass alone, without any feature values.
		if (eIsProxy())
			return super.toString();

		// Description and the property map are left out of the text; each null field prints as
		// "null".
		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (id: "); //$NON-NLS-1$
		result.append(id);
		result.append(", name: "); //$NON-NLS-1$
		result.append(name);
		result.append(", label: "); //$NON-NLS-1$
		result.append(label);
		result.append(", propertyScope: "); //$NON-NLS-1$
		result.append(propertyScope);
		result.append(')');
		return result.toString();
	}

} // MDescriptorImpl
