/*
 * EMF model class adding four attributes to MDescriptorImpl: an enum content type and three
 * strings. Each setter stores the value and notifies listeners with the old and new values. The
 * reflective methods send this class's feature ids to its getters and setters and pass every other
 * id to the superclass, so the descriptor features keep their own handling. eUnset restores each
 * default through its setter, so listeners also see unsets.
 */
package com.pelnelio.studio.internal.api.cms.core.model.impl;

import com.pelnelio.ide.internal.api.core.model.impl.MDescriptorImpl;
import com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage;
import com.pelnelio.studio.internal.api.cms.core.model.ContentType;
import com.pelnelio.studio.internal.api.cms.core.model.MContentItem;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>MContentItem</b></em>'. The descriptor features
 * (ids 0 to 5) are handled by the IDE model's descriptor; the content type, content root, opened
 * resource and opened folder follow them.
 */
public class MContentItemImpl extends MDescriptorImpl implements MContentItem {

	/**
	 * The default value of the '{@link #getContentType() <em>Content Type</em>}' attribute: the
	 * first literal.
	 */
	protected static final ContentType CONTENT_TYPE_EDEFAULT = ContentType.UNDEFINED;

	/**
	 * Never null through this class's methods, since the setter maps null to the default and
	 * eUnset sets the default.
	 */
	protected ContentType contentType = CONTENT_TYPE_EDEFAULT;

	protected static final String CONTENT_ROOT_EDEFAULT = null;

	protected String contentRoot = CONTENT_ROOT_EDEFAULT;

	protected static final String OPENED_RESOURCE_EDEFAULT = null;

	protected String openedResource = OPENED_RESOURCE_EDEFAULT;

	protected static final String OPENED_FOLDER_EDEFAULT = null;

	protected String openedFolder = OPENED_FOLDER_EDEFAULT;

	protected MContentItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return CMSModelPackage.Literals.MCONTENT_ITEM;
	}

	@Override
	public ContentType getContentType() {
		return contentType;
	}

	/**
	 * A null value sets the default type.
	 */
	@Override
	public void setContentType(ContentType newContentType) {
		ContentType oldContentType = contentType;
		// Example: after a non-default type was set, setContentType(null) stores UNDEFINED and
		// notifies with the old type and UNDEFINED, and eIsSet then returns false.
		contentType = newContentType == null ? CONTENT_TYPE_EDEFAULT : newContentType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, CMSModelPackage.MCONTENT_ITEM__CONTENT_TYPE, oldContentType, contentType));
	}

	@Override
	public String getContentRoot() {
		return contentRoot;
	}

	@Override
	public void setContentRoot(String newContentRoot) {
		// There is no check against the current value, so setting the same string again still
		// sends a notification when adapters listen.
		String oldContentRoot = contentRoot;
		contentRoot = newContentRoot;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, CMSModelPackage.MCONTENT_ITEM__CONTENT_ROOT, oldContentRoot, contentRoot));
	}

	@Override
	public String getOpenedResource() {
		return openedResource;
	}

	@Override
	public void setOpenedResource(String newOpenedResource) {
		String oldOpenedResource = openedResource;
		openedResource = newOpenedResource;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, CMSModelPackage.MCONTENT_ITEM__OPENED_RESOURCE, oldOpenedResource, openedResource));
	}

	@Override
	public String getOpenedFolder() {
		return openedFolder;
	}

	@Override
	public void setOpenedFolder(String newOpenedFolder) {
		String oldOpenedFolder = openedFolder;
		openedFolder = newOpenedFolder;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, CMSModelPackage.MCONTENT_ITEM__OPENED_FOLDER, oldOpenedFolder, openedFolder));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case CMSModelPackage.MCONTENT_ITEM__CONTENT_TYPE:
				return getContentType();
			case CMSModelPackage.MCONTENT_ITEM__CONTENT_ROOT:
				return getContentRoot();
			case CMSModelPackage.MCONTENT_ITEM__OPENED_RESOURCE:
				return getOpenedResource();
			case CMSModelPackage.MCONTENT_ITEM__OPENED_FOLDER:
				return getOpenedFolder();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case CMSModelPackage.MCONTENT_ITEM__CONTENT_TYPE:
				// A null newValue reaches setContentType and becomes the default type.
				setContentType((ContentType) newValue);
				return;
			case CMSModelPackage.MCONTENT_ITEM__CONTENT_ROOT:
				setContentRoot((String) newValue);
				return;
			case CMSModelPackage.MCONTENT_ITEM__OPENED_RESOURCE:
				setOpenedResource((String) newValue);
				return;
			case CMSModelPackage.MCONTENT_ITEM__OPENED_FOLDER:
				setOpenedFolder((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case CMSModelPackage.MCONTENT_ITEM__CONTENT_TYPE:
				// Each unset goes through its setter, so a SET notification is sent with the
				// default as the new value.
				setContentType(CONTENT_TYPE_EDEFAULT);
				return;
			case CMSModelPackage.MCONTENT_ITEM__CONTENT_ROOT:
				setContentRoot(CONTENT_ROOT_EDEFAULT);
				return;
			case CMSModelPackage.MCONTENT_ITEM__OPENED_RESOURCE:
				setOpenedResource(OPENED_RESOURCE_EDEFAULT);
				return;
			case CMSModelPackage.MCONTENT_ITEM__OPENED_FOLDER:
				setOpenedFolder(OPENED_FOLDER_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case CMSModelPackage.MCONTENT_ITEM__CONTENT_TYPE:
				// Enum literals are single instances, so an identity comparison is enough. Setting
				// UNDEFINED explicitly reads as not set, the same as never setting it.
				return contentType != CONTENT_TYPE_EDEFAULT;
			case CMSModelPackage.MCONTENT_ITEM__CONTENT_ROOT:
				// The string defaults are null, so each of these checks is true exactly when the
				// value is not null.
				return CONTENT_ROOT_EDEFAULT == null ? contentRoot != null : !CONTENT_ROOT_EDEFAULT.equals(contentRoot);
			case CMSModelPackage.MCONTENT_ITEM__OPENED_RESOURCE:
				return OPENED_RESOURCE_EDEFAULT == null ? openedResource != null : !OPENED_RESOURCE_EDEFAULT.equals(openedResource);
			case CMSModelPackage.MCONTENT_ITEM__OPENED_FOLDER:
				return OPENED_FOLDER_EDEFAULT == null ? openedFolder != null : !OPENED_FOLDER_EDEFAULT.equals(openedFolder);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		// Only this class's four attributes are appended after the superclass text, with null
		// printed for unset strings.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (contentType: "); //$NON-NLS-1$
		result.append(contentType);
		result.append(", contentRoot: "); //$NON-NLS-1$
		result.append(contentRoot);
		result.append(", openedResource: "); //$NON-NLS-1$
		result.append(openedResource);
		result.append(", openedFolder: "); //$NON-NLS-1$
		result.append(openedFolder);
		result.append(')');
		return result.toString();
	}

} // MContentItemImpl
