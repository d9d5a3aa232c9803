package com.pelnelio.studio.internal.api.cms.core.model;

import com.pelnelio.studio.internal.api.cms.core.model.impl.CMSModelFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage
 * @generated
 */
public interface CMSModelFactory extends EFactory {
    /**
   * The singleton instance of the factory.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  CMSModelFactory eINSTANCE = CMSModelFactoryImpl.init();

      /**
   * Returns a new object of class '<em>Document Root</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Document Root</em>'.
   * @generated
   */
  DocumentRoot createDocumentRoot();

      /**
   * Returns a new object of class '<em>MContent Item</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>MContent Item</em>'.
   * @generated
   */
  MContentItem createMContentItem();

      /**
   * Returns a new object of class '<em>MContent Project</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>MContent Project</em>'.
   * @generated
   */
  MContentProject createMContentProject();

      /**
   * Returns a new object of class '<em>MContent Commit Data</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>MContent Commit Data</em>'.
   * @generated
   */
  MContentCommitData createMContentCommitData();

      /**
   * Returns a new object of class '<em>MContent Items</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>MContent Items</em>'.
   * @generated
   */
  MContentItems createMContentItems();

      /**
   * Returns a new object of class '<em>MCategory</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>MCategory</em>'.
   * @generated
   */
  MCategory createMCategory();

      /**
   * Returns a new object of class '<em>MCategories</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>MCategories</em>'.
   * @generated
   */
  MCategories createMCategories();

      /**
   * Returns the package supported by this factory.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the package supported by this factory.
   * @generated
   */
  CMSModelPackage getCMSModelPackage();

    } // CMSModelFactory
