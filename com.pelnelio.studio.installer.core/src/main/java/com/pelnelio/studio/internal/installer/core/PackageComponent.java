/*
 * Pairs a profile id with the installable-unit ids meant for that profile. The array is stored and
 * returned without copying, so the constructor's caller and every getter caller share one array.
 */
package com.pelnelio.studio.internal.installer.core;

import com.pelnelio.studio.internal.api.installer.core.IPackageComponent;

/**
 * The installable units of a package that go into one profile.
 */
public class PackageComponent implements IPackageComponent {

	private final String profileId;
	private final String[] ius;

	public PackageComponent(String profileId, String[] ius) {
		this.profileId = profileId;
		this.ius = ius;
	}

	@Override
	public String getProfileId() {
		return profileId;
	}

	@Override
	public String[] getInstallableUnits() {
		return ius;
	}
}
