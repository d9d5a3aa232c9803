/*
 * Checks the BG Tool launcher tile and the grammar its provider builds. The first test launches
 * the tile on the BGM111 kit and reads the log the tool writes. It compares every line after the
 * first with an argument list built by the same BgToolLaunchUtils helpers. The second test reaches
 * the provider's grammar builder through an anonymous subclass and compares the alternatives it
 * joins.
 */
package com.pelnelio.studio.tests.jobs.devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.process.core.CommandLineArguments;
import com.pelnelio.studio.legacy.bgtool.BgToolLaunchItemProvider;
import com.pelnelio.studio.legacy.bgtool.BgToolLaunchUtils;
import com.pelnelio.studio.tests.jobs.UI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The BG Tool tile: offered for the simulated BGM111 module kit and not for the Giant Gecko kit,
 * it starts the stand-in bgtool with the module (-r), the kit's serial port (-d) and the
 * toolchain and SDK arguments. Its compatibility grammar, built from the kit metadata, names the
 * MCUs of the boards with a BGM module and of the listed BLE boards.
 */
public class BgToolJobTest {

	@Test
	public void tileOfTheBgmKitStartsTheToolWithItsArguments() throws Exception {
		// The tile must be missing for the GIANT_GECKO kit before it is launched on the BGM111
		// kit.
		assertNull(Devices.tile(Devices.select(SimulatedKits.GIANT_GECKO), "BG Tool")); //$NON-NLS-1$

		File log = DevUtils.getInstallPath().append("bgtool/bgtool.log").toFile(); //$NON-NLS-1$
		// Deleting any earlier log first means the wait below sees only the output of this launch.
		log.delete();
		Devices.launchTile(SimulatedKits.BGM111, "BG Tool"); //$NON-NLS-1$
		// The wait needs more than one line because the first line is not compared. The pause
		// gives the tool time to write the remaining lines.
		Devices.waitFor(() -> log.exists() && Files.readAllLines(log.toPath()).size() > 1);
		UI.pause(500);
		List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
		log.delete();

		// The expected command line is rebuilt with the helpers the launch uses, so only the
		// module and the port are literal here.
		List<String> args = new ArrayList<String>(Arrays.asList("-r", "BGM111A256V2", "-d", "/dev/ttyACM1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		BgToolLaunchUtils.addToolchainLaunchParams(args);
		BgToolLaunchUtils.addSDKLaunchParams(args);
		List<String> expected = CommandLineArguments.createFromVarArgs(args.toArray(new String[0]));
		assertTrue(expected.contains("--sdknames=Bluetooth Smart SDK 1.0.0"), expected.toString()); //$NON-NLS-1$
		// The log's first line is skipped, and each later line must equal one argument, in order.
		assertEquals(expected, lines.subList(1, lines.size()));
	}

	@Test
	public void grammarNamesTheMcusOfBgmModuleAndBleBoards() {
		// The anonymous subclass calls createBgmMcuCompatGrammar from inside the provider type and
		// hands the result out through grammar().
		String grammar = new BgToolLaunchItemProvider() {
			String grammar() {
				return createBgmMcuCompatGrammar();
			}
		}.grammar();
		// The grammar is "~" followed by regular expressions joined with "|". Comparing them as
		// sets ignores their order, so "~a|b" gives {a, b}.
		assertTrue(grammar.startsWith("~"), grammar); //$NON-NLS-1$
		// BRD4100 and BRD4153 by the list, BRD4300 (BGM111) and BRD4301 (BGM113, any last two digits) by their modules
		assertEquals(new HashSet<String>(Arrays.asList(".*efr32bg1p232f256gm48", ".*efr32mg1p233f256gm48", //$NON-NLS-1$ //$NON-NLS-2$
				".*efr32bg1b232f256gm48", ".*efr32bg1b132f256gm\\d\\d")), //$NON-NLS-1$ //$NON-NLS-2$
				new HashSet<String>(Arrays.asList(grammar.substring(1).split("\\|")))); //$NON-NLS-1$
	}
}
