package com.pelnelio.studio.internal.api.installer.core;

/**
 * A representation of the logical Software Component in the Package Descriptor.
 * This data needs to be accessible by the IDE for the purposes of doing anything
 * useful.
 */
public interface IPackageComponent {
	/**
	 * Profile that the component's installable units belong to; getInstallableUnits lists those
	 * units as strings.
	 */
	public String getProfileId();
	public String[] getInstallableUnits();
}
