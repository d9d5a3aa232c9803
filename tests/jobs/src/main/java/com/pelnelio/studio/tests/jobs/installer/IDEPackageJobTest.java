/*
 * Installs and then removes the product.ide package through Installer.apply, checking its feature
 * in the profile and the IDE preference after each step. The preference is first set to the none
 * IDE, so the install has to change it. The earlier preference, or null when there was none, is
 * put back in finally.
 */
package com.pelnelio.studio.tests.jobs.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;

import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Installing the IDE's product package makes the program's own IDE the preferred IDE; removing the package clears
 * that choice again.
 */
public class IDEPackageJobTest {

	private static final String IDE = "product.ide"; //$NON-NLS-1$

	private static final String IDE_IU = "com.pelnelio.standin.ide.feature.group"; //$NON-NLS-1$

	@Test
	public void installingTheIDEMakesItPreferred() throws Exception {
		IDEPreferenceManager.IDE preferred = IDEPreferenceManager.hasIDEPreference() ? IDEPreferenceManager.getPreferredIDE() : null;
		try {
			IDEPreferenceManager.setPreferredIDE(IDEPreferenceManager.getNoneIDE());

			Installer.apply(IDE, PackageWorkState.INSTALL);
			assertEquals(Set.of("1.0.0"), Installer.installedVersions(IDE_IU)); //$NON-NLS-1$
			assertEquals(IDEPreferenceManager.getSimplicityIDE(), IDEPreferenceManager.getPreferredIDE());

			Installer.apply(IDE, PackageWorkState.REMOVE);
			assertEquals(Set.of(), Installer.installedVersions(IDE_IU));
			// After removal no preference is left at all; it is not set back to the none IDE
			// chosen at the start.
			assertFalse(IDEPreferenceManager.hasIDEPreference());
		} finally {
			IDEPreferenceManager.setPreferredIDE(preferred);
		}
	}
}
