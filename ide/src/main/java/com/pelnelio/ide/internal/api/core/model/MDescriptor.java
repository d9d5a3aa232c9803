/*
 * Extends the describable model with the two features that carry a descriptor's properties: a
 * containment map of string entries, and a property scope string.
 */
package com.pelnelio.ide.internal.api.core.model;

import org.eclipse.emf.common.util.EMap;

/**
 * A representation of the model object '<em><b>MDescriptor</b></em>': a describable object with a
 * string to string property map. Keys are property ids, i.e. property scope and key joined by a
 * '.'; values are the string form of the property values.
 *
 * @see com.pelnelio.ide.internal.api.core.model.IDEModelPackage#getMDescriptor()
 * @model
 */
public interface MDescriptor extends MDescribable {

	/**
	 * Returns the value of the '<em><b>Properties</b></em>' map. The key is of type
	 * {@link java.lang.String}, and the value is of type {@link java.lang.String}.
	 */
	EMap<String, String> getProperties();

	/**
	 * Returns the value of the '<em><b>Property Scope</b></em>' attribute.
	 */
	String getPropertyScope();

	/**
	 * Sets the property scope; for example, scope "foo" with key "bar" gives the property id
	 * "foo.bar".
	 */
	void setPropertyScope(String value);

} // MDescriptor
