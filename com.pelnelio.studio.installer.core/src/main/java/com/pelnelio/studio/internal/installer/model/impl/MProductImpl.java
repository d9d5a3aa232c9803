/*
 * Holds the five string attributes of an MProduct model object on top of the state of
 * MPackageImpl, and exposes them through typed getters and setters and through EMF's reflective
 * access by feature ID. Each setter stores the new value and, when adapters are listening, sends a
 * SET notification with the old and new values and the attribute's MPRODUCT__ feature ID. eGet,
 * eSet, eUnset and eIsSet map those feature IDs onto the accessors and pass any other ID to the
 * superclass, so inherited features keep working through the same calls. Every attribute defaults
 * to null, and null is what eIsSet treats as unset.
 */
package com.pelnelio.studio.internal.installer.model.impl;

import com.pelnelio.studio.internal.installer.model.MProduct;
import com.pelnelio.studio.internal.installer.model.PackageModelPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>MProduct</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.pelnelio.studio.internal.installer.model.impl.MProductImpl#getInstallationRelativePath <em>Installation Relative Path</em>}</li>
 *   <li>{@link com.pelnelio.studio.internal.installer.model.impl.MProductImpl#getLauncher <em>Launcher</em>}</li>
 *   <li>{@link com.pelnelio.studio.internal.installer.model.impl.MProductImpl#getProductProfileId <em>Product Profile Id</em>}</li>
 *   <li>{@link com.pelnelio.studio.internal.installer.model.impl.MProductImpl#getRequiredNamespaces <em>Required Namespaces</em>}</li>
 *   <li>{@link com.pelnelio.studio.internal.installer.model.impl.MProductImpl#getOptionalNamespaces <em>Optional Namespaces</em>}</li>
 * </ul>
 */
public class MProductImpl extends MPackageImpl implements MProduct {
	/**
	 * The default value of the '{@link #getInstallationRelativePath() <em>Installation Relative Path</em>}' attribute.
	 * @see #getInstallationRelativePath()
	 */
	protected static final String INSTALLATION_RELATIVE_PATH_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getInstallationRelativePath() <em>Installation Relative Path</em>}' attribute.
	 * @see #getInstallationRelativePath()
	 */
	protected String installationRelativePath = INSTALLATION_RELATIVE_PATH_EDEFAULT;

	/**
	 * The default value of the '{@link #getLauncher() <em>Launcher</em>}' attribute.
	 * @see #getLauncher()
	 */
	protected static final String LAUNCHER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLauncher() <em>Launcher</em>}' attribute.
	 * @see #getLauncher()
	 */
	protected String launcher = LAUNCHER_EDEFAULT;

	/**
	 * The default value of the '{@link #getProductProfileId() <em>Product Profile Id</em>}' attribute.
	 * @see #getProductProfileId()
	 */
	protected static final String PRODUCT_PROFILE_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getProductProfileId() <em>Product Profile Id</em>}' attribute.
	 * @see #getProductProfileId()
	 */
	protected String productProfileId = PRODUCT_PROFILE_ID_EDEFAULT;

	/**
	 * The default value of the '{@link #getRequiredNamespaces() <em>Required Namespaces</em>}' attribute.
	 * @see #getRequiredNamespaces()
	 */
	protected static final String REQUIRED_NAMESPACES_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getRequiredNamespaces() <em>Required Namespaces</em>}' attribute.
	 * @see #getRequiredNamespaces()
	 */
	protected String requiredNamespaces = REQUIRED_NAMESPACES_EDEFAULT;

	/**
	 * The default value of the '{@link #getOptionalNamespaces() <em>Optional Namespaces</em>}' attribute.
	 * @see #getOptionalNamespaces()
	 */
	protected static final String OPTIONAL_NAMESPACES_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getOptionalNamespaces() <em>Optional Namespaces</em>}' attribute.
	 * @see #getOptionalNamespaces()
	 */
	protected String optionalNamespaces = OPTIONAL_NAMESPACES_EDEFAULT;

	/**
	 * Protected, so code outside the package and its subclasses gets instances through
	 * PackageModelFactoryImpl.createMProduct.
	 */
	protected MProductImpl() {
		super();
	}

	/**
	 * The MPRODUCT meta-class returned here is what EMF uses as this object's class unless another
	 * is set, and the MPRODUCT__ feature IDs handled below are defined relative to it.
	 */
	@Override
	protected EClass eStaticClass() {
		return PackageModelPackage.Literals.MPRODUCT;
	}

	/**
	 * A plain field read with no default substitution, so it returns null until a value has been
	 * set.
	 */
	@Override
	public String getInstallationRelativePath() {
		return installationRelativePath;
	}

	@Override
	public void setInstallationRelativePath(String newInstallationRelativePath) {
		// The old value is captured before the assignment so the notification can report both
		// values; there is no equality check, so setting the same value again still notifies
		// listeners.
		String oldInstallationRelativePath = installationRelativePath;
		installationRelativePath = newInstallationRelativePath;
		// eNotificationRequired lets the setter skip building the notification object when
		// delivery is off or no adapters are attached; the field is updated either way.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, PackageModelPackage.MPRODUCT__INSTALLATION_RELATIVE_PATH, oldInstallationRelativePath, installationRelativePath));
	}

	@Override
	public String getLauncher() {
		return launcher;
	}

	@Override
	public void setLauncher(String newLauncher) {
		// Same shape as the other setters: the field changes whether or not anyone listens, and
		// only the notification depends on eNotificationRequired.
		String oldLauncher = launcher;
		launcher = newLauncher;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, PackageModelPackage.MPRODUCT__LAUNCHER, oldLauncher, launcher));
	}

	@Override
	public String getProductProfileId() {
		return productProfileId;
	}

	@Override
	public void setProductProfileId(String newProductProfileId) {
		String oldProductProfileId = productProfileId;
		productProfileId = newProductProfileId;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, PackageModelPackage.MPRODUCT__PRODUCT_PROFILE_ID, oldProductProfileId, productProfileId));
	}

	@Override
	public String getRequiredNamespaces() {
		return requiredNamespaces;
	}

	@Override
	public void setRequiredNamespaces(String newRequiredNamespaces) {
		String oldRequiredNamespaces = requiredNamespaces;
		requiredNamespaces = newRequiredNamespaces;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, PackageModelPackage.MPRODUCT__REQUIRED_NAMESPACES, oldRequiredNamespaces, requiredNamespaces));
	}

	@Override
	public String getOptionalNamespaces() {
		return optionalNamespaces;
	}

	@Override
	public void setOptionalNamespaces(String newOptionalNamespaces) {
		String oldOptionalNamespaces = optionalNamespaces;
		optionalNamespaces = newOptionalNamespaces;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, PackageModelPackage.MPRODUCT__OPTIONAL_NAMESPACES, oldOptionalNamespaces, optionalNamespaces));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// resolve and coreType do not matter for these five plain string features; they are passed
		// on only when the superclass handles an inherited feature ID.
		switch (featureID) {
			case PackageModelPackage.MPRODUCT__INSTALLATION_RELATIVE_PATH:
				return getInstallationRelativePath();
			case PackageModelPackage.MPRODUCT__LAUNCHER:
				return getLauncher();
			case PackageModelPackage.MPRODUCT__PRODUCT_PROFILE_ID:
				return getProductProfileId();
			case PackageModelPackage.MPRODUCT__REQUIRED_NAMESPACES:
				return getRequiredNamespaces();
			case PackageModelPackage.MPRODUCT__OPTIONAL_NAMESPACES:
				return getOptionalNamespaces();
		}
		// Feature IDs not listed above, such as the inherited package features, are answered by
		// the superclass.
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// newValue is cast to String without a check, so a non-String value for one of these IDs
		// throws ClassCastException; null is accepted and clears the attribute.
		switch (featureID) {
			case PackageModelPackage.MPRODUCT__INSTALLATION_RELATIVE_PATH:
				setInstallationRelativePath((String)newValue);
				return;
			case PackageModelPackage.MPRODUCT__LAUNCHER:
				setLauncher((String)newValue);
				return;
			case PackageModelPackage.MPRODUCT__PRODUCT_PROFILE_ID:
				setProductProfileId((String)newValue);
				return;
			case PackageModelPackage.MPRODUCT__REQUIRED_NAMESPACES:
				setRequiredNamespaces((String)newValue);
				return;
			case PackageModelPackage.MPRODUCT__OPTIONAL_NAMESPACES:
				setOptionalNamespaces((String)newValue);
				return;
		}
		// Any other ID goes to the superclass, which handles inherited features.
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Unsetting goes through the normal setter with the null default, so listeners receive a
		// SET notification carrying null rather than a separate unset notification.
		switch (featureID) {
			case PackageModelPackage.MPRODUCT__INSTALLATION_RELATIVE_PATH:
				setInstallationRelativePath(INSTALLATION_RELATIVE_PATH_EDEFAULT);
				return;
			case PackageModelPackage.MPRODUCT__LAUNCHER:
				setLauncher(LAUNCHER_EDEFAULT);
				return;
			case PackageModelPackage.MPRODUCT__PRODUCT_PROFILE_ID:
				setProductProfileId(PRODUCT_PROFILE_ID_EDEFAULT);
				return;
			case PackageModelPackage.MPRODUCT__REQUIRED_NAMESPACES:
				setRequiredNamespaces(REQUIRED_NAMESPACES_EDEFAULT);
				return;
			case PackageModelPackage.MPRODUCT__OPTIONAL_NAMESPACES:
				setOptionalNamespaces(OPTIONAL_NAMESPACES_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Because every default is null, each case reduces to a non-null test, and the equals
		// branch is reached only if a default becomes non-null. An empty string therefore counts
		// as set, while null counts as unset.
		switch (featureID) {
			case PackageModelPackage.MPRODUCT__INSTALLATION_RELATIVE_PATH:
				return INSTALLATION_RELATIVE_PATH_EDEFAULT == null ? installationRelativePath != null : !INSTALLATION_RELATIVE_PATH_EDEFAULT.equals(installationRelativePath);
			case PackageModelPackage.MPRODUCT__LAUNCHER:
				return LAUNCHER_EDEFAULT == null ? launcher != null : !LAUNCHER_EDEFAULT.equals(launcher);
			case PackageModelPackage.MPRODUCT__PRODUCT_PROFILE_ID:
				return PRODUCT_PROFILE_ID_EDEFAULT == null ? productProfileId != null : !PRODUCT_PROFILE_ID_EDEFAULT.equals(productProfileId);
			case PackageModelPackage.MPRODUCT__REQUIRED_NAMESPACES:
				return REQUIRED_NAMESPACES_EDEFAULT == null ? requiredNamespaces != null : !REQUIRED_NAMESPACES_EDEFAULT.equals(requiredNamespaces);
			case PackageModelPackage.MPRODUCT__OPTIONAL_NAMESPACES:
				return OPTIONAL_NAMESPACES_EDEFAULT == null ? optionalNamespaces != null : !OPTIONAL_NAMESPACES_EDEFAULT.equals(optionalNamespaces);
		}
		// IDs outside this class's own five attributes are answered by the superclass.
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy stands for an object that has not been resolved, so only the superclass text is
		// printed and none of the attribute values are.
		if (eIsProxy())
			return super.toString();

		// The five attributes are appended after the superclass text in declaration order, and
		// null prints as null; with only launcher set to run, the text ends in
		// (installationRelativePath: null, launcher: run, productProfileId: null,
		// requiredNamespaces: null, optionalNamespaces: null).
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (installationRelativePath: ");
		result.append(installationRelativePath);
		result.append(", launcher: ");
		result.append(launcher);
		result.append(", productProfileId: ");
		result.append(productProfileId);
		result.append(", requiredNamespaces: ");
		result.append(requiredNamespaces);
		result.append(", optionalNamespaces: ");
		result.append(optionalNamespaces);
		result.append(')');
		return result.toString();
	}

} // MProductImpl
