package com.pelnelio.studio.internal.api.launcher.ide;

import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerListener;
import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfigurationProvider;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationState;
import com.pelnelio.studio.internal.api.installer.core.IProductDescriptor;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;
import com.pelnelio.studio.internal.api.installer.core.config.ProductPackageConfiguration;

import org.eclipse.core.runtime.CoreException;

/**
 * IDE Package Configuration
 * Overrides the copy and ICoreInstallerListener return to set the default IDE preference based on the installed package
 * On removal, if the preferred IDE is Simplicity IDE, it must be reset
 *
 */
public class IDEPackageConfiguration extends ProductPackageConfiguration {

	public IDEPackageConfiguration(IPackageInstallationState state, IPackageConfigurationProvider confProvider, IPackageDescriptor pkg) {
		// The cast fails with ClassCastException at construction if the descriptor is not an
		// IProductDescriptor.
		super(state, confProvider, (IProductDescriptor) pkg);
	}

	public IPackageConfiguration copy() {
		// The copy shares this instance's state, provider and package references.
		return new IDEPackageConfiguration(state, confProvider, pkg);
	}

	public IPackageConfiguration copy(InstallRegistryInfo registryInfo) {
		return new IDEPackageConfiguration(state, confProvider, pkg);
	}
	
	@Override
	protected ICoreInstallerListener getSpecificInstallerListener() {
		return new ICoreInstallerListener() {
			@Override
			public void preStage(PreInstallEvent event) throws CoreException {}

			@Override
			public void postStage(PostInstallEvent event) throws CoreException {
				// Removal resets the preference even when the event carries an exception; install
				// sets it only when no exception is present.
				if (event.stage==Stage.REMOVAL) {
					// reset IDE Preference, if it has been set to simplicity
					IDEPreferenceManager.IDE ide = IDEPreferenceManager.getPreferredIDE();
					// Only a "simplicity" choice is cleared, so a user's pick of another IDE
					// survives the removal; the constant on the left avoids a null id failing.
					if (ide!=null && "simplicity".equals(ide.getId())) {
						IDEPreferenceManager.setPreferredIDE(null);
					}
				} else if (event.stage==Stage.INSTALL && event.exception==null) {
					// set preferred IDE to simplicity
					IDEPreferenceManager.setPreferredIDE(IDEPreferenceManager.getSimplicityIDE());
				}
			}
		};
	}
}
