/*
 * Gives package configurations a shared base that stores the installation state, its provisioning
 * agent, the configuration provider and the package descriptor. Defaults, customization and change
 * queuing are no-ops for subclasses to override. The install-state query walks every component of
 * the package and checks each component's installable units against the profile that component
 * names. It then folds the per-component states into one result with combine.
 */
package com.pelnelio.studio.internal.api.installer.core.config;

import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo;
import com.pelnelio.studio.internal.api.installer.core.IPackageComponent;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfigurationProvider;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationState;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.PackageInstallState;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.equinox.p2.core.IProvisioningAgent;

public abstract class BasePackageConfiguration implements IPackageConfiguration {
	protected IProvisioningAgent agent;
	protected IPackageDescriptor pkg;
	protected IPackageConfigurationProvider confProvider;
	protected IPackageInstallationState state;

	public BasePackageConfiguration(IPackageInstallationState state,
			IPackageConfigurationProvider confProvider, IPackageDescriptor pkg) {
		this.state = state;
		// The state argument must be non-null, since its agent is read here.
		this.agent = state.getProvisioningAgent();
		this.confProvider = confProvider;
		this.pkg = pkg;
	}

	@Override
	public IPackageInstallationState getInstallationState() {
		return state;
	}

	@Override
	public IPackageDescriptor getPackageDescriptor() {
		return pkg;
	}

	@Override
	public IPackageConfigurationProvider getConfigurationProvider() {
		return confProvider;
	}

	@Override
	public void setDefaults() {
	}

	@Override
	public boolean isCustomized() {
		return false;
	}

	@Override
	public void queueChangesTo(IPackageInstallationWork work,
			CoreInstaller installer) {
	}

	@Override
	public PackageInstallState fetchInstallState(IProgressMonitor monitor) {
		return fetchInstallState(state, pkg, monitor);
	}

	/**
	 * Returns null when the package has no components, because pkgState is only set inside the
	 * loop. Cancellation is checked after each component's state is computed. A cancel therefore
	 * ends the loop with OperationCanceledException before that component is combined and before
	 * done is called.
	 */
	public static PackageInstallState fetchInstallState(
			IPackageInstallationState installationState, IPackageDescriptor pkg,
			IProgressMonitor monitor) {
		IPackageComponent[] components = pkg.getPackageComponents(true);
		monitor.beginTask("", components.length+1);
		PackageInstallState pkgState = null;
		for (IPackageComponent comp : components) {
			String profileId = comp.getProfileId();
			IInstallationProfileInfo profileInfo = installationState
					.getProfileInfo(profileId);
			PackageInstallState state = getInstallState(profileInfo, comp);
			if (monitor.isCanceled())
				throw new OperationCanceledException();
			if (pkgState == null)
				pkgState = state;
			else
				pkgState = pkgState.combine(state);
		}
		monitor.done();
		return pkgState;
	}

	/**
	 * A component with all units installed is INSTALLED, one with some installed is
	 * PARTIALLY_INSTALLED, and any other is NOT_INSTALLED. For example, two of three units present
	 * gives PARTIALLY_INSTALLED. A component with no units gives NOT_INSTALLED, since anyPresent
	 * stays false.
	 */
	private static PackageInstallState getInstallState(
			IInstallationProfileInfo profileInfo, IPackageComponent comp) {
		boolean anyPresent = false;
		boolean anyMissing = false;
		for (String iu : comp.getInstallableUnits()) {
			if (profileInfo.isInstalled(iu))
				anyPresent = true;
			else
				anyMissing = true;
		}
		if (anyPresent && !anyMissing)
			return PackageInstallState.INSTALLED;
		if (anyPresent)
			return PackageInstallState.PARTIALLY_INSTALLED;
		return PackageInstallState.NOT_INSTALLED;
	}
}
