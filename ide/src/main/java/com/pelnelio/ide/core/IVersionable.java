package com.pelnelio.ide.core;

import org.osgi.framework.Version;

/**
 * Something that carries a version.
 */
public interface IVersionable {

	/**
	 * @return the version, or null if none is known
	 */
	Version getVersion();

}
