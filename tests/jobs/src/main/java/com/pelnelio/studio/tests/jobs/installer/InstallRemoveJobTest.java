package com.pelnelio.studio.tests.jobs.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;
import com.pelnelio.studio.internal.api.installer.core.PackageInstallState;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;

import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * A package selected for install is installed from the local update site: its feature and bundle join the
 * installation's profile and the package counts as installed. Selected for removal it leaves the profile again.
 */
public class InstallRemoveJobTest {

	private static final String DOCS = "package.standin.docs"; //$NON-NLS-1$

	@Test
	public void installsAndRemovesAPackage() throws Exception {
		Installer.apply(DOCS, PackageWorkState.INSTALL);
		assertEquals(Set.of("1.0.0"), Installer.installedVersions("com.pelnelio.standin.docs.feature.group")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Set.of("1.0.0"), Installer.installedVersions("com.pelnelio.standin.docs")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(PackageInstallState.INSTALLED, IPackageRegistry.INSTANCE
				.createPackageInstallationState(new NullProgressMonitor())
				.getInstallState(IPackageRegistry.INSTANCE.findDescriptor(DOCS)));

		Installer.apply(DOCS, PackageWorkState.REMOVE);
		assertEquals(Set.of(), Installer.installedVersions("com.pelnelio.standin.docs.feature.group")); //$NON-NLS-1$
		assertEquals(Set.of(), Installer.installedVersions("com.pelnelio.standin.docs")); //$NON-NLS-1$
	}
}
