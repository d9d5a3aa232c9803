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
		IPackageWizardPage page = UI.sync(() -> (IPackageWizardPage) dialog.getCurrentPage());
		Shell shell = UI.sync(dialog::getShell);

		// a package with a Customize button, checked for install if need be
		IPackageDescriptor pkg = UI.sync(() -> {
			for (IPackageDescriptor candidate : page.getPackages()) {
				if (page.getInstallerWork().getConfiguration(candidate) instanceof IPartKitPackageConfiguration) {
					SLSDiscoveryItem item = AddRemoveJobTest.findItem(page.getControl(), candidate.getId());
					if (item == null) {
						continue;
					}
					Button customize = button(item, "Customize..."); //$NON-NLS-1$
					if (!customize.isEnabled()) {
						for (Button box : Shells.all(item, Button.class)) {
							if (candidate.getId().equals(box.getData("connectorId"))) { //$NON-NLS-1$
								box.setSelection(true);
								box.notifyListeners(SWT.Selection, new Event());
							}
						}
					}
					if (customize.isEnabled()) {
						Display.getDefault().asyncExec(() -> customize.notifyListeners(SWT.Selection, new Event()));
						return candidate;
					}
				}
			}
			return null;
		});
		assertNotNull(pkg, "no part/kit package can be customized"); //$NON-NLS-1$

		Shell config = Shells.waitForTitle("Configure " + pkg.getLabel(), 30_000); //$NON-NLS-1$
		IKitDescriptor kit = UI.sync(() -> {
			Shells.press(config, "Select None"); //$NON-NLS-1$
			Tree tree = Shells.all(config, Tree.class).get(0);
			TreeItem item = findKit(tree, tree.getItems());
			assertNotNull(item, "no kit listed"); //$NON-NLS-1$
			item.setChecked(true);
			Event check = new Event();
			check.item = item;
			check.detail = SWT.CHECK;
			tree.notifyListeners(SWT.Selection, check);
			return (IKitDescriptor) item.getData();
		});
		UI.run(() -> Shells.press(config, "Finish")); //$NON-NLS-1$
		Shells.waitClosed(config, 10_000);

		IPartKitPackageConfiguration conf = (IPartKitPackageConfiguration) page.getInstallerWork().getConfiguration(pkg);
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

	private static Button button(SLSDiscoveryItem item, String label) {
		for (Button button : Shells.all(item, Button.class)) {
			if (label.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no " + label + " button"); //$NON-NLS-1$ //$NON-NLS-2$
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
