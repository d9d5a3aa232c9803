package com.pelnelio.studio.internal.api.cms.core.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc -->
 * A representation of the literals of the enumeration '<em><b>Content Type</b></em>',
 * and utility methods for working with them.
 * <!-- end-user-doc -->
 * @see com.pelnelio.studio.internal.api.cms.core.model.CMSModelPackage#getContentType()
 * @model
 * @generated
 */
public enum ContentType implements Enumerator {
    /**
   * The '<em><b>UNDEFINED</b></em>' literal object.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #UNDEFINED
   * @model
   * @generated
   * @ordered
   */
  UNDEFINED(0, "UNDEFINED", "UNDEFINED"),

      /**
   * The '<em><b>Presentations</b></em>' literal object.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #PRESENTATIONS
   * @model name="Presentations" literal="PRESENTATIONS"
   * @generated
   * @ordered
   */
  PRESENTATIONS(1, "Presentations", "PRESENTATIONS"),
            /**
   * The '<em><b>University</b></em>' literal object.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #UNIVERSITY
   * @model name="University" literal="UNIVERSITY"
   * @generated
   * @ordered
   */
  UNIVERSITY(2, "University", "UNIVERSITY"),

      /**
   * The '<em><b>Kit Docs</b></em>' literal object.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #KIT_DOCS
   * @model name="KitDocs" literal="KITDOCS"
   * @generated
   * @ordered
   */
  KIT_DOCS(3, "KitDocs", "KITDOCS"),
            /**
   * The '<em><b>App Notes</b></em>' literal object.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #APP_NOTES
   * @model name="AppNotes" literal="APPNOTES"
   * @generated
   * @ordered
   */
  APP_NOTES(4, "AppNotes", "APPNOTES"),
            /**
   * The '<em><b>Demos</b></em>' literal object.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #DEMOS
   * @model name="Demos"
   * @generated
   * @ordered
   */
  DEMOS(5, "Demos", "Demos"),

      /**
   * The '<em><b>Software Docs</b></em>' literal object.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #SOFTWARE_DOCS
   * @model name="SoftwareDocs" literal="SOFTWAREDOCS"
   * @generated
   * @ordered
   */
  SOFTWARE_DOCS(6, "SoftwareDocs", "SOFTWAREDOCS");

      /**
   * The '<em><b>UNDEFINED</b></em>' literal value.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #UNDEFINED
   * @generated
   * @ordered
   */
  public static final int UNDEFINED_VALUE = 0;

      /**
   * The '<em><b>Presentations</b></em>' literal value.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #PRESENTATIONS
   * @generated
   * @ordered
   */
  public static final int PRESENTATIONS_VALUE = 1;
        /**
   * The '<em><b>University</b></em>' literal value.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #UNIVERSITY
   * @generated
   * @ordered
   */
  public static final int UNIVERSITY_VALUE = 2;

      /**
   * The '<em><b>Kit Docs</b></em>' literal value.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #KIT_DOCS
   * @generated
   * @ordered
   */
  public static final int KIT_DOCS_VALUE = 3;
        /**
   * The '<em><b>App Notes</b></em>' literal value.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #APP_NOTES
   * @generated
   * @ordered
   */
  public static final int APP_NOTES_VALUE = 4;
        /**
   * The '<em><b>Demos</b></em>' literal value.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #DEMOS
   * @generated
   * @ordered
   */
  public static final int DEMOS_VALUE = 5;

      /**
   * The '<em><b>Software Docs</b></em>' literal value.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #SOFTWARE_DOCS
   * @generated
   * @ordered
   */
  public static final int SOFTWARE_DOCS_VALUE = 6;

      /**
   * An array of all the '<em><b>Content Type</b></em>' enumerators.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  private static final ContentType[] VALUES_ARRAY =
    new ContentType[] {
      UNDEFINED,
      PRESENTATIONS,
      UNIVERSITY,
      KIT_DOCS,
      APP_NOTES,
      DEMOS,
      SOFTWARE_DOCS,
    };

      /**
   * A public read-only list of all the '<em><b>Content Type</b></em>' enumerators.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public static final List<ContentType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

      /**
   * Returns the '<em><b>Content Type</b></em>' literal with the specified literal value.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public static ContentType get(final String literal) {
    for (int i = 0; i < VALUES_ARRAY.length; ++i) {
      ContentType result = VALUES_ARRAY[i];
      if (result.toString().equals(literal)) {
        return result;
      }
    }
    return null;
  }

      /**
   * Returns the '<em><b>Content Type</b></em>' literal with the specified name.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public static ContentType getByName(final String name) {
    for (int i = 0; i < VALUES_ARRAY.length; ++i) {
      ContentType result = VALUES_ARRAY[i];
      if (result.getName().equals(name)) {
        return result;
      }
    }
    return null;
  }

      /**
   * Returns the '<em><b>Content Type</b></em>' literal with the specified integer value.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public static ContentType get(int value) {
    switch (value) {
      case UNDEFINED_VALUE: return UNDEFINED;
      case PRESENTATIONS_VALUE: return PRESENTATIONS;
      case UNIVERSITY_VALUE: return UNIVERSITY;
      case KIT_DOCS_VALUE: return KIT_DOCS;
      case APP_NOTES_VALUE: return APP_NOTES;
      case DEMOS_VALUE: return DEMOS;
      case SOFTWARE_DOCS_VALUE: return SOFTWARE_DOCS;
    }
    return null;
  }

      /**
   * Only this class can construct instances.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  private ContentType(int value, String name, String literal) {
    this.value = value;
    this.name = name;
    this.literal = literal;
  }

      /**
   * The literal value of the enumerator.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  private final int value;

      /**
   * The name of the enumerator.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  private final String name;

      /**
   * The literal of the enumerator.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  private final String literal;

      /**
   * Returns the literal value of the enumerator, which is its int value.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public int getValue() {
    return value;
  }

      /**
   * Returns the name of the enumerator.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public String getName() {
    return name;
  }

      /**
   * Returns the literal value of the enumerator, which is its string representation.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public String getLiteral() {
    return literal;
  }

      /**
   * Returns the literal value of the enumerator, which is its string representation.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public String toString() {
    return literal;
  }

} //ContentType
