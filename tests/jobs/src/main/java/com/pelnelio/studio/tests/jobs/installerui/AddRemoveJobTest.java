/*
 * Drives the Add/Remove wizard from the test thread, running every widget access on the UI thread
 * through UI.sync and UI.run. Packages are found by the "connectorId" data on their checkboxes.
 * Pages fill in asynchronously, so the helpers poll every 300 ms under a deadline and fail when it
 * passes. The main test snapshots the profile's root units and the preferred IDE, installs the
 * first uninstalled package, removes it again, and restores both snapshots. open, finish,
 * findItem, roots, restore and assertInstalled are package-visible or public so the other wizard
 * tests can follow the same order: open, act, finish, assert, restore.
 */
package com.pelnelio.studio.tests.jobs.installerui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager;
import com.pelnelio.studio.internal.api.installer.core.IPackageComponent;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.ui.IPackageWizardPage;
import com.pelnelio.studio.internal.installer.ui.customize.CustomizeInstallWizardDialog;
import com.pelnelio.studio.internal.installer.ui.customize.SLSDiscoveryItem;
import com.pelnelio.studio.tests.jobs.UI;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.query.UserVisibleRootQuery;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Help &gt; Add/Remove Software: the wizard lists the parts, tools and optional packages of the update site with an
 * install-size estimate, installs a package checked in it, removes it again, and asks to restart each time.
 */
public class AddRemoveJobTest {

	/**
	 * Command that open() executes to bring up the wizard.
	 */
	static final String COMMAND = "com.pelnelio.studio.installer.ui.addRemoveSoftware"; //$NON-NLS-1$

	/**
	 * The whole label must match: e.g. "512 KB", "12 MB" or "1.25 GB". KB and MB take no decimals
	 * and GB takes exactly two, so "1.5 GB" or "12.0 MB" do not count as an estimate.
	 */
	private static final Pattern SIZE = Pattern.compile("\\d+ (KB|MB)|\\d+\\.\\d\\d GB"); //$NON-NLS-1$

	@AfterEach
	public void closeLeftDialogs() throws Exception {
		// Closes dialogs left by a failing test so that the next test's shell searches find only
		// its own shells.
		Shells.closeDialogs();
	}

	@Test
	public void installsAndRemovesAPackage() throws Exception {
		// Taken before any wizard opens, so that restore can put back exactly this set.
		Set<IInstallableUnit> before = roots();
		// null stands for "no preference" and is handed back to setPreferredIDE in the finally
		// block.
		IDEPreferenceManager.IDE wasIDE = IDEPreferenceManager.hasIDEPreference() ? IDEPreferenceManager.getPreferredIDE() : null;
		try {
			installAndRemove();
		} finally {
			restore(before);
			// the IDE's package, installed and removed with the chosen one, set and cleared the preferred IDE
			IDEPreferenceManager.setPreferredIDE(wasIDE);
		}
	}

	/**
	 * Optional software that a part package checked in the wizard makes relevant is listed on the Optional Software
	 * page, which hides installed packages by default, also when the page was shown before.
	 */
	@Test
	public void optionalSoftwareOfACheckedPartIsListed() throws Exception {
		CustomizeInstallWizardDialog dialog = open();
		// Waits for the first page to list packages before pressing any button.
		waitForListing(UI.sync(dialog::getCurrentPage));
		// Moves forward twice so the optional page is shown once before a part is checked. The
		// pause gives it time to fill.
		UI.run(() -> {
			dialog.buttonPressed(IDialogConstants.NEXT_ID);
			dialog.buttonPressed(IDialogConstants.NEXT_ID);
		});
		UI.pause(1000);
		// Back on the first page, the part's checkbox is selected and a Selection event is fired,
		// because setSelection alone notifies no listener in SWT.
		UI.run(() -> {
			dialog.buttonPressed(IDialogConstants.BACK_ID);
			dialog.buttonPressed(IDialogConstants.BACK_ID);
			for (Button box : Shells.all(dialog.getCurrentPage().getControl(), Button.class)) {
				if ("package.standin.efm32".equals(box.getData("connectorId"))) { //$NON-NLS-1$ //$NON-NLS-2$
					box.setSelection(true);
					box.notifyListeners(SWT.Selection, new Event());
				}
			}
			dialog.buttonPressed(IDialogConstants.NEXT_ID);
			dialog.buttonPressed(IDialogConstants.NEXT_ID);
		});
		IWizardPage page = UI.sync(dialog::getCurrentPage);
		assertEquals("Optional Software", UI.sync(page::getTitle)); //$NON-NLS-1$
		// Polls for up to 60 s, since the optional list is rebuilt asynchronously after the check.
		long end = System.currentTimeMillis() + 60_000;
		while (!UI.sync(() -> lists(page.getControl(), "Stand-in SDK"))) { //$NON-NLS-1$
			assertTrue(System.currentTimeMillis() < end, "Stand-in SDK is not listed"); //$NON-NLS-1$
			UI.pause(300);
		}
	}

