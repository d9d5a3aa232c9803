/*
 * EMF model class holding a commit's project reference, user name and commit message. Each setter
 * stores the value and then, when adapters listen, sends a SET notification with the old and new
 * values. The project may be a proxy: getProject resolves it on access and reports the swap with a
 * RESOLVE notification. basicGetProject, and eGet with resolve false, return the project as held.
 */
package com.pelnelio.studio.internal.api.cms.core.model.impl;

import com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage;
import com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData;
import com.pelnelio.studio.internal.api.cms.core.model.MContentProject;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>MContentCommitData</b></em>'. The project is
 * referenced, not contained, and resolved on access when it is a proxy.
 */
public class MContentCommitDataImpl extends EObjectImpl implements MContentCommitData {

	/**
	 * The cached value of the '{@link #getProject() <em>Project</em>}' reference.
	 */
	protected MContentProject project;

	protected static final String USER_NAME_EDEFAULT = null;

	protected String userName = USER_NAME_EDEFAULT;

	protected static final String COMMIT_MESSAGE_EDEFAULT = null;

	protected String commitMessage = COMMIT_MESSAGE_EDEFAULT;

	protected MContentCommitDataImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return CMSModelPackage.Literals.MCONTENT_COMMIT_DATA;
	}

	@Override
	public MContentProject getProject() {
		// Only a proxy is resolved. If resolution fails, eResolveProxy returns the same proxy, so
		// no notification is sent and the proxy stays in place.
		if (project != null && project.eIsProxy()) {
			InternalEObject oldProject = (InternalEObject) project;
			// The field is overwritten, so later calls return the resolved object at once.
			project = (MContentProject) eResolveProxy(oldProject);
			if (project != oldProject) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, CMSModelPackage.MCONTENT_COMMIT_DATA__PROJECT, oldProject, project));
			}
		}
		return project;
	}

	/**
	 * The project as held, without resolving a proxy.
	 */
	public MContentProject basicGetProject() {
		return project;
	}

	@Override
	public void setProject(MContentProject newProject) {
		MContentProject oldProject = project;
		project = newProject;
		// The notification carries the previous and new values, so listeners can see the change;
		// nothing is built when no adapter needs it.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, CMSModelPackage.MCONTENT_COMMIT_DATA__PROJECT, oldProject, project));
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public void setUserName(String newUserName) {
		String oldUserName = userName;
		userName = newUserName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, CMSModelPackage.MCONTENT_COMMIT_DATA__USER_NAME, oldUserName, userName));
	}

	@Override
	public String getCommitMessage() {
		return commitMessage;
	}

	@Override
	public void setCommitMessage(String newCommitMessage) {
		String oldCommitMessage = commitMessage;
		commitMessage = newCommitMessage;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, CMSModelPackage.MCONTENT_COMMIT_DATA__COMMIT_MESSAGE, oldCommitMessage, commitMessage));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case CMSModelPackage.MCONTENT_COMMIT_DATA__PROJECT:
				// With resolve false, a caller can read the reference without loading its target.
				if (resolve)
					return getProject();
				return basicGetProject();
			case CMSModelPackage.MCONTENT_COMMIT_DATA__USER_NAME:
				return getUserName();
			case CMSModelPackage.MCONTENT_COMMIT_DATA__COMMIT_MESSAGE:
				return getCommitMessage();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case CMSModelPackage.MCONTENT_COMMIT_DATA__PROJECT:
				setProject((MContentProject) newValue);
				return;
			case CMSModelPackage.MCONTENT_COMMIT_DATA__USER_NAME:
				setUserName((String) newValue);
				return;
			case CMSModelPackage.MCONTENT_COMMIT_DATA__COMMIT_MESSAGE:
				setCommitMessage((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case CMSModelPackage.MCONTENT_COMMIT_DATA__PROJECT:
				// Unsetting goes through the setter, so listeners get a SET notification whose new
				// value is null.
				setProject((MContentProject) null);
				return;
			case CMSModelPackage.MCONTENT_COMMIT_DATA__USER_NAME:
				setUserName(USER_NAME_EDEFAULT);
				return;
			case CMSModelPackage.MCONTENT_COMMIT_DATA__COMMIT_MESSAGE:
				setCommitMessage(COMMIT_MESSAGE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case CMSModelPackage.MCONTENT_COMMIT_DATA__PROJECT:
				// Checks the held value without resolving it, so a proxy counts as set.
				return project != null;
			case CMSModelPackage.MCONTENT_COMMIT_DATA__USER_NAME:
				// With a null default, this is true exactly when the name is not null; the commit
				// message check below works the same way.
				return USER_NAME_EDEFAULT == null ? userName != null : !USER_NAME_EDEFAULT.equals(userName);
			case CMSModelPackage.MCONTENT_COMMIT_DATA__COMMIT_MESSAGE:
				return COMMIT_MESSAGE_EDEFAULT == null ? commitMessage != null : !COMMIT_MESSAGE_EDEFAULT.equals(commitMessage);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		// The project is left out of the text; only the two strings are printed, shown as null
		// when unset.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (userName: "); //$NON-NLS-1$
		result.append(userName);
		result.append(", commitMessage: "); //$NON-NLS-1$
		result.append(commitMessage);
		result.append(')');
		return result.toString();
	}

} // MContentCommitDataImpl
