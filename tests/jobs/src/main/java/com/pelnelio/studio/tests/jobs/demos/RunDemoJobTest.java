/*
 * Drives the demos wizard through the DemosUI steps: it shows the demos for the selected product,
 * waits for "Blink" to be listed, selects it, presses Finish, and then polls the
 * GIANT_GECKO_SERIAL kit until it reports blink.bin running. keepingKits wraps the whole run.
 */
package com.pelnelio.studio.tests.jobs.demos;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.studio.tests.jobs.UI;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/**
 * Running a demo ("Run") flashes its binary on the simulated kit it is made for and resumes the MCU.
 */
public class RunDemoJobTest {

	@Test
	public void runFlashesTheBinaryAndResumes() throws Exception {
		DemosUI.keepingKits(() -> {
			WizardDialog dialog = DemosUI.openWizard();
			try {
				UI.run(() -> DemosUI.showDemos(dialog, "Selected product")); //$NON-NLS-1$
				DemosUI.waitFor(30, () -> DemosUI.listed(dialog).contains("Blink")); //$NON-NLS-1$
				UI.run(() -> DemosUI.selectDemo(dialog, "Blink")); //$NON-NLS-1$
				// asyncExec queues the press and returns at once, so the test thread can go on to
				// poll for the running binary while the UI thread handles Finish.
				Display.getDefault().asyncExec(() -> DemosUI.press(dialog, "Finish")); //$NON-NLS-1$

				assertTrue(DemosUI.waitFor(60, () -> DemosUI.runs(DemosUI.GIANT_GECKO_SERIAL, "blink.bin")), //$NON-NLS-1$
						"Giant Gecko MCU: " + DemosUI.mcu(DemosUI.GIANT_GECKO_SERIAL)); //$NON-NLS-1$
			} finally {
				// Closing in finally removes the wizard even when the wait or the assertion fails.
				DemosUI.close(dialog);
			}
			return null;
		});
	}
}
