/*
 * Selects an MCU part on the launcher and checks the Documentation category's three tiles in
 * order. Each tile's launch item id must hold the full path of its document under the
 * installation's doc folder. The test then clicks the first tile. The finally block forgets the
 * favourite the selection left, so later tests start without it.
 */
package com.pelnelio.studio.tests.jobs.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.studio.internal.launcher.ui.TileObject;
import com.pelnelio.studio.tests.jobs.UI;

import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.junit.jupiter.api.Test;

/**
 * For a selected MCU the documentation tiles offer its data sheet, reference manual and other
 * documents from the installation's document folders, and a tile opens its document.
 */
public class McuDocsJobTest {

	@Test
	public void documentTilesOfThePartOpenItsDocuments() throws Exception {
		IPath docs = DevUtils.getInstallPath().append("doc/EFM32"); //$NON-NLS-1$
		try {
			UI.run(() -> LauncherUI.productInfo().setSelectionFromPart(Part.manager().findDescriptor("EFM32GG990F1024"))); //$NON-NLS-1$
			UI.run(() -> {
				List<TileObject> tiles = LauncherUI.tiles().get("Documentation"); //$NON-NLS-1$
				assertEquals("[Data Sheet, Reference Manual, Other Documents]", LauncherUI.tileTexts("Documentation").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				// These three paths line up with the three tiles by index. The third tile, for
				// other documents, must also hold a second document, checked below.
				String[] documents = { "EFM32GG/datasheet/efm32gg990_datasheet.pdf", "EFM32GG/reference/efm32gg_reference_manual.pdf", //$NON-NLS-1$ //$NON-NLS-2$
						"EFM32GG/errata/efm32gg990_errata.pdf" }; //$NON-NLS-1$
				for (int i = 0; i < documents.length; i++) {
					// a documents tile is identified by its documents and their files
					String id = tiles.get(i).getLaunchItem().getId();
					// contains rather than equals, because one id can name several documents.
					assertTrue(id.contains(docs.append(documents[i]).toOSString()), id);
				}
				assertTrue(tiles.get(2).getLaunchItem().getId().contains(docs.append("EFM32-Cortex-M3-RM.pdf").toOSString())); //$NON-NLS-1$
				// Clicking a tile whose text is missing fails with an AssertionError listing the
				// categories shown.
				LauncherUI.clickTile("Data Sheet"); //$NON-NLS-1$
			});
		} finally {
			// Runs even when an assertion failed, so the favourite never outlives the test.
			UI.run(() -> LauncherUI.chooseFromMenu(LauncherUI.productList(0), "EFM32GG990F1024", "Forget All Favorites")); //$NON-NLS-1$ //$NON-NLS-2$
			UI.forgetStoredFavourites();
		}
	}

}
