package com.pelnelio.studio.tests.jobs.installerui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.product.ProductMatchesComposite;
import com.pelnelio.studio.internal.installer.ui.customize.CustomizeInstallWizardDialog;
import com.pelnelio.studio.internal.installer.ui.customize.FirstTimeInstallMinimalPage;
import com.pelnelio.studio.tests.jobs.UI;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Before the first-time install has run, the launcher's Add/Remove button opens the first-time page; a product found
 * by name there installs what it needs, is remembered as a recent product, and the first-time install counts as done.
 */
public class FirstTimeInstallJobTest {

	private static final String PART = "EFM32GG990F1024"; //$NON-NLS-1$

	@AfterEach
	public void closeLeftDialogs() throws Exception {
		Shells.closeDialogs();
	}

	@Test
	public void installsWhatTheChosenProductNeeds() throws Exception {
		boolean wasComplete = P2InstallerUtils.isFirstTimeInstallComplete();
		P2InstallerUtils.setFirstTimeInstallComplete(false);
		try {
			UI.run(() -> {
				Shell window = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
				for (ToolBar bar : Shells.all(window, ToolBar.class)) {
					for (ToolItem item : bar.getItems()) {
						if ("Add or remove software packages".equals(item.getToolTipText())) { //$NON-NLS-1$
							Display.getDefault().asyncExec(() -> item.notifyListeners(SWT.Selection, new Event()));
						}
					}
				}
			});
			Shell shell = Shells.waitFor("the first-time page", s -> s.getData() instanceof CustomizeInstallWizardDialog, //$NON-NLS-1$
					120_000);
			CustomizeInstallWizardDialog dialog = UI.sync(() -> (CustomizeInstallWizardDialog) shell.getData());
			FirstTimeInstallMinimalPage page = UI.sync(() -> (FirstTimeInstallMinimalPage) dialog.getCurrentPage());

			// Find Product tab: search the part and pick it from the matches
			UI.run(() -> {
				CTabFolder tabs = Shells.all(page.getControl(), CTabFolder.class).get(0);
				tabs.setSelection(1);
				Event select = new Event();
				select.item = tabs.getItem(1);
				tabs.notifyListeners(SWT.Selection, select);
				ProductMatchesComposite search = Shells.all(page.getControl(), ProductMatchesComposite.class).get(0);
				Text text = search.getProductText();
				text.setText(PART.toLowerCase());
				Event key = new Event();
				key.character = 'f';
				text.notifyListeners(SWT.KeyUp, key);
				Tree matches = (Tree) search.getProductMatchesControl();
				TreeItem part = matches.getItem(0).getItem(0);
				matches.setSelection(part);
				matches.notifyListeners(SWT.MouseUp, new Event());
			});
			IPackageDescriptor[] toInstall = UI.sync(() -> page.getInstallerWork().getAllToInstall());
			assertTrue(UI.sync(page::isPageComplete), "the page does not let the product be installed"); //$NON-NLS-1$
			assertFalse(toInstall.length == 0, "nothing to install for " + PART); //$NON-NLS-1$

			AddRemoveJobTest.finish(dialog);
			for (IPackageDescriptor pkg : toInstall) {
				AddRemoveJobTest.assertInstalled(pkg, true);
			}
			assertTrue(P2InstallerUtils.isFirstTimeInstallComplete());
			String recent = ConfigurationScope.INSTANCE
					.getNode("com.pelnelio.studio.internal.api.launcher.ui.ProductInfoComposite").get("MRU_ITEMS", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertNotNull(recent);
			assertTrue(recent.toLowerCase().contains(PART.toLowerCase()), "product not remembered: " + recent); //$NON-NLS-1$
		} finally {
			P2InstallerUtils.setFirstTimeInstallComplete(wasComplete);
		}
	}
}
