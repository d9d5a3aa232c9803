/*
 * Opens the demos wizard, switches its radio filter first to the selected product and then to all
 * demos, and after each switch polls until the list matches before asserting it. The polls'
 * results are not checked, so on a timeout the assertion that follows reports the list actually
 * shown.
 */
package com.pelnelio.studio.tests.jobs.demos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnelio.studio.tests.jobs.UI;

import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.junit.jupiter.api.Test;

/**
 * The Demos tile opens the demos wizard; it lists the demos of the installed SDK that suit the
 * selected product (the Giant Gecko kit), and "All demos" lists the others too, the multi-node one
 * included but not its hidden node demos.
 */
public class DemoListJobTest {

	@Test
	public void tileOpensWizardListingTheProductsDemosThenAll() throws Exception {
		WizardDialog dialog = DemosUI.openWizard();
		try {
			UI.run(() -> DemosUI.showDemos(dialog, "Selected product")); //$NON-NLS-1$
			DemosUI.waitFor(30, () -> DemosUI.listed(dialog).equals(List.of("Blink"))); //$NON-NLS-1$
			assertEquals(List.of("Blink"), UI.sync(() -> DemosUI.listed(dialog))); //$NON-NLS-1$

			UI.run(() -> DemosUI.showDemos(dialog, "All demos")); //$NON-NLS-1$
			List<String> all = List.of("Blink", "Thermometer", "Thermometer with Display"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			DemosUI.waitFor(30, () -> DemosUI.listed(dialog).equals(all));
			assertEquals(all, UI.sync(() -> DemosUI.listed(dialog)));
		} finally {
			// Closes the wizard even when an assertion failed; close does nothing if the wizard is
			// already gone.
			DemosUI.close(dialog);
		}
	}
}
