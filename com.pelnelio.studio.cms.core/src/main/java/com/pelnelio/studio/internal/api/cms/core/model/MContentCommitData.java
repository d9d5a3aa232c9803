package com.pelnelio.studio.internal.api.cms.core.model;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>MContent Commit Data</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData#getProject <em>Project</em>}</li>
 *   <li>{@link com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData#getUserName <em>User Name</em>}</li>
 *   <li>{@link com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData#getCommitMessage <em>Commit Message</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getMContentCommitData()
 * @model
 * @generated
 */
public interface MContentCommitData extends EObject {
    /**
   * Returns the value of the '<em><b>Project</b></em>' reference.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Project</em>' reference isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Project</em>' reference.
   * @see #setProject(MContentProject)
   * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getMContentCommitData_Project()
   * @model
   * @generated
   */
  MContentProject getProject();

      /**
   * Sets the value of the '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData#getProject <em>Project</em>}' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Project</em>' reference.
   * @see #getProject()
   * @generated
   */
  void setProject(MContentProject value);

      /**
   * Returns the value of the '<em><b>User Name</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>User Name</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>User Name</em>' attribute.
   * @see #setUserName(String)
   * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getMContentCommitData_UserName()
   * @model
   * @generated
   */
  String getUserName();

      /**
   * Sets the value of the '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData#getUserName <em>User Name</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>User Name</em>' attribute.
   * @see #getUserName()
   * @generated
   */
  void setUserName(String value);

      /**
   * Returns the value of the '<em><b>Commit Message</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Commit Message</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Commit Message</em>' attribute.
   * @see #setCommitMessage(String)
   * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getMContentCommitData_CommitMessage()
   * @model
   * @generated
   */
  String getCommitMessage();

      /**
   * Sets the value of the '{@link com.pelnelio.studio.internal.api.cms.core.model.MContentCommitData#getCommitMessage <em>Commit Message</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Commit Message</em>' attribute.
   * @see #getCommitMessage()
   * @generated
   */
  void setCommitMessage(String value);

    } // MContentCommitData