	/**
	 * Only the second level is searched: the children of each top-level category. A matching label
	 * at the top or deeper does not count. Matching is by substring.
	 */
	private static boolean lists(Control control, String label) {
		for (Tree tree : Shells.all(control, Tree.class)) {
			for (TreeItem category : tree.getItems()) {
				for (TreeItem item : category.getItems()) {
					if (item.getText().contains(label)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Asserts the pages in their fixed order and checks at most one package: on the first page
	 * that offers an enabled, unselected box. Later pages are only awaited and have their titles
	 * checked.
	 */
	private void installAndRemove() throws Exception {
		CustomizeInstallWizardDialog adding = open();
		String[] titles = { "Parts", "Tools", "Optional Software" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IPackageDescriptor chosen = null;
		for (int i = 0; i < titles.length; i++) {
			IWizardPage page = UI.sync(adding::getCurrentPage);
			assertEquals(titles[i], UI.sync(page::getTitle));
			waitForListing(page);
			if (chosen == null) {
				chosen = checkFirstUninstalled(page);
				if (chosen != null) {
					// The estimate is awaited only on the page where the check happened.
					waitForSize(page);
				}
			}
			// Next is not pressed on the last page, because finish() presses Finish there.
			if (i < titles.length - 1) {
				UI.run(() -> adding.buttonPressed(IDialogConstants.NEXT_ID));
			}
		}
		assertNotNull(chosen, "the wizard offers no package to install"); //$NON-NLS-1$
		finish(adding);
		assertInstalled(chosen, true);

		// remove it again
		CustomizeInstallWizardDialog removing = open();
		String id = chosen.getId();
		// Runs in one UI.run so that paging and searching happen on the UI thread without
		// interleaving.
		UI.run(() -> {
			// the parts and tools pages list their packages as discovery items
			IWizardPage page = removing.getCurrentPage();
			// Steps forward until the current page holds the package's item or has no next page.
			// The lookup after the loop then fails cleanly if the package was never found.
			while (findItem(page.getControl(), id) == null && page.getNextPage() != null) {
				removing.buttonPressed(IDialogConstants.NEXT_ID);
				page = removing.getCurrentPage();
			}
			SLSDiscoveryItem item = findItem(page.getControl(), id);
			assertNotNull(item, "the installed package is not listed"); //$NON-NLS-1$
			// Selects and notifies every button in the item whose text is "Remove".
			for (Button button : Shells.all(item, Button.class)) {
				if ("Remove".equals(button.getText())) { //$NON-NLS-1$
					button.setSelection(true);
					button.notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		finish(removing);
		assertInstalled(chosen, false);
	}

	/**
	 * Waits up to 120 s for a shell whose data is the wizard dialog. The cast is read on the UI
	 * thread.
	 */
	static CustomizeInstallWizardDialog open() throws Exception {
		Shells.execute(COMMAND);
		Shell shell = Shells.waitFor("the Add/Remove wizard", s -> s.getData() instanceof CustomizeInstallWizardDialog, //$NON-NLS-1$
				120_000);
		return UI.sync(() -> (CustomizeInstallWizardDialog) shell.getData());
	}

	/**
	 * Presses Finish, waits for the install and answers the restart question with No. The update site is a local
	 * (offline) one, so an install first tells how to get later updates.
	 */
	static void finish(CustomizeInstallWizardDialog dialog) throws Exception {
		// Finish is posted with asyncExec so the test thread stays free to wait for the dialogs
		// that the finish work opens. Either dialog may come first within 300 s, but the offline
		// notice appears only sometimes. The wizard shell must then close within 10 s.
		Shell shell = UI.sync(dialog::getShell);
		Display.getDefault().asyncExec(() -> dialog.buttonPressed(IDialogConstants.FINISH_ID));
		Shell next = Shells.waitFor("the restart question", s -> "Apply Changes".equals(s.getText()) //$NON-NLS-1$
				|| "Offline Installation".equals(s.getText()), 300_000); //$NON-NLS-1$
		if (UI.sync(next::getText).equals("Offline Installation")) { //$NON-NLS-1$
			UI.run(() -> Shells.press(next, "OK")); //$NON-NLS-1$
		}
		Shell restart = Shells.waitForTitle("Apply Changes", 300_000); //$NON-NLS-1$
		UI.run(() -> Shells.press(restart, "No")); //$NON-NLS-1$
		Shells.waitClosed(shell, 10_000);
	}

	/**
	 * Fails after 60 s if the page still lists nothing.
	 */
	private static void waitForListing(IWizardPage page) throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		while (UI.sync(() -> countListed(page.getControl())) == 0) {
			assertTrue(System.currentTimeMillis() < end, "page lists nothing: " + UI.sync(page::getTitle)); //$NON-NLS-1$
			UI.pause(300);
		}
	}

	/**
	 * Counts checkboxes that carry a connectorId plus top-level tree items, so both list styles
	 * count as listed.
	 */
	private static int countListed(Control control) {
		int count = 0;
		for (Button button : Shells.all(control, Button.class)) {
			if (button.getData("connectorId") != null) { //$NON-NLS-1$
				count++;
			}
		}
		for (Tree tree : Shells.all(control, Tree.class)) {
			count += tree.getItemCount();
		}
		return count;
	}

	/** Checks the first package of the page that is not installed, as a click on its checkbox does. */
	private static IPackageDescriptor checkFirstUninstalled(IWizardPage page) throws Exception {
		// Disabled or already selected boxes are skipped. The first other box is checked and its
		// descriptor is looked up by id among the page's packages. The cast assumes the page is an
		// IPackageWizardPage.
		return UI.sync(() -> {
			for (Button box : Shells.all(page.getControl(), Button.class)) {
				Object id = box.getData("connectorId"); //$NON-NLS-1$
				if (id != null && box.isEnabled() && !box.getSelection()) {
					box.setSelection(true);
					box.notifyListeners(SWT.Selection, new Event());
					for (IPackageDescriptor pkg : ((IPackageWizardPage) page).getPackages()) {
						if (pkg.getId().equals(id)) {
							return pkg;
						}
					}
				}
			}
			return null;
		});
	}

	/** Waits for the page's estimate to show a size. */
	private static void waitForSize(IWizardPage page) throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		while (true) {
			// The label texts are collected on the UI thread, then matched on the test thread.
			List<String> texts = UI.sync(() -> {
				List<String> all = new ArrayList<>();
				for (Label label : Shells.all(page.getControl(), Label.class)) {
					all.add(label.getText());
				}
				return all;
			});
			if (texts.stream().anyMatch(t -> SIZE.matcher(t).matches())) {
				return;
			}
			assertTrue(System.currentTimeMillis() < end, "no size estimate shown: " + texts); //$NON-NLS-1$
			UI.pause(300);
		}
	}

	/**
	 * Walks up from the matching checkbox to the enclosing SLSDiscoveryItem. It returns null when
	 * no box matches or when the box has no such ancestor, because the loop ends with c at null.
	 */
	static SLSDiscoveryItem findItem(Control control, String id) {
		for (Button box : Shells.all(control, Button.class)) {
			if (id.equals(box.getData("connectorId"))) { //$NON-NLS-1$
				Control c = box;
				while (c != null && !(c instanceof SLSDiscoveryItem)) {
					c = c.getParent();
				}
				return (SLSDiscoveryItem) c;
			}
		}
		return null;
	}

	/** The root units of the installation's profile, for {@link #restore(Set)}. */
	public static Set<IInstallableUnit> roots() throws Exception {
		// User-visible roots of the effective profile, as an unmodifiable snapshot.
		IProfile profile = P2InstallerUtils.findProfileFromId(P2InstallerUtils.getProvisioningAgent(),
				P2InstallerUtils.getEffectiveProfile());
		return profile.query(new UserVisibleRootQuery(), new NullProgressMonitor()).toUnmodifiableSet();
	}

	/**
	 * Puts the profile's root units back as they were (an install through the wizard also applies the updates),
	 * bypassing the wizard.
	 */
	public static void restore(Set<IInstallableUnit> before) throws Exception {
		// Computes a two-way difference: roots added since the snapshot are removed by id, and
		// roots that are gone are reinstalled at their exact version. A root whose version changed
		// counts as a different unit, e.g. A 1.1 now and A 1.0 before: A is removed and A/1.0 is
		// installed.
		String profileId = P2InstallerUtils.getEffectiveProfile();
		Set<IInstallableUnit> now = roots();
		CoreInstaller installer = new CoreInstaller();
		for (IInstallableUnit iu : now) {
			if (!before.contains(iu)) {
				installer.queueRemoveIUs(profileId, new String[] { iu.getId() });
			}
		}
		for (IInstallableUnit iu : before) {
			if (!now.contains(iu)) {
				installer.queueInstallIUs(profileId, new String[] { iu.getId() + "/" + iu.getVersion() }); //$NON-NLS-1$
			}
		}
		// The installation is updated only when something was queued, so an unchanged profile
		// triggers no provisioning.
		if (installer.isWorkToDo()) {
			installer.updateInstallation(profileId, new NullProgressMonitor());
		}
	}

	static void assertInstalled(IPackageDescriptor pkg, boolean installed) throws Exception {
		// Fails early if the package has no components, so the check cannot pass vacuously. Each
		// component is looked up in its own profile, and every unit in it must match the expected
		// state.
		IPackageComponent[] components = pkg.getPackageComponents(true);
		assertFalse(components.length == 0, pkg.getId() + " has no installable units"); //$NON-NLS-1$
		IProvisioningAgent agent = P2InstallerUtils.getProvisioningAgent();
		for (IPackageComponent component : components) {
			IProfile profile = P2InstallerUtils.findProfileFromId(agent, component.getProfileId());
			for (String iu : component.getInstallableUnits()) {
				assertEquals(installed, P2InstallerUtils.isInstalled(iu, profile, new NullProgressMonitor()),
						iu + (installed ? " not installed" : " still installed")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
}
