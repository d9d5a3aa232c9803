/*
 * Selects a part as the launcher's product, then works through four tiles. For each tile it clicks
 * it, waits for its items dialog, compares the sorted item labels with the expected list, and
 * selects the first expected item. It checks that item's file and folder exist and presses Open
 * and Open Folder. Each dialog closes in an inner finally and the favourite products are forgotten
 * in the outer one, so a failure on one tile still cleans up.
 */
package com.pelnelio.studio.tests.jobs.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.studio.internal.api.cms.core.IContentItemDescriptor;
import com.pelnelio.studio.internal.api.launcher.ui.ItemsLauncherDialog;
import com.pelnelio.studio.tests.jobs.UI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * With a product selected, each content tile opens its items dialog listing the product's kit
 * documents, application notes, university courses or presentations, and opens a chosen document
 * and its folder.
 */
public class ContentTilesJobTest {

	@Test
	public void contentTilesListTheProductsContentAndOpenIt() throws Exception {
		// Insertion order makes the tiles run in the order listed. Each expected list is written
		// in String sort order, matching the sorted labels it is compared with.
		Map<String, List<String>> expected = new LinkedHashMap<String, List<String>>();
		expected.put("Kit Documentation", List.of("EFM32GG-STK3700 User's Guide")); //$NON-NLS-1$ //$NON-NLS-2$
		expected.put("Application Notes", List.of("AN0001 Getting Started with Gecko MCUs", "AN0002 Energy Modes")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		expected.put("University Program", List.of("Embedded Systems Lab: Energy Modes", "Wireless Lab: Bluetooth Smart Beacon")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		expected.put("Presentations", List.of("Blue Gecko Bluetooth Smart Overview", "EFM32 Gecko MCUs Overview", "EFM8 8-bit MCUs Overview")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		ContentUI.selectPart("EFM32GG990F1024"); //$NON-NLS-1$
		try {
			for (Map.Entry<String, List<String>> tile : expected.entrySet()) {
				ContentUI.clickTile(tile.getKey());
				ItemsLauncherDialog dialog = ContentUI.itemsDialog(tile.getKey());
				try {
					// Reading the tree and selecting both touch widgets, so they run together in
					// one block on the UI thread.
					IContentItemDescriptor item = UI.sync(() -> {
						List<String> labels = new ArrayList<String>(ContentUI.itemLabels(dialog));
						Collections.sort(labels);
						assertEquals(tile.getValue(), labels, tile.getKey());
						// The first expected label is the item that gets selected and opened.
						return ContentUI.select(dialog, tile.getValue().get(0));
					});
					// the document and folder the dialog hands to the desktop
					assertEquals(tile.getValue().get(0), item.getLabel());
					assertTrue(item.getOpenedResource().toFile().isFile(), item.getOpenedResource().toString());
					assertTrue(item.getOpenedFolder().toFile().isDirectory(), item.getOpenedFolder().toString());
					// The selection may not enable Open at once, so the test waits up to 10
					// seconds for it.
					assertTrue(ContentUI.waitFor(10, () -> ContentUI.button(dialog.getShell(), "Open").isEnabled())); //$NON-NLS-1$
					UI.run(() -> {
						ContentUI.press(dialog.getShell(), "Open"); //$NON-NLS-1$
						ContentUI.press(dialog.getShell(), "Open Folder"); //$NON-NLS-1$
					});
				} finally {
					// Closing each dialog ensures the next tile's dialog is the only visible shell
					// titled Open that itemsDialog can find.
					UI.run(() -> dialog.close());
				}
			}
		} finally {
			ContentUI.forgetProducts();
		}
	}

}
