/*
 * Launches the Kit Manager tile on the simulated kits and checks three things: the dialog, the
 * update prompt, and the values the agent writes back to its kits file. Each test starts from a
 * saved copy of that file. Each test ends by closing every Kit Manager shell and restoring the
 * file, so debug mode and firmware changes stay within one test. Dialog rows are read as
 * "key=value" strings from every table in the shell.
 */
package com.pelnelio.studio.tests.jobs.devices;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.studio.tests.jobs.UI;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Kit Manager tile on the simulated kits: the dialog shows adapter, kit and MCU properties and
 * changes the debug mode through DeviceSupport; the firmware-update prompt offers the newer package
 * once per kit, and installs it through FlashSupport.
 */
public class KitManagerJobTest {

	/**
	 * JUnit Jupiter creates a new test instance per method by default, so each test pairs its own
	 * save with its own restore.
	 */
	private final SimulatedKits kits = new SimulatedKits();

	@BeforeEach
	public void saveKits() throws Exception {
		kits.save();
	}

	@AfterEach
	public void restoreKits() throws Exception {
		// Every open Kit Manager shell is closed before the kits file is written back. A test that
		// launches the tile twice may leave more than one.
		UI.run(() -> {
			for (Shell shell : Devices.shells("Kit Manager")) { //$NON-NLS-1$
				shell.close();
			}
		});
		kits.restore();
	}

	@Test
	public void dialogShowsTheKitAndChangesItsDebugMode() throws Exception {
		Devices.launchTile(SimulatedKits.GIANT_GECKO, "Kit Manager"); //$NON-NLS-1$
		// the kit's firmware 1.4.1 is older than the package 1.4.2.123: declined, it is not offered again
		Devices.press(Devices.waitForShell("Kit Update Available"), "No"); //$NON-NLS-1$ //$NON-NLS-2$
		Shell dialog = Devices.waitForShell("Kit Manager"); //$NON-NLS-1$
		// The rows are read on the UI thread through UI.sync.
		List<String> rows = UI.sync(() -> tableRows(dialog));
		assertTrue(rows.contains("Serial Number=440012345"), rows.toString()); //$NON-NLS-1$
		assertTrue(rows.contains("Board Name=BRD2200A"), rows.toString()); //$NON-NLS-1$
		assertTrue(rows.contains("Name=EFM32GG990F1024"), rows.toString()); //$NON-NLS-1$
		assertTrue(rows.contains("Flash Size=1024 kB"), rows.toString()); //$NON-NLS-1$

		// This picks "Out" in the dialog's first Combo. The Selection event is fired by hand
		// because a programmatic select in SWT does not notify listeners.
		UI.run(() -> {
			Combo combo = Devices.find(dialog, Combo.class, null);
			combo.select(combo.indexOf("Out")); //$NON-NLS-1$
			combo.notifyListeners(SWT.Selection, null);
		});
		// The wait polls the kits file, not the dialog. The file holds "OUT" for the combo's
		// "Out".
		kits.waitForValue(SimulatedKits.GIANT_GECKO, "debugMode", "OUT"); //$NON-NLS-1$ //$NON-NLS-2$

		UI.run(() -> dialog.close());
		Devices.launchTile(SimulatedKits.GIANT_GECKO, "Kit Manager"); //$NON-NLS-1$
		Devices.waitForShell("Kit Manager"); //$NON-NLS-1$
		// No event shows that the prompt stays away, so the test waits two seconds and then
		// asserts that no such shell exists.
		UI.pause(2000);
		assertNull(UI.sync(() -> Devices.shell("Kit Update Available"))); //$NON-NLS-1$
	}

	@Test
	public void acceptedUpdatePromptInstallsTheNewerFirmware() throws Exception {
		Devices.launchTile(SimulatedKits.BGM111, "Kit Manager"); //$NON-NLS-1$
		Devices.press(Devices.waitForShell("Kit Update Available"), "Yes"); //$NON-NLS-1$ //$NON-NLS-2$
		kits.waitForValue(SimulatedKits.BGM111, "firmwareVersion", "1.4.1.115"); //$NON-NLS-1$ //$NON-NLS-2$
		Shell dialog = Devices.waitForShell("Kit Manager"); //$NON-NLS-1$
		// waitFor runs tableRows through UI.sync, so the dialog is read on the UI thread on each
		// poll.
		Devices.waitFor(() -> tableRows(dialog).contains("Firmware Version=1v4p1b115")); //$NON-NLS-1$
	}

	/** Of two packages of one version, the one with the higher build number is offered and installed. */
	@Test
	public void higherBuildNumberIsOffered() throws Exception {
		File folder = DevUtils.getInstallPath().append("developer/kit_firmware/S1015B_wireless_stk_firmware_package").toFile(); //$NON-NLS-1$
		// A copy named with build 99 is placed next to the build 115 package. It is deleted in
		// finally, so the folder is left as it was found.
		Path older = new File(folder, "S1015B_wireless_stk_firmware_package_1v4p1b99.emz").toPath(); //$NON-NLS-1$
		Files.copy(new File(folder, "S1015B_wireless_stk_firmware_package_1v4p1b115.emz").toPath(), older); //$NON-NLS-1$
		try {
			Devices.launchTile(SimulatedKits.BGM111, "Kit Manager"); //$NON-NLS-1$
			Devices.press(Devices.waitForShell("Kit Update Available"), "Yes"); //$NON-NLS-1$ //$NON-NLS-2$
			kits.waitForValue(SimulatedKits.BGM111, "firmwareVersion", "1.4.1.115"); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			Files.delete(older);
		}
	}

	/** The rows "key=value" of every property table of the dialog. */
	private static List<String> tableRows(Shell dialog) {
		List<String> rows = new ArrayList<String>();
		for (Control control : Devices.all(dialog)) {
			if (control instanceof Table) {
				for (TableItem item : ((Table) control).getItems()) {
					// Column 0 is the key and column 1 the value. For example, "Board Name" and
					// "BRD2200A" give "Board Name=BRD2200A".
					rows.add(item.getText(0) + "=" + item.getText(1)); //$NON-NLS-1$
				}
			}
		}
		return rows;
	}
}
