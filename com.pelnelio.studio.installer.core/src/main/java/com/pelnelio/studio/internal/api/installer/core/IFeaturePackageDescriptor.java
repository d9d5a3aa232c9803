package com.pelnelio.studio.internal.api.installer.core;

import com.pelnelio.ide.core.IVersionable;

/**
 * Feature package descriptor. This is a special type of Package. They are created
 * on-the-fly in Studio, when it does not any better representation of a Software Component.
 */
public interface IFeaturePackageDescriptor extends IPackageDescriptor, IVersionable {
	/**
	 * Adds a profile to those returned by getRelevantProfiles.
	 */
	public void addRelevantProfile(String profileId);
	public String[] getRelevantProfiles();
}
