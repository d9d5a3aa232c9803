/*
 * Resolves one profile of one p2 agent for a CoreInstaller, with the agent, the profile id and the
 * create-if-missing choice fixed at construction. Each getProfile call looks the profile up again,
 * so nothing is cached and a profile added or removed between calls is seen.
 */
package com.pelnelio.ide.internal.api.installer.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;

/**
 * Provides one profile of one p2 agent, optionally creating the profile when it does not exist yet.
 */
public class CoreInstallerProvider implements ICoreInstallerProvider {

	private final IProvisioningAgent agent;
	private final String profileId;
	private final boolean createMissingProfile;

	/**
	 * @param agent
	 *            the p2 agent holding the profile
	 * @param profileId
	 *            the profile to provision
	 * @param createMissingProfile
	 *            whether a profile that does not exist is created (true) or is an error (false)
	 */
	public CoreInstallerProvider(IProvisioningAgent agent, String profileId, boolean createMissingProfile) {
		this.agent = agent;
		this.profileId = profileId;
		this.createMissingProfile = createMissingProfile;
	}

	@Override
	public IProvisioningAgent getProvisioningAgent() {
		return agent;
	}

	@Override
	public String getProfileId() {
		return profileId;
	}

	@Override
	public IProfile getProfile() throws CoreException {
		// With the flag set, a missing profile is added to the agent's registry instead of being
		// reported; without it, a null lookup becomes a CoreException naming the id.
		if (createMissingProfile) {
			return P2InstallerUtils.findOrCreateProfileFromId(agent, profileId);
		}
		IProfile profile = P2InstallerUtils.findProfileFromId(agent, profileId);
		if (profile == null) {
			throw P2InstallerUtils.reporter.newCoreException("No installation profile " + profileId); //$NON-NLS-1$
		}
		return profile;
	}
}
