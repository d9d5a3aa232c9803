/*
 * Helpers the demo tests share. They reach the demos wizard as a user would, by clicking the
 * detected kit in the launcher's product panel and then the Demos tile, and they drive its list,
 * radio filters, combos and buttons by firing SWT events straight at the widgets. Controls are
 * found by type in tree order through UI.find, and buttons by their visible text, so the tests
 * depend on control order and labels. The simulated device agent supplies the kits' state: its
 * kits file can be edited, rescanned and restored, and each kit's MCU map tells which image it
 * runs and in what state. waitFor polls from outside the UI thread so that modal dialogs can run
 * meanwhile.
 */
package com.pelnelio.studio.tests.jobs.demos;

import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.api.ui.custom.CExpandBar;
import com.pelnelio.ide.internal.api.ui.custom.CExpandItem;
import com.pelnelio.studio.internal.api.demos.ui.DemosWizardDialog;
import com.pelnelio.studio.internal.launcher.ui.LauncherView;
import com.pelnelio.studio.internal.launcher.ui.LauncherViewComposite;
import com.pelnelio.studio.tests.jobs.UI;
import com.pelnelio.stubs.agent.SimulatedDeviceAgent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * The demos wizard as the user reaches and uses it: the Demos tile of the launcher opened for the
 * simulated Giant Gecko kit, the demo list, the filter buttons, the action combo and the wizard
 * buttons; and the simulated kits' state. Everything but {@link #openWizard()}, {@link #waitFor} and
 * {@link #mcu} runs on the UI thread.
 */
final class DemosUI {

	/**
	 * Matched as a prefix of an expand item's text, so any text after the name still matches.
	 */
	static final String GIANT_GECKO = "EFM32 Giant Gecko Starter Kit"; //$NON-NLS-1$

	/**
	 * Compared exactly with the serial numbers the simulated agent reports, in mcu.
	 */
	static final String GIANT_GECKO_SERIAL = "440012345"; //$NON-NLS-1$

	static final String BGM111_SERIAL = "440054321"; //$NON-NLS-1$

	private DemosUI() {
	}

	/**
	 * Makes the detected Giant Gecko kit the current product (so every test opens the wizard in the
	 * same launch context), clicks the Demos tile and returns the wizard dialog it opens.
	 */
	static WizardDialog openWizard() throws Exception {
		// Detection is asynchronous, so the kit item is polled for up to 60 seconds before it can
		// be clicked. This has to run outside the UI thread, like waitFor itself.
		assertTrue(waitFor(60, () -> productItem() != null), "the Giant Gecko kit is detected"); //$NON-NLS-1$
		UI.run(() -> {
			CExpandItem item = productItem();
			Rectangle bounds = item.getBounds();
			Event event = new Event();
			event.button = 1;
			// The click lands at the middle of the item's header: for bounds with x 0 and width
			// 200 and a header height of 24, the event point is (100, 12).
			event.x = bounds.x + bounds.width / 2;
			event.y = bounds.y + item.getHeaderHeight() / 2;
			// The panel can hold several bars, so the item's own bar is found by membership, and
			// only that bar gets the click.
			for (CExpandBar bar : find(view().getProductInfoComposite(), CExpandBar.class)) {
				if (List.of(bar.getItems()).contains(item)) {
					// A MouseDown followed by a MouseUp at the same point makes up one full click.
					bar.notifyListeners(SWT.MouseDown, event);
					bar.notifyListeners(SWT.MouseUp, event);
				}
			}
		});
		// the tile's launch opens the wizard and blocks in its event loop: click it asynchronously
		Display.getDefault().asyncExec(() -> UI.clickTile(view().getLauncherComposite(), "Demos")); //$NON-NLS-1$
		WizardDialog[] dialog = new WizardDialog[1];
		// The assignment inside the condition keeps the dialog that the final poll found.
		assertTrue(waitFor(30, () -> (dialog[0] = wizardDialog()) != null), "the Demos tile opens the wizard"); //$NON-NLS-1$
		return dialog[0];
	}

	private static LauncherViewComposite view() {
		// Expects the launcher view to be open in the active page; if findView returns null, the
		// next line throws a NullPointerException.
		LauncherView view = (LauncherView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(LauncherView.VIEW_ID);
		return view.getLauncherViewComposite();
	}

	private static CExpandItem productItem() {
		for (CExpandBar bar : find(view().getProductInfoComposite(), CExpandBar.class)) {
			for (CExpandItem item : bar.getItems()) {
				// The first matching item in bar order is returned; null means the kit is not
				// detected yet.
				if (item.getText().startsWith(GIANT_GECKO)) {
					return item;
				}
			}
		}
		return null;
	}

	private static WizardDialog wizardDialog() {
		for (Shell shell : Display.getDefault().getShells()) {
			// Only a visible demos wizard counts, so other dialogs and hidden shells are skipped.
			if (shell.isVisible() && shell.getData() instanceof DemosWizardDialog) {
				return (WizardDialog) shell.getData();
			}
		}
		return null;
	}

	/** The controls of the given type under the root, in tree order. */
	static <T> List<T> find(Control root, Class<T> type) {
		return UI.find(root, type);
	}

	/** The demo list of the selection page. */
	static Tree demoList(WizardDialog dialog) {
		// The first Tree in the shell is taken as the demo list, so a Tree placed earlier in the
		// wizard would mislead every helper that uses this one.
		return find(dialog.getShell(), Tree.class).get(0);
	}

	/** The names of the demos listed. */
	static List<String> listed(WizardDialog dialog) {
		List<String> names = new ArrayList<String>();
		for (TreeItem item : demoList(dialog).getItems()) {
			// The name is read from column 0 of each top-level item.
			names.add(item.getText(0));
		}
		return names;
	}

	/** Chooses the filter button ("Selected product", "All demos"). */
	static void showDemos(WizardDialog dialog, String filter) {
		for (Button button : find(dialog.getShell(), Button.class)) {
			// Every radio button is set, on or off, because a programmatic setSelection does not
			// clear the other radios in the group.
			if ((button.getStyle() & SWT.RADIO) != 0) {
				button.setSelection(filter.equals(button.getText()));
				// Only the newly selected radio is notified, so the listeners fire once. If no
				// label matches, all radios end up cleared and no event fires.
				if (button.getSelection()) {
					button.notifyListeners(SWT.Selection, new Event());
				}
			}
		}
	}

	/** Selects the demo in the list as a click does. */
	static void selectDemo(WizardDialog dialog, String name) {
		Tree tree = demoList(dialog);
		for (TreeItem item : tree.getItems()) {
			if (name.equals(item.getText(0))) {
				tree.setSelection(item);
				Event event = new Event();
				// Setting event.item gives the listeners the chosen item, as the event of a real
				// click carries it.
				event.item = item;
				tree.notifyListeners(SWT.Selection, event);
				return;
			}
		}
		// The message includes the current list, so a missing demo shows what was actually
		// offered.
		throw new AssertionError("no demo " + name + " in " + listed(dialog)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Chooses the entry in the combo. */
	static void choose(Combo combo, String text) {
		// indexOf needs an exact match of the entry text and returns -1 when there is none.
		int index = combo.indexOf(text);
		if (index < 0) {
			throw new AssertionError("no " + text + " in " + List.of(combo.getItems())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		combo.select(index);
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/** Presses the wizard button with the text (without its mnemonic), e.g. "Finish" or "Next >". */
	static void press(WizardDialog dialog, String text) {
		for (Button button : find(dialog.getShell(), Button.class)) {
			// Mnemonic ampersands are removed before comparing, so a label "&Finish" matches
			// "Finish".
			if (text.equals(button.getText().replace("&", ""))) { //$NON-NLS-1$ //$NON-NLS-2$
				// notifyListeners would still reach the listeners of a disabled button, so a
				// disabled one fails here instead of being pressed.
				if (!button.isEnabled()) {
					throw new AssertionError(text + " is disabled"); //$NON-NLS-1$
				}
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + text); //$NON-NLS-1$
	}

	/** Closes the wizard unless it has closed. */
	static void close(WizardDialog dialog) throws Exception {
		UI.run(() -> {
			// getShell is null after a normal close such as Finish, and the dispose check covers a
			// shell that was torn down some other way.
			if (dialog.getShell() != null && !dialog.getShell().isDisposed()) {
				dialog.close();
			}
		});
	}

	/** The MCU of the simulated kit with the serial number as the device agent reports it. */
	static Map<String, Object> mcu(String serialNumber) throws Exception {
		// The agent is started or reused on each call, and its current list of kits is searched by
		// exact serial number.
		for (SimulatedDeviceAgent.KitInfo kit : SimulatedDeviceAgent.start().kits()) {
			if (serialNumber.equals(kit.serialNumber)) {
				return kit.mcu;
			}
		}
		throw new AssertionError("no simulated kit " + serialNumber); //$NON-NLS-1$
	}

	/** True once the kit's MCU runs the image: flashed with it and resumed. */
	static boolean runs(String serialNumber, String imageName) throws Exception {
		Map<String, Object> mcu = mcu(serialNumber);
		Object image = mcu.get("Image"); //$NON-NLS-1$
		// Only the image's file name is compared: an Image of "/a/b/blink.bin" matches
		// "blink.bin", but only while State is "running".
		return image != null && new File(image.toString()).getName().equals(imageName) && "running".equals(mcu.get("State")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Runs the code with the simulated kits file put back as it was afterwards. */
	static void keepingKits(Callable<Void> code) throws Exception {
		File kits = SimulatedDeviceAgent.start().getKitsFile();
		// The whole file is read before the code runs, so the finally block can write back exactly
		// these contents.
		String original = Files.readString(kits.toPath(), StandardCharsets.UTF_8);
		try {
			code.call();
		} finally {
			Files.writeString(kits.toPath(), original, StandardCharsets.UTF_8);
			// Rewriting the file is not enough; the refresh makes the agent and the program see
			// the restored kits.
			refreshKits();
		}
	}

	/** Has the agent read the kits file again and the program detect the kits anew. */
	static void refreshKits() throws Exception {
		// The agent rescans first, so the program's detection refresh sees the new kit state.
		SimulatedDeviceAgent.start().rescan();
		IDetectionManager.INSTANCE.refresh();
	}

	/**
	 * Polls the condition (on the UI thread) until it holds or the seconds are over. It waits outside
	 * the UI thread, so a dialog opened meanwhile runs its event loop in the UI thread's own.
	 */
	static boolean waitFor(int seconds, Callable<Boolean> condition) throws Exception {
		// Deadline in milliseconds: 30 seconds gives 30000 ms. The long literal keeps the product
		// from overflowing an int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			// The condition runs on the UI thread through UI.sync; a null or false result counts
			// as "not yet".
			if (Boolean.TRUE.equals(UI.sync(condition))) {
				return true;
			}
			// The pause happens on the calling thread, so the UI thread keeps handling events; 200
			// ms gives at most about 150 checks in 30 seconds.
			Thread.sleep(200);
		}
		return false;
	}

	/**
	 * Throws a plain AssertionError carrying the description when the condition is false.
	 */
	private static void assertTrue(boolean condition, String what) {
		if (!condition) {
			throw new AssertionError(what);
		}
	}
}
