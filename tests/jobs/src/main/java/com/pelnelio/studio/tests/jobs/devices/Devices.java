/*
 * Helpers for the device job tests, which act on the launcher and SWT from the test thread. They
 * build on each other: launchTile calls select, which finds the device, and then calls tile. Reads
 * and actions on the UI go through UI.run or UI.sync. waitFor polls a condition through UI.sync
 * every 200 ms for up to 20 seconds and fails the test on timeout. The widget helpers walk a
 * shell's control tree depth first.
 */
package com.pelnelio.studio.tests.jobs.devices;

import static org.junit.jupiter.api.Assertions.fail;

import com.pelnelio.foundation.device.DeviceManager;
import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.locator.DeviceLocatorManager;
import com.pelnelio.foundation.device.properties.UsbDeviceTokens;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;
import com.pelnelio.studio.internal.api.launcher.LaunchItemsManager;
import com.pelnelio.studio.internal.api.launcher.ui.IConnectedDevice;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfoUIUtils;
import com.pelnelio.studio.tests.jobs.UI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Steps shared by the device job tests: selecting a simulated kit in the launcher, finding and
 * launching its tiles, and finding dialogs and their widgets.
 */
final class Devices {

	private Devices() {
	}

	/** The device manager's device of the simulated kit, detecting the hardware if needed. */
	static IDevice device(String serialNumber) {
		// There are two passes. If the first scan misses the serial number, the locators run once
		// and the list is scanned again. A second miss fails the test.
		for (int attempt = 0; attempt < 2; attempt++) {
			for (IDevice device : DeviceManager.instance().devices()) {
				if (serialNumber.equals(device.properties().get(UsbDeviceTokens.USB_SERIAL_NUMBER))) {
					return device;
				}
			}
			DeviceLocatorManager.instance().runLocatorsOnce();
		}
		// fail throws, so its generic return type only lets this line compile as a return.
		return fail("no simulated kit " + serialNumber); //$NON-NLS-1$
	}

	/** Selects the kit in the launcher and returns the launcher's context once it has the kit. */
	static ILaunchContext select(String serialNumber) throws Exception {
		final IDevice device = device(serialNumber);
		UI.run(() -> ProductInfoUIUtils.setCurrentConnectedDevice(device));
		// The context is polled until its connected device adapts to this very device instance
		// (identity, not equals). The selection made just above is not read back right away.
		waitFor(() -> {
			ILaunchContext context = ProductInfoUIUtils.getCurrentLaunchContext();
			IConnectedDevice connected = context != null ? (IConnectedDevice) context.get(ILaunchContext.CONNECTED_DEVICE_KEY) : null;
			return connected != null && connected.getAdapter(IDevice.class) == device;
		});
		return ProductInfoUIUtils.getCurrentLaunchContext();
	}

	/** The launcher's tile of that text for the context, or null. */
	static ILaunchItem tile(final ILaunchContext context, final String text) throws Exception {
		return UI.sync(() -> {
			// The items are reloaded before every lookup and then matched on exact text. The first
			// match wins.
			LaunchItemsManager.instance().reload();
			for (ILaunchItem item : LaunchItemsManager.instance().getAllLaunchItems(context)) {
				if (text.equals(item.getText())) {
					return item;
				}
			}
			return null;
		});
	}

	/** Selects the kit and opens its tile of that text. */
	static void launchTile(String serialNumber, String text) throws Exception {
		final ILaunchContext context = select(serialNumber);
		final ILaunchItem item = tile(context, text);
		// fail throws, so the launch below never runs without a tile.
		if (item == null) {
			fail("no tile " + text + " for kit " + serialNumber); //$NON-NLS-1$ //$NON-NLS-2$
		}
		UI.run(() -> item.launch(context));
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 20 seconds from now. The condition is checked before each 200 ms pause,
		// so a condition that is already true returns without any wait.
		long end = System.currentTimeMillis() + 20000;
		while (!UI.sync(condition)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out"); //$NON-NLS-1$
			}
			UI.pause(200);
		}
	}

	static Shell shell(String title) {
		List<Shell> shells = shells(title);
		// When several shells share the title, the first in the Display's order is returned. When
		// none match, null is returned.
		return shells.isEmpty() ? null : shells.get(0);
	}

	static List<Shell> shells(String title) {
		List<Shell> shells = new ArrayList<Shell>();
		for (Shell shell : Display.getDefault().getShells()) {
			if (!shell.isDisposed() && title.equals(shell.getText())) {
				shells.add(shell);
			}
		}
		return shells;
	}

	static Shell waitForShell(final String title) throws Exception {
		waitFor(() -> shell(title) != null);
		return UI.sync(() -> shell(title));
	}

	static void press(final Shell shell, final String buttonText) throws Exception {
		// A Selection event is sent straight to the button's listeners instead of a real click.
		// find fails the test if no button has that text.
		UI.run(() -> find(shell, Button.class, buttonText).notifyListeners(SWT.Selection, null));
	}

	static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control control : all(parent)) {
			// With a null text, the first control of the type matches. With a text, only a Button
			// whose label equals it can match, so a type other than Button with a text never
			// matches.
			if (type.isInstance(control) && (text == null || control instanceof Button && text.equals(((Button) control).getText()))) {
				return type.cast(control);
			}
		}
		return fail("no " + type.getSimpleName() + " " + text); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static List<Control> all(Composite parent) {
		List<Control> controls = new ArrayList<Control>();
		// The walk is depth first in child order: each child comes before its own descendants.
		for (Control child : parent.getChildren()) {
			controls.add(child);
			if (child instanceof Composite) {
				controls.addAll(all((Composite) child));
			}
		}
		return controls;
	}
}
