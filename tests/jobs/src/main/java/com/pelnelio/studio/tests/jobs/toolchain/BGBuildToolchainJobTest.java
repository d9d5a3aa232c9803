/*
 * The first test finds the bgbuild descriptor among all toolchain descriptors by its id prefix. It
 * then checks the descriptor's version, label, installation path, toolchain class and part
 * compatibility. The second test runs BGBuildToolchainDetector on a temporary directory holding a
 * script named bgbuild, first executable and failing, then not executable. Each time it expects no
 * descriptors and a logged error. A platform log listener collects statuses for the test and is
 * removed in finally, and assertLogged polls the collected statuses because the log entry can
 * arrive later.
 */
package com.pelnelio.studio.tests.jobs.toolchain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.manager.IDetector;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.studio.internal.wireless.toolchain.bgbuild.Activator;
import com.pelnelio.studio.internal.wireless.toolchain.bgbuild.BGBuildToolchain;
import com.pelnelio.studio.internal.wireless.toolchain.bgbuild.BGBuildToolchainDetector;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Version;

/**
 * The toolchain manager finds the bgbuild of the installation (the stand-in under
 * developer/toolchains/bgbuild) with the version it prints, and its provider makes the toolchain;
 * a bgbuild that fails or cannot be started gives the detector's error status and no toolchain.
 */
public class BGBuildToolchainJobTest {

	/** What the stand-in prints for -v: "bgbuild 1.5.0-b131". */
	private static final Version STAND_IN_VERSION = new Version(1, 5, 0, "b131"); //$NON-NLS-1$

	/**
	 * JUnit provides a fresh directory for each test and deletes it afterwards.
	 */
	@TempDir
	File dir;

	@Test
	public void installedBgbuildIsDetectedWithItsVersion() {
		// Ids start with BGBUILD_TOOLCHAIN_ID and ':'; the first match is used, and if there is
		// none the assertion message lists every descriptor id.
		IToolchainDescriptor desc = Arrays.stream(Toolchain.manager().getAllDescriptors())
				.filter(d -> d.getId().startsWith(BGBuildToolchain.BGBUILD_TOOLCHAIN_ID + ':')).findFirst().orElse(null);
		assertNotNull(desc, Arrays.toString(Toolchain.manager().getAllDescriptorIds()));
		// The version keeps the qualifier it was printed with, while the label below shows only
		// 1.5.0.
		assertEquals(STAND_IN_VERSION, desc.getVersion());
		assertEquals("BgBuild v1.5.0", desc.getLabel()); //$NON-NLS-1$
		assertEquals(DevUtils.getInstallPath().append("developer/toolchains/bgbuild").toFile().getAbsoluteFile(), //$NON-NLS-1$
				desc.getInstallationPath().toFile().getAbsoluteFile());
		// The manager builds a BGBuildToolchain for the descriptor through its provider.
		assertTrue(Toolchain.manager().find(desc.getId()) instanceof BGBuildToolchain);
		// it builds for the Blue Gecko parts
		assertTrue(PartCompatibility.from(desc).isCompatibleWith(Part.manager().findDescriptor("EFR32BG1B232F256GM48"))); //$NON-NLS-1$
	}

	@Test
	public void failingOrMissingBgbuildGivesAnErrorStatus() throws Exception {
		// Collects every status logged to the platform while the listener is registered.
		List<IStatus> logged = new ArrayList<IStatus>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			File bgbuild = new File(dir, "bgbuild"); //$NON-NLS-1$
			// The script writes an error line to stderr and exits with 2, and the expected log
			// message carries that exit code.
			Files.writeString(bgbuild.toPath(), "#!/bin/sh\necho 'bgbuild: cannot load settings' >&2\nexit 2\n"); //$NON-NLS-1$
			assertTrue(bgbuild.setExecutable(true));
			assertEquals(0, detect().length);
			assertLogged(logged, Activator.ID, "got exit code 2 from bgbuild when checking settings"); //$NON-NLS-1$

			// present but not a program that can be started
			assertTrue(bgbuild.setExecutable(false));
			// Without execute permission the process cannot start, so the error comes from
			// com.pelnelio.ide and names the directory.
			assertEquals(0, detect().length);
			assertLogged(logged, "com.pelnelio.ide", "Could not run bgbuild of the Blue Gecko toolchain at " + dir.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			Platform.removeLogListener(listener);
		}
	}

	private IToolchainDescriptor[] detect() throws Exception {
		// FULL_SCAN_LOCATION points the detector at the temporary directory.
		return new BGBuildToolchainDetector().detectDescriptors(Map.of(IDetector.FULL_SCAN_LOCATION, dir), new NullProgressMonitor());
	}

	private static void assertLogged(List<IStatus> logged, String plugin, String message) throws InterruptedException {
		// Up to 50 tries 100 ms apart, about 5 seconds; a match needs ERROR severity, the same
		// plugin id and an exactly equal message.
		for (int i = 0; i < 50; i++) {
			synchronized (logged) {
				for (IStatus status : logged) {
					if (status.getSeverity() == IStatus.ERROR && plugin.equals(status.getPlugin()) && message.equals(status.getMessage())) {
						return;
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("not logged: " + message + " in " + logged); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
