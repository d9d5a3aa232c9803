/*
 * Base for updater stages: copies the updater's provisioning agent and profile into protected
 * fields at construction so that subclasses can use them in each stage call.
 */
package com.pelnelio.studio.internal.installer.core.updates;

import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;

import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;

public abstract class BaseMetadataUpdaterStage implements IMetadataUpdaterHandler {

	protected IProvisioningAgent agent;
	protected SLSMetadataUpdater updater;
	protected IProfile profile;
	protected String profileId;

	public BaseMetadataUpdaterStage(SLSMetadataUpdater updater) {
		this.updater = updater;
		this.agent = updater.getAgent();
		this.profile = updater.getProfile();
		// When the updater has no profile, the id falls back to
		// P2InstallerUtils.getEffectiveProfile(), so profileId is set even when profile is null.
		this.profileId = profile != null ? profile.getProfileId() : P2InstallerUtils.getEffectiveProfile();
	}
}
