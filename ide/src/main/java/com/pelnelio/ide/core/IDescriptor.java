/*
 * Read side of a registry entry. It joins identity and display text, a version, typed properties
 * resolved against a default scope, raw access through IPropertyAccess, and an ordering among
 * descriptors. Writers use IWriteableDescriptor, and copy yields a detached instance that no
 * registry holds.
 */
package com.pelnelio.ide.core;

import com.pelnelio.ide.internal.api.core.manager.IRegistry;

import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * A described entity held by a registry (a package, a part, a demo...). Besides its id, name,
 * label and description it carries typed properties. A property key without a scope is read in
 * the descriptor's default property scope.
 */
public interface IDescriptor extends IDescribable, IVersionable, Comparable<IDescriptor> {

	/**
	 * @return the typed value of the property, its declared default if unset, or null
	 */
	Object getProperty(String key);

	/**
	 * @return a new modifiable list with the entries of a list property; a single value gives one
	 *         entry and an unset property an empty list
	 */
	List<String> gatherListProperty(String key);

	/**
	 * Gives the stored string forms, where getProperty gives converted values.
	 */
	IPropertyAccess getPropertyAccess();

	/**
	 * @return true if the descriptor is not meant to be shown
	 */
	boolean isHidden();

	/**
	 * @return the local path of the "installationPath" property, or null
	 */
	IPath getInstallationPath();

	/**
	 * @return the registry this descriptor belongs to, or null
	 */
	IRegistry<? extends IDescriptor> getRegistry();

	/**
	 * @return an independent copy of this descriptor, not registered anywhere
	 */
	IDescriptor copy();

}
