/*
 * Lets a holder hand out the IPackageInstallationWork it tracks.
 */
package com.pelnelio.studio.internal.api.installer.core;

public interface IPackageInstallationWorkProvider {

	public IPackageInstallationWork getInstallationWork();

}
