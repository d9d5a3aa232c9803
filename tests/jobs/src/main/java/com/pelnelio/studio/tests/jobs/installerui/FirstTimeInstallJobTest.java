package com.pelnelio.studio.tests.jobs.installerui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.product.ProductMatchesComposite;
import com.pelnelio.studio.internal.installer.ui.customize.CustomizeInstallWizardDialog;
import com.pelnelio.studio.internal.installer.ui.customize.FirstTimeInstallMinimalPage;
import com.pelnelio.studio.tests.jobs.UI;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * When the launcher comes up (at the program's start) before any first-time install, it opens the first-time page
 * by itself. A product found by name there, or a connected kit, installs its part support, and the first-time
 * install counts as done. Each test puts the installation back as it was.
 */
public class FirstTimeInstallJobTest {

	private static final String PART = "EFM32GG990F1024"; //$NON-NLS-1$

	/** The connected (simulated) Giant Gecko kit, its kit id and the package of its part support */
	private static final String KIT_LABEL = "EFM32 Giant Gecko Starter Kit (440012345)"; //$NON-NLS-1$

	private static final String KIT = "com.pelnelio.kit.si32.efm32.efm32gg.stk3700"; //$NON-NLS-1$

	private static final String EFM32_SUPPORT = "package.standin.efm32"; //$NON-NLS-1$

	private static final String LAUNCHER_VIEW = "com.pelnelio.studio.launcher.ui.view"; //$NON-NLS-1$

	/** Where the launcher keeps the recent products and the chosen connected kit */
	private static final String RECENT_NODE = "com.pelnelio.studio.internal.api.launcher.ui.ProductInfoComposite"; //$NON-NLS-1$

	private static final String RECENT_KEY = "MRU_ITEMS"; //$NON-NLS-1$

	private boolean wasComplete;

	private IDEPreferenceManager.IDE wasIDE;

	private final Map<String, String> wasRecent = new HashMap<>();

	private Set<IInstallableUnit> roots;

	private IPartDescriptor[] partsEnabled;

	private IKitDescriptor[] kitsEnabled;

	/** As on a fresh installation: no first-time install yet, the Giant Gecko kit and part not installed. */
	@BeforeEach
	public void freshInstallation() throws Exception {
		wasComplete = P2InstallerUtils.isFirstTimeInstallComplete();
		wasIDE = IDEPreferenceManager.hasIDEPreference() ? IDEPreferenceManager.getPreferredIDE() : null;
		IEclipsePreferences recentNode = ConfigurationScope.INSTANCE.getNode(RECENT_NODE);
		for (String key : recentNode.keys()) {
			wasRecent.put(key, recentNode.get(key, null));
		}
		roots = AddRemoveJobTest.roots();
		partsEnabled = Part.manager().getAllDescriptorsFor(Part.manager().getAll());
		kitsEnabled = Kit.manager().getAllDescriptorsFor(Kit.manager().getAll());
		P2InstallerUtils.setFirstTimeInstallComplete(false);
		Part.manager().disable(new IPartDescriptor[] { Part.manager().findDescriptor(PART) });
		Kit.manager().disable(new IKitDescriptor[] { Kit.manager().findDescriptor(KIT) });
	}

	@AfterEach
	public void putBack() throws Exception {
		Shells.closeDialogs();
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
		Part.manager().disable(Part.manager().getAllDescriptors());
		Part.manager().enable(partsEnabled);
		Kit.manager().disable(Kit.manager().getAllDescriptors());
		Kit.manager().enable(kitsEnabled);
		IEclipsePreferences recentNode = ConfigurationScope.INSTANCE.getNode(RECENT_NODE);
		recentNode.clear();
		wasRecent.forEach(recentNode::put);
		recentNode.flush();
		AddRemoveJobTest.restore(roots);
		// installing the IDE's package made it the preferred IDE
		IDEPreferenceManager.setPreferredIDE(wasIDE);
	}

	@Test
	public void installsWhatTheChosenProductNeeds() throws Exception {
		CustomizeInstallWizardDialog dialog = openFirstTimePage();
		FirstTimeInstallMinimalPage page = UI.sync(() -> (FirstTimeInstallMinimalPage) dialog.getCurrentPage());

		// Find Product tab: search the part and pick it from the matches
		Font[] searchFont = new Font[1];
		UI.run(() -> {
			CTabFolder tabs = Shells.all(page.getControl(), CTabFolder.class).get(0);
			tabs.setSelection(1);
			Event select = new Event();
			select.item = tabs.getItem(1);
			tabs.notifyListeners(SWT.Selection, select);
			ProductMatchesComposite search = Shells.all(page.getControl(), ProductMatchesComposite.class).get(0);
			Text text = search.getProductText();
			searchFont[0] = text.getFont();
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
		assertTrue(UI.sync(searchFont[0]::isDisposed), "the closed page kept its search font"); //$NON-NLS-1$
		for (IPackageDescriptor pkg : toInstall) {
			AddRemoveJobTest.assertInstalled(pkg, true);
		}
		assertTrue(P2InstallerUtils.isFirstTimeInstallComplete());
		String recent = ConfigurationScope.INSTANCE.getNode(RECENT_NODE).get(RECENT_KEY, ""); //$NON-NLS-1$
		assertTrue(recent.toLowerCase().contains(PART.toLowerCase()), "product not remembered: " + recent); //$NON-NLS-1$
	}

	@Test
	public void aConnectedKitInstallsItsPartSupport() throws Exception {
		CustomizeInstallWizardDialog dialog = openFirstTimePage();
		FirstTimeInstallMinimalPage page = UI.sync(() -> (FirstTimeInstallMinimalPage) dialog.getCurrentPage());

		// Connect Kit tab: the connected kit is listed, not installed, and checked
		Table table = UI.sync(() -> Shells.all(page.getControl(), Table.class).get(0));
		long end = System.currentTimeMillis() + 60_000;
		while (!UI.sync(() -> Arrays.stream(table.getItems()).anyMatch(i -> KIT_LABEL.equals(i.getText())))) {
			assertTrue(System.currentTimeMillis() < end, "the connected kit is not offered"); //$NON-NLS-1$
			UI.pause(300);
		}
		assertTrue(UI.sync(() -> Arrays.stream(table.getItems()).anyMatch(i -> KIT_LABEL.equals(i.getText()) && i.getChecked())));
		IPackageDescriptor[] toInstall = UI.sync(() -> page.getInstallerWork().getAllToInstall());
		assertTrue(Arrays.stream(toInstall).anyMatch(p -> EFM32_SUPPORT.equals(p.getId())), "the kit's part support is not to be installed"); //$NON-NLS-1$
		assertTrue(UI.sync(page::isPageComplete));

		AddRemoveJobTest.finish(dialog);
		AddRemoveJobTest.assertInstalled(Arrays.stream(toInstall).filter(p -> EFM32_SUPPORT.equals(p.getId())).findFirst().get(), true);
		assertNotNull(Kit.manager().find(KIT), "the kit does not count as installed"); //$NON-NLS-1$
		assertTrue(P2InstallerUtils.isFirstTimeInstallComplete());
	}

	/** Opens the launcher view as at the program's start and waits for the first-time page it opens. */
	private static CustomizeInstallWizardDialog openFirstTimePage() throws Exception {
		reopenLauncher();
		Shell shell = Shells.waitFor("the first-time page", s -> s.getData() instanceof CustomizeInstallWizardDialog, //$NON-NLS-1$
				120_000);
		return UI.sync(() -> (CustomizeInstallWizardDialog) shell.getData());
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
