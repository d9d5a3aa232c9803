/*
 * Three ordered tests share the installation and the update manager's cached result, and each
 * relies on the state the one before left. The first clears the cache and runs the background
 * check. The second opens the update wizard, reads the cached PackageUpdatesInfo, selects a listed
 * package, waits for its release notes and finishes the wizard. The third expects the no-updates
 * dialog. The profile's root units are recorded before all tests and put back after them, and any
 * dialog a test leaves open is closed after it.
 */
package com.pelnelio.studio.tests.jobs.installerui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.studio.internal.api.installer.core.IPackageComponent;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.updates.IUpdateManager;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;
import com.pelnelio.studio.internal.installer.ui.update.UpdateInstallWizardDialog;
import com.pelnelio.studio.tests.jobs.UI;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The update site has a newer version of an installed package. Help &gt; Check for Updates finds it in the background
 * and the launcher announces it; Help &gt; Update Software lists it with its release notes and installs it, and asked
 * again says that there are no updates. The replaced versions are put back at the end.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class UpdatesJobTest {

	/**
	 * Command run by the background check test; COMMAND below opens the update wizard used by the
	 * other two.
	 */
	static final String CHECK_COMMAND = "com.pelnelio.studio.installer.ui.checkForUpdates"; //$NON-NLS-1$

	static final String COMMAND = "com.pelnelio.studio.installer.ui.updateSoftware"; //$NON-NLS-1$

	/**
	 * Root units of the installation as found before any test ran, restored after all of them.
	 */
	private static Set<IInstallableUnit> roots;

	@BeforeAll
	public static void rememberInstallation() throws Exception {
		roots = AddRemoveJobTest.roots();
	}

	@AfterEach
	public void closeLeftDialogs() throws Exception {
		Shells.closeDialogs();
	}

	@Test
	@Order(1)
	public void checkForUpdatesAnnouncesTheUpdate() throws Exception {
		// Clearing the cached result makes the later hasAnyUpdates assertion depend on this run's
		// check rather than on an earlier one.
		IUpdateManager.INSTANCE.resetLatestPackageUpdatesInfo();
		Shells.execute(CHECK_COMMAND);
		// the launcher's update tooltip
		Shell tip = Shells.waitFor("the updates tooltip", s -> Shells.all(s, Label.class).stream() //$NON-NLS-1$
				.anyMatch(l -> "Updates Available".equals(l.getText())), 120_000); //$NON-NLS-1$
		assertNotNull(tip);
		assertTrue(IUpdateManager.INSTANCE.getLatestPackageUpdatesInfo().hasAnyUpdates());
	}

	@Test
	@Order(2)
	public void updateSoftwareInstallsTheNewerVersion() throws Exception {
		Shells.execute(COMMAND);
		Shell shell = Shells.waitFor("the update wizard", s -> s.getData() instanceof UpdateInstallWizardDialog, //$NON-NLS-1$
				120_000);
		// The shell's data holds the wizard dialog. It is read on the UI thread and kept so that
		// Finish can be pressed later.
		UpdateInstallWizardDialog dialog = UI.sync(() -> (UpdateInstallWizardDialog) shell.getData());
		PackageUpdatesInfo info = IUpdateManager.INSTANCE.getLatestPackageUpdatesInfo();
		assertNotNull(info);
		Map<IInstallableUnit, IInstallableUnit> updates = info.getUpdatesMap();
		assertFalse(updates.isEmpty(), "no updated units"); //$NON-NLS-1$

		// the updated package is listed; selecting it shows its release notes with the new version
		IPackageDescriptor pkg = UI.sync(() -> {
			// Picks the first package-descriptor child under any category. Selection is fired by
			// hand because setSelection notifies no listeners, and that listener is what loads the
			// release notes.
			Tree tree = Shells.all(shell, Tree.class).get(0);
			for (TreeItem category : tree.getItems()) {
				for (TreeItem item : category.getItems()) {
					if (item.getData() instanceof IPackageDescriptor) {
						tree.setSelection(item);
						Event event = new Event();
						event.item = item;
						tree.notifyListeners(SWT.Selection, event);
						return (IPackageDescriptor) item.getData();
					}
				}
			}
			return null;
		});
		assertNotNull(pkg, "no updated package listed"); //$NON-NLS-1$
		// the newer unit of the package
		IInstallableUnit newIU = null;
		// Looks for an updated unit whose id is among the package's component units. When several
		// match, the last one found is kept.
		for (IPackageComponent component : pkg.getPackageComponents(true)) {
			for (IInstallableUnit iu : updates.values()) {
				if (Arrays.asList(component.getInstallableUnits()).contains(iu.getId())) {
					newIU = iu;
				}
			}
		}
		assertNotNull(newIU, "no newer unit for " + pkg.getId()); //$NON-NLS-1$
		String notes = waitForNotes(shell, pkg.getLabel(), newIU.getVersion().toString());
		// waitForNotes returns the last text it saw even on timeout, so this assertion is what
		// fails when the notes never show.
		assertTrue(notes.contains(pkg.getLabel()) && notes.contains(newIU.getVersion().toString()),
				"release notes of " + pkg.getLabel() + " " + newIU.getVersion() + " not shown: " + notes); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// Update installs the newer version
		Display.getDefault().asyncExec(() -> dialog.buttonPressed(IDialogConstants.FINISH_ID));
		Shell restart = Shells.waitForTitle("Apply Changes", 300_000); //$NON-NLS-1$
		UI.run(() -> Shells.press(restart, "No")); //$NON-NLS-1$
		Shells.waitClosed(shell, 10_000);
		IProvisioningAgent agent = P2InstallerUtils.getProvisioningAgent();
		IProfile profile = P2InstallerUtils.findProfileFromId(agent, info.getProfileId());
		// Every updated unit must now be in the profile at exactly its new version.
		for (IInstallableUnit iu : updates.values()) {
			assertFalse(profile.query(QueryUtil.createIUQuery(iu.getId(), iu.getVersion()), new NullProgressMonitor())
					.isEmpty(), iu + " not installed"); //$NON-NLS-1$
		}
	}

	@Test
	@Order(3)
	public void updateSoftwareThenSaysThereAreNoUpdates() throws Exception {
		Shells.execute(COMMAND);
		Shell none = Shells.waitForTitle("No Updates", 120_000); //$NON-NLS-1$
		List<String> message = UI.sync(() -> Shells.all(none, Label.class).stream().map(Label::getText).toList());
		assertTrue(message.contains("No updates were found."), message.toString()); //$NON-NLS-1$
		UI.run(() -> Shells.press(none, "OK")); //$NON-NLS-1$
	}

	/** Puts the versions the update replaced back, as the installation was before. */
	@AfterAll
	public static void restoreInstallation() throws Exception {
		// Clearing the cached updates as well means later test classes do not start with an update
		// already known.
		AddRemoveJobTest.restore(roots);
		IUpdateManager.INSTANCE.resetLatestPackageUpdatesInfo();
	}

	/**
	 * Waits until the notes browser shows every part: the browser loads a new text in the background, and until then
	 * still gives the text of the package selected before.
	 */
	private static String waitForNotes(Shell shell, String... parts) throws Exception {
		// Polls every 300 ms for up to 30 s. The first Browser in the shell is taken as the notes
		// view.
		long end = System.currentTimeMillis() + 30_000;
		String text = ""; //$NON-NLS-1$
		while (System.currentTimeMillis() < end) {
			text = UI.sync(() -> Shells.all(shell, Browser.class).get(0).getText());
			// text is copied into shown because the lambda needs an effectively final variable.
			final String shown = text;
			if (Arrays.stream(parts).allMatch(part -> shown.contains(part))) {
				break;
			}
			UI.pause(300);
		}
		return text;
	}
}
