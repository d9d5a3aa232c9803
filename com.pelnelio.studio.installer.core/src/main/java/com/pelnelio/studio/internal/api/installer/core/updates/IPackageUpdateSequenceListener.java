/*
 * Callback pair, told when package updates are found and when applied.
 */
package com.pelnelio.studio.internal.api.installer.core.updates;

public interface IPackageUpdateSequenceListener 
{
	void updatesAvailable(PackageUpdatesInfo updatesInfo);
	void updatesApplied(PackageUpdatesInfo updatesInfo);
}
