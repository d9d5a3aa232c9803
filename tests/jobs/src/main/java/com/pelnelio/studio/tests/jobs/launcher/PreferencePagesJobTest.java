/*
 * Drives the launcher and IDE preference pages through their dialogs on the UI thread. It checks
 * both the stored preferences and what each page shows when it is opened again. `choose` opens a
 * page, presses radio buttons by label and applies them. `assertChoice` reopens the page and reads
 * the radio states through `radio`, and both helpers open the page through the non-blocking
 * `open`. Each test undoes its changes in a finally block: the launcher test removes its two keys
 * and flushes, and the IDE test puts back the previously preferred IDE and reloads the tiles.
 */
package com.pelnelio.studio.tests.jobs.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager;
import com.pelnelio.studio.tests.jobs.UI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

/**
 * The launcher preference page stores how tools open and where a launch from another perspective
 * lands; the IDE preference page stores the preferred IDE (None while nothing is stored), and the launcher's
 * tiles follow it: the tile of the chosen IDE starts that IDE.
 */
public class PreferencePagesJobTest {

	private static final String IDE_PAGE = "com.pelnelio.studio.internal.launcher.ui.preferences.IDEPreferencePage"; //$NON-NLS-1$

	private static final String LAUNCHER_PAGE = "com.pelnelio.studio.internal.launcher.ui.preferences.LauncherPreferencePage"; //$NON-NLS-1$

	/**
	 * The configuration-scope node named by IDEPreferenceManager; the launcher test reads its
	 * stored keys here directly and removes them afterwards.
	 */
	private static final IEclipsePreferences PREFS = ConfigurationScope.INSTANCE.getNode(IDEPreferenceManager.getPrefNodeId());

	@Test
	public void launcherPageStoresItsChoices() throws Exception {
		try {
			choose(LAUNCHER_PAGE, "Open it in a new window", "Switch to the home screen"); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("openNew", PREFS.get("PrefIDEPreferencePage.LAUNCHER_PREFERENCE", null)); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("switch", PREFS.get("PrefIDEPreferencePage.PERSPECTIVE_LAUNCHER_PREFERENCE", null)); //$NON-NLS-1$ //$NON-NLS-2$
			// Reopening the page must show the stored values again: "Stay on the last screen" has
			// to be off because "Switch to the home screen" was stored.
			assertChoice(LAUNCHER_PAGE, "Open it in a new window", "Stay on the last screen"); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			PREFS.remove("PrefIDEPreferencePage.LAUNCHER_PREFERENCE"); //$NON-NLS-1$
			PREFS.remove("PrefIDEPreferencePage.PERSPECTIVE_LAUNCHER_PREFERENCE"); //$NON-NLS-1$
			// Flushing writes the removals out, so the next run starts with neither key stored.
			PREFS.flush();
		}
	}

	@Test
	public void idePageStoresTheChoiceAndTheTilesFollowIt() throws Exception {
		// Holds null when nothing is stored, so passing it to setPreferredIDE in the finally block
		// restores the state of having no stored IDE.
		IDEPreferenceManager.IDE preferred = IDEPreferenceManager.hasIDEPreference() ? IDEPreferenceManager.getPreferredIDE() : null;
		// The test needs a detected IDE whose id is keil; without one it fails with an
		// AssertionError instead of being skipped.
		IDEPreferenceManager.IDE keil = IDEPreferenceManager.getDetectedIDEs().stream().filter(ide -> "keil".equals(ide.getId())) //$NON-NLS-1$
				.findFirst().orElseThrow(() -> new AssertionError("the stand-in IDE is not on the PATH")); //$NON-NLS-1$
		// The log path is the directory of the IDE's executable plus UV4.log, which its program
		// writes when started; deleting it first means only a launch by this test can create it.
		File log = new Path(keil.getExecutablePath().toOSString()).removeLastSegments(1).append("UV4.log").toFile(); //$NON-NLS-1$
		log.delete();
		try {
			IDEPreferenceManager.setPreferredIDE(null);
			// With no IDE stored, the page selects None rather than the Simplicity IDE.
			assertChoice(IDE_PAGE, "None", IDEPreferenceManager.getSimplicityIDE().getLabel()); //$NON-NLS-1$

			// Choosing None stores it explicitly, so getPreferredIDE returns the IDE with id
			// "none"; the tile update is awaited for up to 10 seconds.
			choose(IDE_PAGE, "None"); //$NON-NLS-1$
			assertEquals("none", IDEPreferenceManager.getPreferredIDE().getId()); //$NON-NLS-1$
			assertTrue(LauncherUI.waitFor(10, () -> !LauncherUI.tileTexts("Tools").contains(keil.getLabel()))); //$NON-NLS-1$

			choose(IDE_PAGE, keil.getLabel());
			assertEquals(keil, IDEPreferenceManager.getPreferredIDE());
			assertTrue(LauncherUI.waitFor(10, () -> LauncherUI.tileTexts("Tools").contains(keil.getLabel()))); //$NON-NLS-1$

			// The click runs on the UI thread, and the launch is then observed only through the
			// log file, polled for up to 20 seconds.
			UI.run(() -> LauncherUI.clickTile(keil.getLabel()));
			assertTrue(LauncherUI.waitFor(20, () -> log.isFile()));
			assertEquals("UV4 started", Files.readString(log.toPath(), StandardCharsets.UTF_8).trim()); //$NON-NLS-1$
		} finally {
			log.delete();
			IDEPreferenceManager.setPreferredIDE(preferred);
			// The tiles are reloaded so they match the restored preference.
			UI.run(() -> LauncherUI.view().reloadTiles());
		}
	}

	/** Opens the page, picks the radio buttons with the given labels and presses Apply and Close. */
	private static void choose(String pageId, String... labels) throws Exception {
		UI.run(() -> {
			PreferenceDialog dialog = open(pageId);
			for (String label : labels) {
				LauncherUI.press(dialog.getShell(), label);
			}
			LauncherUI.press(dialog.getShell(), "Apply and Close"); //$NON-NLS-1$
		});
		// The half-second pause lets work started by Apply and Close settle before the caller
		// reads preferences or tiles.
		Thread.sleep(500);
	}

	/** Opens the page and checks that the first radio button is chosen and the second is not. */
	private static void assertChoice(String pageId, String chosen, String notChosen) throws Exception {
		UI.run(() -> {
			PreferenceDialog dialog = open(pageId);
			try {
				assertTrue(radio(dialog, chosen).getSelection());
				assertFalse(radio(dialog, notChosen).getSelection());
			} finally {
				// Closing in finally keeps a failed check from leaving the dialog open.
				dialog.close();
			}
		});
	}

	private static PreferenceDialog open(String pageId) {
		// Opens the preferences on the one page with no parent shell; the filter array holds only
		// that page id, so no other page is listed.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, pageId, new String[] { pageId }, null);
		// Without this, open() would run its own event loop until the dialog closed, and the
		// runnable could not go on to press buttons.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Returns the first button in the dialog whose text equals the label exactly.
	 */
	private static Button radio(PreferenceDialog dialog, String label) {
		for (Button button : LauncherUI.find(dialog.getShell(), Button.class)) {
			if (label.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no choice " + label); //$NON-NLS-1$
	}
}
