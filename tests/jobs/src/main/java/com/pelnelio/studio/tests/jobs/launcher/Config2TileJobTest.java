/*
 * Selects a part, clicks the hardware configuration tile under Tools and checks the two traces the
 * launched tool leaves: a log file beside the tool and an entry in registered.txt in the Wine
 * prefix. Before acting, it records every path in the prefix and the bytes of the registered list.
 * The finally block deletes the paths that were not there before, restores the list and drops the
 * favourite that selecting the part left.
 */
package com.pelnelio.studio.tests.jobs.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.studio.tests.jobs.UI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IPath;
import org.junit.jupiter.api.Test;

/**
 * For a C8051 part of a group that Configuration Wizard 2 handles, the hardware configuration tile
 * is Configuration Wizard 2; its click registers the wizard's OCX in the Wine prefix and runs the
 * wizard under Wine.
 */
public class Config2TileJobTest {

	private static final String PART = "C8051F850"; //$NON-NLS-1$

	private static final String TILE = "Configuration Wizard 2"; //$NON-NLS-1$

	@Test
	public void configurationWizardTileRunsConfig2UnderWine() throws Exception {
		IPath config2 = DevUtils.getInstallPath().append("config2"); //$NON-NLS-1$
		File log = config2.append("Config2.log").toFile(); //$NON-NLS-1$
		// the Wine prefix, as Wine finds it
		String wineprefix = System.getenv("WINEPREFIX"); //$NON-NLS-1$
		// Follows the same rule as Wine: WINEPREFIX when it is set and non-empty, otherwise .wine
		// in the home folder.
		Path prefix = wineprefix != null && !wineprefix.isEmpty() ? Path.of(wineprefix)
				: Path.of(System.getProperty("user.home"), ".wine"); //$NON-NLS-1$ //$NON-NLS-2$
		Path registered = prefix.resolve("registered.txt"); //$NON-NLS-1$
		Set<Path> before = files(prefix);
		// null marks that the file did not exist. The file is then not rewritten afterwards; being
		// a new path, it is deleted by the cleanup loop instead.
		byte[] registeredBefore = Files.isRegularFile(registered) ? Files.readAllBytes(registered) : null;
		// Removing any stale log means the wait below only succeeds on a log written by this run.
		log.delete();
		try {
			UI.run(() -> LauncherUI.productInfo().setSelectionFromPart(Part.manager().findDescriptor(PART)));
			UI.run(() -> {
				assertTrue(LauncherUI.tileTexts("Tools").contains(TILE), LauncherUI.tiles().toString()); //$NON-NLS-1$
				LauncherUI.clickTile(TILE);
			});
			assertTrue(LauncherUI.waitFor(20, () -> log.isFile()));
			assertEquals("Config2 started", Files.readString(log.toPath(), StandardCharsets.UTF_8).trim()); //$NON-NLS-1$
			assertTrue(Files.readAllLines(registered, StandardCharsets.UTF_8).contains(config2.append("MSHFLXGD.OCX").toOSString())); //$NON-NLS-1$
		} finally {
			log.delete();
			// leave the Wine prefix as it was
			for (Path p : files(prefix).stream().filter(p -> !before.contains(p)).sorted(Comparator.reverseOrder()).toList()) {
				Files.delete(p);
			}
			if (registeredBefore != null) {
				Files.write(registered, registeredBefore);
			}
			UI.run(() -> LauncherUI.chooseFromMenu(LauncherUI.productList(0), PART, "Forget All Favorites")); //$NON-NLS-1$
			UI.forgetStoredFavourites();
		}
	}

	private static Set<Path> files(Path dir) throws Exception {
		if (!Files.exists(dir)) {
			return new HashSet<Path>();
		}
		try (Stream<Path> paths = Files.walk(dir)) {
			return paths.collect(Collectors.toSet());
		}
	}
}
