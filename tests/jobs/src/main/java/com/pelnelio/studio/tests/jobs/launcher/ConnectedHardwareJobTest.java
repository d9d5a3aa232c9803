/*
 * Works against a simulated device agent whose kits file lists the connected kits. The test waits
 * for two detected kits, appends a third kit section to the file, presses the refresh link and
 * waits for the new kit, then restores the file and waits for two again. It then clicks one kit to
 * make its product current and adds it as a favourite. Finally it checks that the favourite
 * becomes current, and forgets all favourites.
 */
package com.pelnelio.studio.tests.jobs.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.studio.internal.api.launcher.ui.ProductInfo;
import com.pelnelio.studio.tests.jobs.UI;
import com.pelnelio.stubs.agent.SimulatedDeviceAgent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;

/**
 * The detected hardware section lists the connected (simulated) kits, finds a newly plugged kit on
 * Refresh, makes a kit's product current when it is picked, and adds it to the favourites.
 */
public class ConnectedHardwareJobTest {

	private static final String GIANT_GECKO = "EFM32 Giant Gecko Starter Kit"; //$NON-NLS-1$

	private static final String BUSY_BEE = "EFM8 Busy Bee Starter Kit"; //$NON-NLS-1$

	@Test
	public void kitsAreListedRefreshedPickedAndAddedAsFavourite() throws Exception {
		// List 1 is the detected hardware list; detection may take up to 60 s.
		assertTrue(LauncherUI.waitFor(60, () -> LauncherUI.productList(1).getItemCount() == 2));

		File kits = SimulatedDeviceAgent.start().getKitsFile();
		String original = Files.readString(kits.toPath(), StandardCharsets.UTF_8);
		try {
			// The new kit's label is what the list shows, possibly followed by a serial number,
			// which is why the check below uses startsWith.
			Files.writeString(kits.toPath(), original + "\n[busy-bee-stk]\nserialNumber = 440099999\nboard = BRD5200A\nkitLabel = " //$NON-NLS-1$
					+ BUSY_BEE + "\nmcu = EFM8BB10F8G\n", StandardCharsets.UTF_8); //$NON-NLS-1$
			UI.run(ConnectedHardwareJobTest::refresh);
			assertTrue(LauncherUI.waitFor(60, () -> LauncherUI.itemTexts(LauncherUI.productList(1)).stream().anyMatch(t -> t.startsWith(BUSY_BEE))));
		} finally {
			// The original file is restored and refreshed even when the wait fails, so the list
			// returns to two kits for the steps below.
			Files.writeString(kits.toPath(), original, StandardCharsets.UTF_8);
			UI.run(ConnectedHardwareJobTest::refresh);
		}
		assertTrue(LauncherUI.waitFor(60, () -> LauncherUI.productList(1).getItemCount() == 2));

		UI.run(() -> LauncherUI.click(LauncherUI.productList(1), GIANT_GECKO));
		String kitLabel = UI.sync(() -> {
			// Picking a detected kit makes its product current with a connected device attached.
			// The part and Documentation tile checks show that the product was resolved from the
			// kit's MCU.
			ProductInfo current = LauncherUI.productInfo().getCurrentInfo();
			assertNotNull(current.getConnectedDevice());
			assertEquals("EFM32GG990F1024", current.getPart().getName()); //$NON-NLS-1$
			assertTrue(LauncherUI.tiles().containsKey("Documentation")); //$NON-NLS-1$
			// The kit label is read here because the favourite's item is named by it rather than
			// by the detected list's text.
			return current.getKit().getLabel();
		});

		try {
			UI.run(() -> LauncherUI.chooseFromMenu(LauncherUI.productList(1), GIANT_GECKO, "Add as Favorite")); //$NON-NLS-1$
			// the new favourite becomes the current product, expanded
			assertTrue(LauncherUI.waitFor(10, () -> LauncherUI.item(LauncherUI.productList(0), kitLabel).getExpanded()
					&& LauncherUI.productInfo().getCurrentInfo().getConnectedDevice() == null));
		} finally {
			// Runs even when the favourite check fails, so no favourite outlives the test.
			UI.run(() -> LauncherUI.chooseFromMenu(LauncherUI.productList(0), kitLabel, "Forget All Favorites")); //$NON-NLS-1$
			UI.forgetStoredFavourites();
		}
	}

	private static void refresh() {
		for (Label label : LauncherUI.find(LauncherUI.productInfo(), Label.class)) {
			if ("Refresh detected hardware".equals(label.getText())) { //$NON-NLS-1$
				// The refresh link reacts to MouseDown, so the label with that text is found and
				// that event is fired on it.
				label.notifyListeners(SWT.MouseDown, new Event());
				return;
			}
		}
		throw new AssertionError("no refresh link"); //$NON-NLS-1$
	}
}
