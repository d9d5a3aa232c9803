/*
 * Abstracts where a CoreInstaller gets its p2 agent and target profile, so each implementation
 * decides whether the profile is looked up, created or refused.
 */
package com.pelnelio.ide.internal.api.installer.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;

/**
 * Supplies the p2 agent and the profile a {@link CoreInstaller} provisions.
 */
public interface ICoreInstallerProvider {

	public IProvisioningAgent getProvisioningAgent();

	public String getProfileId();

	/**
	 * @return the profile to provision
	 * @throws CoreException
	 *             if the profile does not exist and may not be created
	 */
	public IProfile getProfile() throws CoreException;
}
