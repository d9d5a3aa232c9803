/*
 * Helpers for the installer job tests. apply builds an installation work from the registry's
 * current state and sets one package's work state. It then lets the work configure a new
 * CoreInstaller, which run syncs and uses to update each of its profiles. installedVersions reads
 * the effective p2 profile, so a test can check what an install or removal left behind. module
 * finds the scripting module for tests that call it directly.
 */
package com.pelnelio.studio.tests.jobs.installer;

import static org.junit.jupiter.api.Assertions.fail;

import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.scripting.core.IScriptModuleProvider;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.studio.installer.core.scripting.ISLSInstallerModule;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationState;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.QueryUtil;

/**
 * The installer as the program joins it, for the installer job tests: the scripting module 'installer', installation
 * work carried out by a core installer, and the installation's p2 profile (StudioProfile, made by the build, holding
 * Stand-in Tools 1.0.0 of the local stand-in update site).
 */
final class Installer {

	static final String TOOLS = "package.standin.tools"; //$NON-NLS-1$
	static final String TOOLS_IU = "com.pelnelio.standin.tools.feature.group"; //$NON-NLS-1$

	private Installer() {
	}

	/** The script module named 'installer' of the contributed script module providers. */
	static ISLSInstallerModule module() throws CoreException {
		// Each contribution to the extension point is instantiated until one reports the module's
		// name. The first such provider wins.
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.pelnelio.ide.scripting.core.modules")) { //$NON-NLS-1$
			IScriptModuleProvider provider = (IScriptModuleProvider) element.createExecutableExtension("class"); //$NON-NLS-1$
			if (ISLSInstallerModule.NAME.equals(provider.getName())) {
				// Each call gets the module with a new ScriptEngineContext.
				return (ISLSInstallerModule) provider.getModule(new ScriptEngineContext());
			}
		}
		return fail("no script module 'installer'"); //$NON-NLS-1$
	}

	/** Selects the package for the work state and carries the work out, as the installer wizard's Finish does. */
	static void apply(String packageId, PackageWorkState state) throws CoreException {
		IPackageDescriptor pkg = IPackageRegistry.INSTANCE.findDescriptor(packageId);
		// The state is created anew on every call, so the work starts from the installation as it
		// is at this point.
		IPackageInstallationState current = IPackageRegistry.INSTANCE
				.createPackageInstallationState(new NullProgressMonitor());
		IPackageInstallationWork work = IPackageRegistry.INSTANCE.createPackageInstallationWork(current);
		// Only this one package is given a work state.
		work.updateWorkStates(Map.of(pkg, state));
		CoreInstaller installer = new CoreInstaller();
		work.applyTo(installer);
		run(installer);
	}

	static void run(CoreInstaller installer) throws CoreException {
		// syncState runs before any profile is updated. Every profile the installer reports is
		// then updated in turn.
		installer.syncState(new NullProgressMonitor());
		for (String profileId : installer.getAllProfiles()) {
			installer.updateInstallation(profileId, new NullProgressMonitor());
		}
	}

	static IProfile profile() throws CoreException {
		return P2InstallerUtils.findProfileFromId(P2InstallerUtils.getProvisioningAgent(),
				P2InstallerUtils.getEffectiveProfile());
	}

	/** The versions of the IU that the installation's profile holds. */
	static Set<String> installedVersions(String iuId) throws CoreException {
		// The query by id returns every version of the unit in the profile. For one unit at
		// version 1.0.0 the result is {"1.0.0"}; after removal it is empty.
		return profile().query(QueryUtil.createIUQuery(iuId), new NullProgressMonitor()).toUnmodifiableSet().stream()
				.map(IInstallableUnit::getVersion).map(Object::toString).collect(Collectors.toSet());
	}
}
