/*
 * Selects a part as the current product, opens the application-notes items dialog from its tile,
 * and checks on the UI thread that the filter button starts checked with a narrowed list, widens
 * it when unchecked, and narrows it again when rechecked. The nested finally blocks close the
 * dialog first and then forget the selected products, so a failed assertion leaves neither behind
 * for the tests that follow.
 */
package com.pelnelio.studio.tests.jobs.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.studio.internal.api.launcher.ui.ItemsLauncherDialog;
import com.pelnelio.studio.tests.jobs.UI;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The application notes dialog shows only the notes of the selected product's line while its
 * filter is checked, and all notes, ordered by family and number, once it is unchecked.
 */
public class ShowOnlyThisProductJobTest {

	/**
	 * The button's visible label; ContentUI.button and ContentUI.press both find the button by
	 * this text, so changing the label breaks both lookups.
	 */
	private static final String FILTER = "Filter by selected product line"; //$NON-NLS-1$

	@Test
	public void theFilterShowsOnlyTheSelectedProductsNotes() throws Exception {
		ContentUI.selectPart("EFR32BG1B232F256GM48"); //$NON-NLS-1$
		try {
			ContentUI.clickTile("Application Notes"); //$NON-NLS-1$
			ItemsLauncherDialog dialog = ContentUI.itemsDialog("Application Notes"); //$NON-NLS-1$
			try {
				UI.run(() -> {
					assertTrue(ContentUI.button(dialog.getShell(), FILTER).getSelection());
					assertEquals(List.of("AN1001 Bluetooth Smart Module Design"), ContentUI.itemLabels(dialog)); //$NON-NLS-1$

					ContentUI.press(dialog.getShell(), FILTER);
					// all notes, by family and number
					assertEquals(List.of("AN0001 Getting Started with Gecko MCUs", "AN0002 Energy Modes", //$NON-NLS-1$ //$NON-NLS-2$
							"AN1001 Bluetooth Smart Module Design", "AN2001 EFM8 Capacitive Sensing"), ContentUI.itemLabels(dialog)); //$NON-NLS-1$ //$NON-NLS-2$

					// Pressing a second time rechecks the filter and shows that the narrowed list
					// comes back.
					ContentUI.press(dialog.getShell(), FILTER);
					assertEquals(List.of("AN1001 Bluetooth Smart Module Design"), ContentUI.itemLabels(dialog)); //$NON-NLS-1$
				});
			} finally {
				UI.run(() -> dialog.close());
			}
		} finally {
			// This runs even if clicking the tile or opening the dialog failed, because the
			// product was selected before the outer try.
			ContentUI.forgetProducts();
		}
	}

}
