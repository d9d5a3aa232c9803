/*
 * Makes the built-in IDE the preferred one for the duration of the test, selects a part, clicks
 * the examples tile and polls for a wizard shell. On the UI thread it then walks the wizard: the
 * first page's combos must show the kit, the part and no SDK, the template page must list a single
 * example, and two more Next presses must reach an enabled Finish. After the wizard shell is gone,
 * it checks the project and its files in the workspace. The finally block undoes each change: it
 * closes the wizard if it is still open, closes editors without saving, restores the perspective,
 * deletes the project, and resets the IDE preference and the products.
 */
package com.pelnelio.studio.tests.jobs.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.KitPartAndSDKPage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.TemplateSelectionPage;
import com.pelnelio.studio.tests.jobs.UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * With the built-in IDE preferred, the Software Examples tile opens the new-project wizard on the
 * selected product's kit and part, lists the stand-in SDK's examples of that kit, and finishing it
 * makes the project from the chosen example in the workspace.
 */
public class SoftwareExamplesJobTest {

	/**
	 * A field rather than a local because the polling lambda assigns it, and lambdas capture only
	 * effectively final locals. It stays null when no wizard appears, which the finally block
	 * checks.
	 */
	private WizardDialog wizard;

	@Test
	public void theWizardMakesAProjectFromAnExampleOfTheKit() throws Exception {
		// Whether any preference existed is recorded apart from its value, so the finally block
		// can tell "no preference" (reset to null) from a real earlier choice.
		boolean hadIDE = IDEPreferenceManager.hasIDEPreference();
		IDEPreferenceManager.IDE preferred = IDEPreferenceManager.getPreferredIDE();
		IDEPreferenceManager.setPreferredIDE(IDEPreferenceManager.getSimplicityIDE());
		// Only a handle is taken here, before the wizard runs. Later checks and the cleanup all go
		// through it.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("soc_thermometer"); //$NON-NLS-1$
		IWorkbenchWindow window = UI.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		// The active perspective id is captured so the finally block can switch back to it after
		// the project is created.
		String perspective = UI.sync(() -> window.getActivePage().getPerspective().getId());
		ContentUI.selectPart("EFR32BG1B232F256GM48"); //$NON-NLS-1$
		try {
			ContentUI.clickTile("Software Examples"); //$NON-NLS-1$
			assertTrue(ContentUI.waitFor(20, () -> {
				for (Shell shell : Display.getDefault().getShells()) {
					if (shell.isVisible() && shell.getData() instanceof WizardDialog) {
						wizard = (WizardDialog) shell.getData();
					}
				}
				return wizard != null;
			}), "no wizard"); //$NON-NLS-1$
			UI.run(() -> {
				// the product's kit and part
				assertTrue(wizard.getCurrentPage() instanceof KitPartAndSDKPage);
				List<String> choices = new ArrayList<String>();
				for (Combo combo : ContentUI.find(wizard.getCurrentPage().getControl(), Combo.class)) {
					choices.add(combo.getText());
				}
				// The combos are read in tree order, so this expected list follows their layout on
				// the page; reordering the controls changes it.
				assertEquals(List.of("BGM111 Blue Gecko Module Wireless Starter Kit", "EFR32BG1B232F256GM48", "(none)"), choices); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				ContentUI.press(wizard.getShell(), "Next >"); //$NON-NLS-1$

				// only the example of the kit
				assertTrue(wizard.getCurrentPage() instanceof TemplateSelectionPage);
				Tree tree = ContentUI.find(wizard.getCurrentPage().getControl(), Tree.class).get(0);
				List<String> examples = new ArrayList<String>();
				for (TreeItem item : tree.getItems()) {
					examples.add(item.getText());
				}
				assertEquals(List.of("SoC - Thermometer"), examples); //$NON-NLS-1$
				tree.setSelection(tree.getItem(0));
				// A programmatic setSelection sends no selection event in SWT, so the listeners
				// are notified explicitly, as a user click would do.
				tree.notifyListeners(SWT.Selection, new Event());
				ContentUI.press(wizard.getShell(), "Next >"); //$NON-NLS-1$
				ContentUI.press(wizard.getShell(), "Next >"); //$NON-NLS-1$
				// Finish is checked to be enabled before it is pressed, so a wizard that is not
				// ready fails here with a clear assertion.
				assertTrue(ContentUI.button(wizard.getShell(), "Finish").isEnabled()); //$NON-NLS-1$
				ContentUI.press(wizard.getShell(), "Finish"); //$NON-NLS-1$
			});
			// A closed JFace dialog returns null from getShell, so this wait ends once finishing
			// has closed the wizard.
			assertTrue(ContentUI.waitFor(20, () -> wizard.getShell() == null));
			assertTrue(project.isOpen());
			assertTrue(project.getFile("src/main.c").exists()); //$NON-NLS-1$
			assertTrue(project.getFile("soc_thermometer.slsproj").exists()); //$NON-NLS-1$
			// Checks that no project was made from the other example, so only the chosen template
			// was used.
			assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject("soc_empty").exists()); //$NON-NLS-1$
		} finally {
			UI.run(() -> {
				// getShell is null after a normal finish, and close is then skipped.
				if (wizard != null && wizard.getShell() != null) {
					wizard.close();
				}
				window.getActivePage().closeAllEditors(false);
				try {
					// showPerspective throws a checked exception; it is wrapped as unchecked so
					// the lambda can pass it on.
					PlatformUI.getWorkbench().showPerspective(perspective, window);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			if (project.exists()) {
				// The first argument also deletes the project's contents on disk, and the second
				// forces the deletion.
				project.delete(true, true, null);
			}
			// When hadIDE is false there was no preference before, so null clears the one set at
			// the start.
			IDEPreferenceManager.setPreferredIDE(hadIDE ? preferred : null);
			ContentUI.forgetProducts();
		}
	}

}
