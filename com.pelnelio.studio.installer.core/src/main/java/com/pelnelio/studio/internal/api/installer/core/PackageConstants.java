package com.pelnelio.studio.internal.api.installer.core;

/**
 * Holds package identifiers shared by the installer code.
 */
public class PackageConstants {

	/**
	 * Package ID for the package hosting the IDE plugins.
	 */
	public static final String IDE_PACKAGE_ID = "package.studio.ide"; //$NON-NLS-1$

}
