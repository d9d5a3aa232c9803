/*
 * Represents one key/value pair of a descriptor's property map as a contained EMF object, so each
 * entry takes part in containment, notification and reflective access like any other model object.
 * The map works with entries through the BasicEMap.Entry methods, which delegate to the typed
 * accessors that send SET notifications, and it keeps each entry's hash through getHash and
 * setHash.
 */
package com.pelnelio.ide.internal.api.core.model.impl;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>String To String Map</b></em>': one entry of
 * {@link com.pelnelio.ide.internal.api.core.model.MDescriptor#getProperties()}.
 */
public class StringToStringMapImpl extends MinimalEObjectImpl.Container implements BasicEMap.Entry<String, String> {

	/**
	 * Key and value start as null; eUnset resets them to null and eIsSet compares against null.
	 */
	protected String key = null;

	protected String value = null;

	/**
	 * -1 means the hash has not been computed yet; getHash fills it from the key on its first
	 * call.
	 */
	protected int hash = -1;

	protected StringToStringMapImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return IDEModelPackage.eINSTANCE.getStringToStringMap();
	}

	public String getTypedKey() {
		return key;
	}

	public void setTypedKey(String newKey) {
		String oldKey = key;
		key = newKey;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.STRING_TO_STRING_MAP__KEY, oldKey, key));
	}

	public String getTypedValue() {
		return value;
	}

	public void setTypedValue(String newValue) {
		String oldValue = value;
		value = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.STRING_TO_STRING_MAP__VALUE, oldValue, value));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case IDEModelPackage.STRING_TO_STRING_MAP__KEY:
				return getTypedKey();
			case IDEModelPackage.STRING_TO_STRING_MAP__VALUE:
				return getTypedValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case IDEModelPackage.STRING_TO_STRING_MAP__KEY:
				setTypedKey((String) newValue);
				return;
			case IDEModelPackage.STRING_TO_STRING_MAP__VALUE:
				setTypedValue((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case IDEModelPackage.STRING_TO_STRING_MAP__KEY:
				setTypedKey(null);
				return;
			case IDEModelPackage.STRING_TO_STRING_MAP__VALUE:
				setTypedValue(null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case IDEModelPackage.STRING_TO_STRING_MAP__KEY:
				return key != null;
			case IDEModelPackage.STRING_TO_STRING_MAP__VALUE:
				return value != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int getHash() {
		if (hash == -1) {
			Object theKey = getKey();
			// A null key hashes to 0; for example, key "a" stores "a".hashCode(), which is 97, and
			// later calls return that cached value.
			hash = (theKey == null ? 0 : theKey.hashCode());
		}
		return hash;
	}

	@Override
	public void setHash(int hash) {
		// Lets the owning map store a hash it has already computed, in place of the one getHash
		// would derive.
		this.hash = hash;
	}

	@Override
	public String getKey() {
		return getTypedKey();
	}

	@Override
	public void setKey(String key) {
		setTypedKey(key);
	}

	@Override
	public String getValue() {
		return getTypedValue();
	}

	@Override
	public String setValue(String value) {
		// Returns the previous value, as Map.Entry.setValue requires, while the typed setter sends
		// the notification.
		String oldValue = getValue();
		setTypedValue(value);
		return oldValue;
	}

	/**
	 * Returns the map that holds this entry.
	 */
	@SuppressWarnings("unchecked")
	public EMap<String, String> getEMap() {
		// An entry that has not been placed in any map has no container, and the method returns
		// null.
		EObject container = eContainer();
		return container == null ? null : (EMap<String, String>) container.eGet(eContainmentFeature());
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();
		// Prints key=value; a null key or value prints as "null".
		return key + "=" + value; //$NON-NLS-1$
	}

} // StringToStringMapImpl
