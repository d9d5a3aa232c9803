/*
 * Moves a demo's binary aside, refreshes the demo list with a synthetic F5 key and expects that
 * demo gone, then moves the binary back, refreshes again and expects the full list. The inner
 * finally restores the binary even if the middle assertion fails, before the outer finally closes
 * the wizard.
 */
package com.pelnelio.studio.tests.jobs.demos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.studio.tests.jobs.UI;

import java.io.File;
import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

/**
 * A demo whose binary is missing is not offered: after the demo list is refreshed (F5) without
 * Blink's binary, Blink is gone; with the binary back it is listed again.
 */
public class MissingBinaryJobTest {

	@Test
	public void demoWithoutBinaryIsNotListed() throws Exception {
		// The demo's binary under the installation, the file this test moves away and back.
		File binary = DevUtils.getInstallPath().append("developer/sdks/ble_stack/demos/blink/blink.bin").toFile(); //$NON-NLS-1$
		// The binary is moved beside itself with a ".moved" suffix, so the finally block can
		// rename it straight back.
		File moved = new File(binary.getPath() + ".moved"); //$NON-NLS-1$
		WizardDialog dialog = DemosUI.openWizard();
		try {
			UI.run(() -> DemosUI.showDemos(dialog, "All demos")); //$NON-NLS-1$
			DemosUI.waitFor(30, () -> DemosUI.listed(dialog).contains("Blink")); //$NON-NLS-1$
			try {
				binary.renameTo(moved);
				UI.run(() -> refresh(dialog));
				List<String> rest = List.of("Thermometer", "Thermometer with Display"); //$NON-NLS-1$ //$NON-NLS-2$
				DemosUI.waitFor(30, () -> DemosUI.listed(dialog).equals(rest));
				assertEquals(rest, UI.sync(() -> DemosUI.listed(dialog)));
			} finally {
				// Restored and refreshed before the outer checks, so the install is left as it was
				// found even on failure.
				moved.renameTo(binary);
				UI.run(() -> refresh(dialog));
			}
			DemosUI.waitFor(30, () -> DemosUI.listed(dialog).contains("Blink")); //$NON-NLS-1$
			assertEquals(List.of("Blink", "Thermometer", "Thermometer with Display"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					UI.sync(() -> DemosUI.listed(dialog)));
		} finally {
			DemosUI.close(dialog);
		}
	}

	/** F5 in the demo list refreshes the demos. */
	private static void refresh(WizardDialog dialog) {
		// A KeyDown with keyCode F5 is sent straight to the demo list, as a key press in the list
		// would be.
		Event f5 = new Event();
		f5.keyCode = SWT.F5;
		DemosUI.demoList(dialog).notifyListeners(SWT.KeyDown, f5);
	}
}
