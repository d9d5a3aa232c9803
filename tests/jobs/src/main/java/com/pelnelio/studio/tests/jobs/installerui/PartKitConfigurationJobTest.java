/*
 * Opens the Add/Remove wizard and, on its first page, picks the first package whose item shows a
 * Customize button, checking that package if Customize is disabled. It then waits for the
 * re-listed page to enable the button and clicks it without blocking. In the configuration dialog
 * it clears the selection, checks the first kit it finds and presses Finish. It then compares the
 * page's stored configuration with that kit and the kit's allowed parts. The wizard is cancelled
 * so nothing is installed, and closeLeftDialogs cleans up after a failure.
 */
package com.pelnelio.studio.tests.jobs.installerui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.config.IPartKitPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.ui.IPackageWizardPage;
import com.pelnelio.studio.internal.installer.ui.customize.CustomizeInstallWizardDialog;
import com.pelnelio.studio.internal.installer.ui.customize.SLSDiscoveryItem;
import com.pelnelio.studio.tests.jobs.UI;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Customize on a part-support package of the Add/Remove wizard opens the part/kit configuration wizard; checking a kit
 * there selects the kit and the parts it allows, and Finish keeps that selection for the install.
 */
public class PartKitConfigurationJobTest {

	@AfterEach
	public void closeLeftDialogs() throws Exception {
		Shells.closeDialogs();
	}

	@Test
	public void selectsAKitAndItsParts() throws Exception {
		CustomizeInstallWizardDialog dialog = AddRemoveJobTest.open();
		// Assumes the first page is a package page.
		IPackageWizardPage page = UI.sync(() -> (IPackageWizardPage) dialog.getCurrentPage());
		Shell shell = UI.sync(dialog::getShell);

		// a package with a Customize button, checked for install if need be
		IPackageDescriptor pkg = UI.sync(() -> {
			// A visible but disabled Customize button is taken to need the package checked, so its
			// box is selected and notified. The first package with a visible button is returned
			// either way.
			for (IPackageDescriptor candidate : page.getPackages()) {
				Button customize = customizeButton(page, candidate);
				if (customize != null && customize.isVisible()) {
					if (!customize.isEnabled()) {
						for (Button box : Shells.all(page.getControl(), Button.class)) {
							if (candidate.getId().equals(box.getData("connectorId"))) { //$NON-NLS-1$
								box.setSelection(true);
								box.notifyListeners(SWT.Selection, new Event());
							}
						}
					}
					return candidate;
				}
			}
			return null;
		});
		assertNotNull(pkg, "no part/kit package can be customized"); //$NON-NLS-1$
		// the page lists its packages anew after a check; the Customize button of the new list is used
		UI.pause(2000);
		// The button is looked up again in every round, because re-listing may replace the item
		// that held the earlier one.
		long end = System.currentTimeMillis() + 30_000;
		while (!UI.sync(() -> customizeButton(page, pkg) != null && customizeButton(page, pkg).isEnabled())) {
			assertTrue(System.currentTimeMillis() < end, "Customize stays disabled"); //$NON-NLS-1$
			UI.pause(300);
		}
		// asyncExec keeps the test thread free while the click's handler runs, so it can wait for
		// the configuration shell.
		Display.getDefault().asyncExec(() -> customizeButton(page, pkg).notifyListeners(SWT.Selection, new Event()));

		Shell config = Shells.waitForTitle("Configure " + pkg.getLabel(), 30_000); //$NON-NLS-1$
		IKitDescriptor kit = UI.sync(() -> {
			// Select None first, so the selection afterwards holds only what checking the kit
			// adds.
			Shells.press(config, "Select None"); //$NON-NLS-1$
			Tree tree = Shells.all(config, Tree.class).get(0);
			TreeItem item = findKit(tree, tree.getItems());
			assertNotNull(item, "no kit listed"); //$NON-NLS-1$
			// setChecked does not notify listeners, so a Selection event with detail CHECK and the
			// item is sent, as a user click would.
			item.setChecked(true);
			Event check = new Event();
			check.item = item;
			check.detail = SWT.CHECK;
			tree.notifyListeners(SWT.Selection, check);
			// The row's data is the kit descriptor, which is compared with the stored
			// configuration below.
			return (IKitDescriptor) item.getData();
		});
		UI.run(() -> Shells.press(config, "Finish")); //$NON-NLS-1$
		Shells.waitClosed(config, 10_000);

		IPartKitPackageConfiguration conf = (IPartKitPackageConfiguration) page.getInstallerWork().getConfiguration(pkg);
		// The kits must be exactly this one. The parts only have to include every allowed id, so
		// extra selected parts do not fail the test.
		assertEquals(Set.of(kit), new HashSet<>(conf.getSelectedKits()));
		Set<String> partIds = new HashSet<>();
		for (IPartDescriptor part : conf.getSelectedParts()) {
			partIds.add(part.getId());
		}
		for (String allowed : kit.getAllowedPartIds()) {
			assertTrue(partIds.contains(allowed), allowed + " not selected with " + kit.getId() + ": " + partIds); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// leave the installation as it was
		UI.run(() -> Shells.press(shell, "Cancel")); //$NON-NLS-1$
		Shells.waitClosed(shell, 10_000);
	}

	/**
	 * Returns null when the package has no item on the page, or when its item has no button
	 * labelled "Customize...".
	 */
	private static Button customizeButton(IPackageWizardPage page, IPackageDescriptor pkg) {
		SLSDiscoveryItem item = AddRemoveJobTest.findItem(page.getControl(), pkg.getId());
		if (item != null) {
			for (Button button : Shells.all(item, Button.class)) {
				if ("Customize...".equals(button.getText())) { //$NON-NLS-1$
					return button;
				}
			}
		}
		return null;
	}

	/** Finds a kit row, expanding the rows on the way as a click on them does. */
	private static TreeItem findKit(Tree tree, TreeItem[] items) {
		for (TreeItem item : items) {
			if (item.getData() instanceof IKitDescriptor) {
				return item;
			}
			Event expand = new Event();
			expand.item = item;
			tree.notifyListeners(SWT.Expand, expand);
			item.setExpanded(true);
			TreeItem found = findKit(tree, item.getItems());
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
