/*
 * Extends the registry contract with databases. These are resource URIs whose descriptor models
 * are read into descriptors. They can be registered under a contributor id, listed and removed,
 * and the persisted descriptors can be skipped on the next start.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

import java.net.URI;

/**
 * A registry fed by databases: EMF resources whose descriptor models become descriptors.
 */
public interface IDatabaseBackedRegistry<T extends IDescriptor> extends IRegistry<T> {

	/**
	 * URIs of the databases registered so far.
	 */
	URI[] getAllDatabases();

	/**
	 * @param contributorId
	 *            the bundle or installable unit that provides the database, or null; it becomes
	 *            the providing bundle id of the descriptors read from it
	 */
	void registerDatabase(URI uri, String contributorId);

	void removeDatabase(URI uri);

	/**
	 * Makes the next start ignore the descriptors this registry persisted.
	 */
	void refreshNextStartup();

}
