package com.pelnelio.studio.internal.installer.ui.update;

import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.spi.IAgentServiceFactory;

/** Agent service factory that creates a {@link StudioUpdateChecker} for a provisioning agent. */
public class StudioUpdateCheckerComponent implements IAgentServiceFactory {
	/**
	 * Each call builds a new checker bound to the given agent; none is shared between agents.
	 */
	@Override
	public Object createService(IProvisioningAgent agent) {
		return new StudioUpdateChecker(agent);
	}

}
