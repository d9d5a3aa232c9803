/*
 * Runs one install and one removal of package.standin.debugger through Installer.apply and checks
 * the profile after each. IUS lists the feature group and bundle of the debugger and of the docs
 * package it includes. Each unit must be present at exactly version 1.0.0 after the install and
 * absent after the removal.
 */
package com.pelnelio.studio.tests.jobs.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;
import com.pelnelio.studio.internal.api.installer.core.PackageInstallState;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;

import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * A package selected for install is installed from the local update site with the package it includes: their
 * features and bundles join the installation's profile and the package counts as installed. Selected for removal,
 * both leave the profile again.
 */
public class InstallRemoveJobTest {

	private static final String DEBUGGER = "package.standin.debugger"; //$NON-NLS-1$

	private static final String[] IUS = { "com.pelnelio.standin.debugger.feature.group", "com.pelnelio.standin.debugger", //$NON-NLS-1$ //$NON-NLS-2$
			"com.pelnelio.standin.docs.feature.group", "com.pelnelio.standin.docs" }; //$NON-NLS-1$ //$NON-NLS-2$

	@Test
	public void installsAndRemovesAPackage() throws Exception {
		Installer.apply(DEBUGGER, PackageWorkState.INSTALL);
		for (String iu : IUS) {
			assertEquals(Set.of("1.0.0"), Installer.installedVersions(iu), iu); //$NON-NLS-1$
		}
		// The state is read from an installation state created after the install, not from one
		// taken before it.
		assertEquals(PackageInstallState.INSTALLED, IPackageRegistry.INSTANCE
				.createPackageInstallationState(new NullProgressMonitor())
				.getInstallState(IPackageRegistry.INSTANCE.findDescriptor(DEBUGGER)));

		// The removal also takes out the included docs units, as the loop below checks.
		Installer.apply(DEBUGGER, PackageWorkState.REMOVE);
		for (String iu : IUS) {
			assertEquals(Set.of(), Installer.installedVersions(iu), iu);
		}
	}
}
