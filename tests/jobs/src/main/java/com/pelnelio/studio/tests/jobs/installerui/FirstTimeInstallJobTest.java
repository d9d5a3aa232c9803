package com.pelnelio.studio.tests.jobs.installerui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.product.ProductMatchesComposite;
import com.pelnelio.studio.internal.installer.ui.customize.CustomizeInstallWizardDialog;
import com.pelnelio.studio.internal.installer.ui.customize.FirstTimeInstallMinimalPage;
import com.pelnelio.studio.tests.jobs.UI;

import java.util.Set;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * When the launcher comes up (at the program's start) before any first-time install, it opens the first-time page
 * by itself; a product found by name there installs what it needs, is remembered as a recent product, and the
 * first-time install counts as done. The installation is put back as it was at the end.
 */
public class FirstTimeInstallJobTest {

	private static final String PART = "EFM32GG990F1024"; //$NON-NLS-1$

	private static final String LAUNCHER_VIEW = "com.pelnelio.studio.launcher.ui.view"; //$NON-NLS-1$

	/** Where the launcher keeps the recent products */
	private static final String RECENT_NODE = "com.pelnelio.studio.internal.api.launcher.ui.ProductInfoComposite"; //$NON-NLS-1$

	private static final String RECENT_KEY = "MRU_ITEMS"; //$NON-NLS-1$

	@AfterEach
	public void closeLeftDialogs() throws Exception {
		Shells.closeDialogs();
	}

	@Test
	public void installsWhatTheChosenProductNeeds() throws Exception {
		// as on a fresh installation: no first-time install yet, the product's part not installed
		boolean wasComplete = P2InstallerUtils.isFirstTimeInstallComplete();
		P2InstallerUtils.setFirstTimeInstallComplete(false);
		IPartDescriptor partDesc = Part.manager().findDescriptor(PART);
		boolean wasEnabled = Part.manager().find(partDesc) != null;
		Part.manager().disable(new IPartDescriptor[] { partDesc });
		IEclipsePreferences recentNode = ConfigurationScope.INSTANCE.getNode(RECENT_NODE);
		String wasRecent = recentNode.get(RECENT_KEY, null);
		Set<IInstallableUnit> roots = AddRemoveJobTest.roots();
		IDEPreferenceManager.IDE wasIDE = IDEPreferenceManager.hasIDEPreference() ? IDEPreferenceManager.getPreferredIDE() : null;
		try {
			// the launcher view comes up as at the program's start
			reopenLauncher();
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
			String recent = recentNode.get(RECENT_KEY, ""); //$NON-NLS-1$
			assertTrue(recent.toLowerCase().contains(PART.toLowerCase()), "product not remembered: " + recent); //$NON-NLS-1$
		} finally {
			// the first-time page hid the tool bar
			UI.run(() -> {
				WorkbenchWindow window = (WorkbenchWindow) PlatformUI.getWorkbench().getWorkbenchWindows()[0];
				if (!window.getCoolBarVisible()) {
					WorkbenchUtils.toggleToolbarVisibility(window);
				}
			});
			P2InstallerUtils.setFirstTimeInstallComplete(wasComplete);
			// as at the next start: the launcher follows the updates again
			reopenLauncher();
			if (wasEnabled) {
				Part.manager().enable(new IPartDescriptor[] { partDesc });
			}
			if (wasRecent != null) {
				recentNode.put(RECENT_KEY, wasRecent);
			} else {
				recentNode.remove(RECENT_KEY);
			}
			recentNode.flush();
			AddRemoveJobTest.restore(roots);
			// installing the IDE's package made it the preferred IDE
			IDEPreferenceManager.setPreferredIDE(wasIDE);
		}
	}

	private static void reopenLauncher() throws Exception {
		UI.run(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
			page.hideView(page.findView(LAUNCHER_VIEW));
			try {
				page.showView(LAUNCHER_VIEW);
			} catch (PartInitException e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
