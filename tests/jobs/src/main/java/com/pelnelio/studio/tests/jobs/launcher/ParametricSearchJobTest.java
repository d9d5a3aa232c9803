/*
 * Runs the parametric search command and drives its "Select Product" dialog through the UI thread
 * while the test thread waits. It lowers the flash and RAM range scales and presses the M3 core
 * filter until one MCU row is left. It then selects that row, presses Select and checks that the
 * command returns that row's part number. A shared array carries the command's result, any
 * exception, the expected part number and a scale font between the two threads.
 */
package com.pelnelio.studio.tests.jobs.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.ui.custom.CRangeScale;
import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItem;
import com.pelnelio.studio.internal.api.launcher.ui.parametric.ParametricSearchComposite;
import com.pelnelio.studio.tests.jobs.UI;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

/**
 * The parametric search command opens the dialog over the MCUs of the product data, which narrows
 * them by flash, RAM and core; the picked MCU's part number is the command's result.
 */
public class ParametricSearchJobTest {

	/**
	 * Captures an integer or decimal at the start of a value after optional spaces, so " 256 kB"
	 * gives "256" and "1.5 MB" gives "1.5".
	 */
	private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(\\d+(\\.\\d+)?)"); //$NON-NLS-1$

	@Test
	public void mcusAreFilteredAndThePickIsHandedBack() throws Exception {
		// Slots: 0 is the command's return value, 1 is its exception, 2 is the part number picked
		// in the dialog, 3 is a range scale's font checked for disposal after close.
		Object[] result = new Object[4];
		// Queued rather than run in place, so this thread is free to wait for the dialog to appear
		// and to drive it.
		Display.getDefault().asyncExec(() -> {
			try {
				result[0] = PlatformUI.getWorkbench().getService(IHandlerService.class)
						.executeCommand("com.pelnelio.studio.launcher.ui.parametricSearch", null); //$NON-NLS-1$
			} catch (Exception e) {
				result[1] = e;
			}
		});
		assertTrue(LauncherUI.waitFor(30, () -> LauncherUI.shell("Select Product") != null)); //$NON-NLS-1$
		UI.run(() -> {
			Shell shell = LauncherUI.shell("Select Product"); //$NON-NLS-1$
			ParametricSearchComposite search = LauncherUI.find(shell, ParametricSearchComposite.class).get(0);
			Table table = (Table) search.getStructuredViewer().getControl();
			int all = table.getItemCount();

			setAtLeast(search, "Flash (kB)", 256); //$NON-NLS-1$
			List<IMCUItem> shown = shown(table);
			// A count below the full table shows the flash scale really removed rows, not just
			// kept them all.
			assertTrue(shown.size() > 1 && shown.size() < all, shown.toString());
			assertAll(shown, item -> number(item.getFlashBytes()) >= 256);

			setAtLeast(search, "RAM (kB)", 32); //$NON-NLS-1$
			assertAll(shown(table), item -> number(item.getFlashBytes()) >= 256 && number(item.getRamBytes()) >= 32);
			assertTrue(shown(table).size() > 1);

			LauncherUI.press(search, "M3"); //$NON-NLS-1$
			shown = shown(table);
			assertEquals(1, shown.size());
			assertEquals("ARM Cortex-M3", shown.get(0).getMcuCore()); //$NON-NLS-1$

			result[2] = shown.get(0).getPartNumber();
			result[3] = LauncherUI.find(search, CRangeScale.class).get(0).getFont();
			search.getStructuredViewer().setSelection(new StructuredSelection(shown.get(0)));
			LauncherUI.press(shell, "Select"); //$NON-NLS-1$
		});
		assertTrue(LauncherUI.waitFor(10, () -> result[0] != null || result[1] != null));
		// The exception is the failure message, so a failed command shows why result[0] is empty.
		assertEquals(result[2], result[0], String.valueOf(result[1]));
		assertTrue(((String) result[0]).startsWith("EFM32GG990F1024")); //$NON-NLS-1$
		assertTrue(UI.sync(((Font) result[3])::isDisposed), "the closed dialog kept its fonts"); //$NON-NLS-1$
	}

	private static List<IMCUItem> shown(Table table) {
		List<IMCUItem> items = new ArrayList<IMCUItem>();
		for (TableItem row : table.getItems()) {
			items.add((IMCUItem) row.getData());
		}
		return items;
	}

	private static void assertAll(List<IMCUItem> items, Predicate<IMCUItem> rule) {
		for (IMCUItem item : items) {
			assertTrue(rule.test(item), item.getPartNumber());
		}
	}

	private static double number(String text) {
		Matcher m = LEADING_NUMBER.matcher(text);
		// Text without a leading number gives -1, which fails every minimum in the filter checks.
		return m.find() ? Double.parseDouble(m.group(1)) : -1;
	}

	/** Moves the range scale with the given title to the first value at least min (greater-than mode). */
	private static void setAtLeast(ParametricSearchComposite search, String title, double min) {
		for (CRangeScale range : LauncherUI.find(search, CRangeScale.class)) {
			if (title.equals(LauncherUI.find(range, Label.class).get(0).getText())) {
				String[] values = range.getValues();
				for (int i = 0; i < values.length; i++) {
					if (number(values[i]) >= min) {
						Scale scale = LauncherUI.find(range, Scale.class).get(0);
						// Scale.setSelection sends no event, so the Selection event is fired by
						// hand to make the composite re-filter.
						scale.setSelection(i);
						scale.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
			}
		}
		// Reached when no scale has this title or none of its values reaches min.
		throw new AssertionError("no scale " + title + " reaching " + min); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
