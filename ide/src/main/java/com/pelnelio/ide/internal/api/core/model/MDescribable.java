/*
 * Declares four plain string attributes that the descriptor model inherits. Each is optional,
 * single-valued and null by default.
 */
package com.pelnelio.ide.internal.api.core.model;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>MDescribable</b></em>': the id, name, label and
 * description shared by every described model object.
 *
 * @see com.pelnelio.ide.internal.api.core.model.IDEModelPackage#getMDescribable()
 * @model abstract="true"
 */
public interface MDescribable extends EObject {

	/**
	 * Id of the object; registries key descriptors by this id together with the name.
	 */
	String getId();

	void setId(String value);

	String getName();

	void setName(String value);

	String getLabel();

	void setLabel(String value);

	String getDescription();

	void setDescription(String value);

} // MDescribable
