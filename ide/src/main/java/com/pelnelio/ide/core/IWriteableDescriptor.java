/*
 * Adds setters to IDescriptor. setId and setName together decide how a registry tells descriptors
 * apart, and setProperty follows the same key resolution that the getters use.
 */
package com.pelnelio.ide.core;

/**
 * A descriptor whose fields and properties can be changed.
 */
public interface IWriteableDescriptor extends IDescriptor {

	void setId(String id);

	/**
	 * Sets the name, which tells apart descriptors with the same id in a registry; a descriptor
	 * without an id uses its name as id.
	 */
	void setName(String name);

	void setLabel(String label);

	void setDescription(String description);

	/**
	 * Stores the value in the descriptor's default property scope unless the key names a declared
	 * property. Collections are stored as lists, strings are converted to the declared type.
	 */
	void setProperty(String key, Object value);

}
