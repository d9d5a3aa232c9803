/*
 * Selects a part through the product info and reads the launcher tiles as a map from category
 * title to tiles. It checks their order and grouping, then clicks the Profiler tile. The tool
 * writes profiler.log under the installation's tools/profiler, and its content shows the program
 * ran with the selected part. The finally block deletes the log and forgets the favourite that the
 * selection added.
 */
package com.pelnelio.studio.tests.jobs.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.studio.internal.launcher.ui.LauncherComposite;
import com.pelnelio.studio.internal.launcher.ui.TileObject;
import com.pelnelio.studio.tests.jobs.UI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * With a product selected, the tiles of the launch item providers are grouped under the titles of
 * their categories, tools first; clicking the tile of an installed tool package runs the package's
 * program with the selected part.
 */
public class TilesJobTest {

	@Test
	public void tilesAreGroupedAndAPackageTileRunsItsProgram() throws Exception {
		// Deleted first so that only this launch can create the log.
		File log = DevUtils.getInstallPath().append("tools/profiler/profiler.log").toFile(); //$NON-NLS-1$
		log.delete();
		try {
			UI.run(() -> LauncherUI.productInfo().setSelectionFromPart(Part.manager().findDescriptor("EFM32GG990F1024"))); //$NON-NLS-1$
			UI.run(() -> {
				Map<String, List<TileObject>> tiles = LauncherUI.tiles();
				List<String> titles = new ArrayList<String>(tiles.keySet());
				// Key order is taken as the display order, so Tools must come first.
				assertEquals("Tools", titles.get(0)); //$NON-NLS-1$
				assertTrue(titles.contains("Documentation"), titles.toString()); //$NON-NLS-1$
				for (Map.Entry<String, List<TileObject>> category : tiles.entrySet()) {
					for (TileObject tile : category.getValue()) {
						// Every tile's own category must map to the title it is grouped under.
						assertEquals(category.getKey(), LauncherComposite.getCategoryTitle(tile.getLaunchItem().getCategory()));
					}
				}
				assertTrue(LauncherUI.tileTexts("Tools").contains("Profiler"), tiles.toString()); //$NON-NLS-1$ //$NON-NLS-2$
				LauncherUI.clickTile("Profiler"); //$NON-NLS-1$
			});
			// The launch is asynchronous; the log is awaited for up to 20 seconds and must read
			// "profiler started" followed by the selected part name.
			assertTrue(LauncherUI.waitFor(20, () -> log.isFile()));
			assertEquals("profiler started EFM32GG990F1024", Files.readString(log.toPath(), StandardCharsets.UTF_8).trim()); //$NON-NLS-1$
		} finally {
			log.delete();
			// Selecting the part added it to the favourites, so all favourites are forgotten in
			// the list and in storage.
			UI.run(() -> LauncherUI.chooseFromMenu(LauncherUI.productList(0), "EFM32GG990F1024", "Forget All Favorites")); //$NON-NLS-1$ //$NON-NLS-2$
			UI.forgetStoredFavourites();
		}
	}

}
