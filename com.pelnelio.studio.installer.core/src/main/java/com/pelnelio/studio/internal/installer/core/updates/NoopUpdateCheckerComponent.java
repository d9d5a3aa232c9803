/*
 * Provides a p2 update checker whose methods do nothing, so scheduled update checks are accepted
 * and dropped, and their listeners are never called by this checker.
 */
package com.pelnelio.studio.internal.installer.core.updates;

import org.eclipse.equinox.internal.provisional.p2.updatechecker.IUpdateChecker;
import org.eclipse.equinox.internal.provisional.p2.updatechecker.IUpdateListener;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.spi.IAgentServiceFactory;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQuery;

public class NoopUpdateCheckerComponent implements IAgentServiceFactory {
	@Override
	public Object createService(final IProvisioningAgent agent) {
		return new IUpdateChecker() {

			@Override
			public void addUpdateCheck(String profileId, IQuery<IInstallableUnit> toUpdateQuery, long delayInMillis, long frequencyInMinutes, IUpdateListener listener) {
			}

			@Override
			public void removeUpdateCheck(IUpdateListener listener) {
			}
		};
	}
}
