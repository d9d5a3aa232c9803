/*
 * Drives the launcher's product search field from the test thread. It finds the search composite
 * in the first workbench window, types two queries through the type helper and checks which leaf
 * labels the pop-up tree lists. It then empties the field and hides the pop-up, so later tests see
 * the field as it was. Every widget access goes through UI.sync or UI.run, since SWT widgets may
 * only be touched on the UI thread.
 */
package com.pelnelio.studio.tests.jobs.installerui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.studio.internal.api.product.ProductMatchesComposite;
import com.pelnelio.studio.tests.jobs.UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The launcher's product search field lists the parts and kits whose name, kit short label or keywords hold the text
 * typed.
 */
public class ProductSearchJobTest {

	@Test
	public void findsPartsAndKitsByNameOrKeyword() throws Exception {
		// Takes the first ProductMatchesComposite under the first workbench window's shell. When
		// none exists the result is null, so the next assertion reports the missing field instead
		// of a NullPointerException surfacing later.
		ProductMatchesComposite search = UI.sync(() -> Shells
				.all(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), ProductMatchesComposite.class).stream()
				.findFirst().orElse(null));
		assertNotNull(search, "the launcher shows no product search field"); //$NON-NLS-1$

		// by name: the part and the kit built around it
		List<String> byName = type(search, "efm8bb10"); //$NON-NLS-1$
		assertTrue(byName.contains("EFM8BB10F8G"), "no part found by name: " + byName); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(byName.contains("EFM8 Busy Bee Starter Kit"), "no kit of the part found: " + byName); //$NON-NLS-1$ //$NON-NLS-2$

		// by keyword: no part number holds "Pearl Gecko", the part's keywords do
		List<String> byKeyword = type(search, "pearl gecko"); //$NON-NLS-1$
		assertTrue(byKeyword.contains("EFM32PG1B200F256GM48"), "no part found by keyword: " + byKeyword); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(byKeyword.contains("EFM32 Pearl Gecko PG1 Starter Kit"), "no kit found by keyword: " + byKeyword); //$NON-NLS-1$ //$NON-NLS-2$
		// This negative check proves the tree was rebuilt for the second query rather than still
		// holding the results of the first.
		assertFalse(byKeyword.contains("EFM8BB10F8G"), "a part not matching was listed: " + byKeyword); //$NON-NLS-1$ //$NON-NLS-2$

		// Resets the field and closes the pop-up so the match tree does not stay open over the
		// launcher for the tests that follow.
		UI.run(() -> {
			search.getProductText().setText(""); //$NON-NLS-1$
			search.hideProductMatches();
		});
	}

	/** Types the text into the field as a user would and returns the labels the pop-up tree lists. */
	private static List<String> type(ProductMatchesComposite search, String text) throws Exception {
		return UI.sync(() -> {
			Text field = search.getProductText();
			field.setText(text);
			Event key = new Event();
			// setText alone fires no key listeners; the field reacts to a KeyUp carrying the last
			// typed character, for "efm8bb10" the character '0'. An empty text would throw here,
			// since charAt(-1) is out of range.
			key.character = text.charAt(text.length() - 1);
			key.keyCode = key.character;
			field.notifyListeners(SWT.KeyUp, key);
			// The tree holds group items with the matches as their children. Only the second level
			// is collected, so group labels never appear in the result. A hidden tree yields an
			// empty list.
			Tree tree = (Tree) search.getProductMatchesControl();
			List<String> labels = new ArrayList<>();
			if (tree.isVisible()) {
				for (TreeItem group : tree.getItems()) {
					for (TreeItem item : group.getItems()) {
						labels.add(item.getText());
					}
				}
			}
			return labels;
		});
	}
}
