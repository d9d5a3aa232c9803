package com.pelnelio.studio.tests.jobs.demos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.studio.internal.api.demos.core.Demo;
import com.pelnelio.studio.internal.demos.core.DemoRegistry;
import com.pelnelio.studio.internal.demos.ui.wizards.pages.MultiNodeDemoConfigurationPage;
import com.pelnelio.stubs.agent.SimulatedDeviceAgent;
import com.pelnelio.studio.tests.jobs.UI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/**
 * The multi-node wizard assigns an adapter to each node of "Thermometer with Display": a node gets an
 * adapter by default only when the adapter already runs the node's application (the BGM111 kit runs
 * the sensor image, the Giant Gecko kit runs none), the user assigns the other, and Finish runs the
 * demo on both simulated kits.
 */
public class MultiNodeDemoJobTest {

	private static final String SECOND_GIANT_GECKO_SERIAL = "440012399"; //$NON-NLS-1$

	@Test
	public void twoAdaptersAreAssignedAndTheDemoRuns() throws Exception {
		DemosUI.keepingKits(() -> {
			File kits = SimulatedDeviceAgent.start().getKitsFile();
			File sensorImage = DevUtils.getInstallPath()
					.append("developer/sdks/ble_stack/demos/thermometer_display/sensor_node.bin").toFile(); //$NON-NLS-1$
			String text = Files.readString(kits.toPath(), StandardCharsets.UTF_8);
			Files.writeString(kits.toPath(), text.replace("[bgm111-wstk]\n", //$NON-NLS-1$
					"[bgm111-wstk]\nmcuImage = " + sensorImage.getAbsolutePath() + "\n"), StandardCharsets.UTF_8); //$NON-NLS-1$ //$NON-NLS-2$
			DemosUI.refreshKits();

			WizardDialog dialog = DemosUI.openWizard();
			try {
				showConfiguration(dialog);
				List<Combo> nodes = UI.sync(() -> {
					assertTrue(dialog.getCurrentPage() instanceof MultiNodeDemoConfigurationPage);
					return DemosUI.find(dialog.getCurrentPage().getControl(), Combo.class);
				});
				UI.run(() -> {
					assertEquals(2, nodes.size());
					assertTrue(nodes.get(0).getText().startsWith("BGM111"), nodes.get(0).getText()); //$NON-NLS-1$
					assertEquals("Select an adapter", nodes.get(1).getText()); //$NON-NLS-1$
					assertFalse(dialog.getCurrentPage().isPageComplete());

					DemosUI.choose(nodes.get(1), nodes.get(1).getItem(1));
					assertTrue(nodes.get(1).getText().startsWith(DemosUI.GIANT_GECKO), nodes.get(1).getText());
					assertTrue(dialog.getCurrentPage().isPageComplete());
				});
				Display.getDefault().asyncExec(() -> DemosUI.press(dialog, "Finish")); //$NON-NLS-1$

				assertTrue(DemosUI.waitFor(60, () -> DemosUI.runs(DemosUI.BGM111_SERIAL, "thermometer_display.bin") //$NON-NLS-1$
						&& DemosUI.runs(DemosUI.GIANT_GECKO_SERIAL, "thermometer_display.bin")), //$NON-NLS-1$
						"MCUs: " + DemosUI.mcu(DemosUI.BGM111_SERIAL) + ", " + DemosUI.mcu(DemosUI.GIANT_GECKO_SERIAL)); //$NON-NLS-1$ //$NON-NLS-2$
			} finally {
				DemosUI.close(dialog);
				// the wizard replaced the node demos by sub-demo copies, which the registry stores
				((DemoRegistry) Demo.registry()).refreshNextStartup();
			}
			return null;
		});
	}

	/** A second display node, added by the user, runs the demo on a third kit. */
	@Test
	public void twoNodesOfOneTypeRunOnTheirOwnAdapters() throws Exception {
		DemosUI.keepingKits(() -> {
			File kits = SimulatedDeviceAgent.start().getKitsFile();
			String text = Files.readString(kits.toPath(), StandardCharsets.UTF_8);
			String gecko = text.substring(text.indexOf("[giant-gecko-stk]"), text.indexOf("[bgm111-wstk]")); //$NON-NLS-1$ //$NON-NLS-2$
			Files.writeString(kits.toPath(), text + "\n" + gecko.replace("[giant-gecko-stk]", "[second-giant-gecko-stk]") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.replace(DemosUI.GIANT_GECKO_SERIAL, SECOND_GIANT_GECKO_SERIAL), StandardCharsets.UTF_8);
			DemosUI.refreshKits();

			WizardDialog dialog = DemosUI.openWizard();
			try {
				showConfiguration(dialog);
				UI.run(() -> DemosUI.press(dialog, "Add Node")); //$NON-NLS-1$
				List<Combo> nodes = UI.sync(() -> DemosUI.find(dialog.getCurrentPage().getControl(), Combo.class));
				UI.run(() -> {
					assertEquals(3, nodes.size());
					// the sensor node, then the two display nodes, each on its own kit
					String[] serials = { DemosUI.BGM111_SERIAL, DemosUI.GIANT_GECKO_SERIAL, SECOND_GIANT_GECKO_SERIAL };
					for (int i = 0; i < serials.length; i++) {
						String serial = serials[i];
						DemosUI.choose(nodes.get(i), Stream.of(nodes.get(i).getItems()).filter(item -> item.endsWith("(" + serial + ")")) //$NON-NLS-1$ //$NON-NLS-2$
								.findFirst().orElse(serial));
					}
					assertTrue(dialog.getCurrentPage().isPageComplete());
				});
				Display.getDefault().asyncExec(() -> DemosUI.press(dialog, "Finish")); //$NON-NLS-1$

				assertTrue(DemosUI.waitFor(60, () -> DemosUI.runs(DemosUI.BGM111_SERIAL, "thermometer_display.bin") //$NON-NLS-1$
						&& DemosUI.runs(DemosUI.GIANT_GECKO_SERIAL, "thermometer_display.bin") //$NON-NLS-1$
						&& DemosUI.runs(SECOND_GIANT_GECKO_SERIAL, "thermometer_display.bin")), //$NON-NLS-1$
						"MCUs: " + DemosUI.mcu(DemosUI.GIANT_GECKO_SERIAL) + ", " + DemosUI.mcu(SECOND_GIANT_GECKO_SERIAL)); //$NON-NLS-1$ //$NON-NLS-2$
			} finally {
				DemosUI.close(dialog);
				((DemoRegistry) Demo.registry()).refreshNextStartup();
			}
			return null;
		});
	}

	/** Shows "Thermometer with Display" in the wizard and goes on to its node configuration. */
	private static void showConfiguration(WizardDialog dialog) throws Exception {
		UI.run(() -> DemosUI.showDemos(dialog, "All demos")); //$NON-NLS-1$
		DemosUI.waitFor(30, () -> DemosUI.listed(dialog).contains("Thermometer with Display")); //$NON-NLS-1$
		UI.run(() -> {
			DemosUI.selectDemo(dialog, "Thermometer with Display"); //$NON-NLS-1$
			DemosUI.press(dialog, "Next >"); //$NON-NLS-1$
		});
	}
}
