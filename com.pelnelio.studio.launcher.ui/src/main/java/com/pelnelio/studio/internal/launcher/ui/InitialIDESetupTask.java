/*
 * Setup task that runs once per workspace to settle which IDE the launcher uses. isApplicable
 * checks a persistent marker on the workspace root. It also calls otherIDEsAreAvailable, which may
 * quietly choose the only alternative IDE itself. invoke writes the marker first and then queues a
 * question dialog. That dialog offers the IDE preference page. There is no automatic setup path.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.internal.api.core.ISetupTask;
import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager;
import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager.IDE;
import com.pelnelio.ide.internal.api.ui.DialogUtils;
import com.pelnelio.ide.internal.api.ui.SWTUtils;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class InitialIDESetupTask implements ISetupTask {

	private static final QualifiedName SET_IDE_PREFERENCE = new QualifiedName("com.pelnelio.studio.launcher.ui",
	"setIDEPreferene"); //$NON-NLS-1$ //$NON-NLS-2$

	public String getId() {
		return "initialIDESetupTask"; //$NON-NLS-1$
	}

	public String getName() {
		return "Select IDE"; //$NON-NLS-1$
	}

	public String getLabel() {
		return getName();
	}

	public String getDescription() {
		return "Select your preferred IDE."; //$NON-NLS-1$
	}

	public void tryAutoSetup(IProgressMonitor monitor) throws CoreException {
		// nothing to do, no autoSetup
	}

	public boolean isApplicable() {
		String idePreferenceMarker;
		try {
			// The marker's value is not inspected. Any non-null value counts as done.
			idePreferenceMarker = ResourcesPlugin.getWorkspace().getRoot().getPersistentProperty(SET_IDE_PREFERENCE);
		} catch (CoreException e) {
			Activator.reporter.logException(e);
			// If the marker cannot be read, the task is treated as applicable. The user may be
			// asked again rather than never.
			return true;
		}
		return idePreferenceMarker == null && otherIDEsAreAvailable();
	}

	public void invoke(IProgressMonitor monitor) throws CoreException {
		ensureInitialIDEDetected();
	}

	protected void ensureInitialIDEDetected() {
		try {
			// Writing the marker before showing the dialog makes isApplicable false afterwards.
			// This holds even if the user declines or the write fails, which is only logged.
			ResourcesPlugin.getWorkspace().getRoot().setPersistentProperty(SET_IDE_PREFERENCE, "true"); //$NON-NLS-1$
		} catch (CoreException e) {
			Activator.reporter.logException(e);
		}
		validateIDE();
	}

	protected void validateIDE() {
		// asyncExec returns at once, so invoke completes before the user answers. Answering no
		// leaves the preference unchanged.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				Shell shell = SWTUtils.getActiveShell();
				if (DialogUtils.showQuestionDialog(shell, "Preferred IDE", //$NON-NLS-1$
						"We've detected more than one compatible IDE on your system.  " + //$NON-NLS-1$
						"Would you like to select your preferred IDE now?")) { //$NON-NLS-1$
					PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell,
							"com.pelnelio.studio.internal.launcher.ui.preferences.IDEPreferencePage", null, null); //$NON-NLS-1$
					dialog.open();
				}
			}
		});
	}

	/**
	 * Has a side effect. With Simplicity absent, no saved preference and exactly two detected
	 * IDEs, the count is 2 - 1 = 1. The entry at index 1 is then stored as preferred and no
	 * question is asked. With Simplicity installed, asking requires at least one alternative.
	 * Otherwise, zero alternatives means no question.
	 */
	private boolean otherIDEsAreAvailable() {
		boolean needToAsk = true;
		int otherIDEsFound = countAlternateIDEs();
		boolean isOurIDEInstalled = IDELaunchItemsProvider.isSimplicityIDEInstalled();
		if (isOurIDEInstalled) {
			needToAsk = otherIDEsFound > 0;
		} else {
			if (otherIDEsFound == 1 && !IDEPreferenceManager.hasIDEPreference()) {
				IDE ide = IDEPreferenceManager.getDetectedIDEs().get(1);
				IDEPreferenceManager.setPreferredIDE(ide);
				needToAsk = false;
			} else if (otherIDEsFound == 0) {
				needToAsk = false;
			}
		}

		return needToAsk;
	}

	private int countAlternateIDEs() {
		// An empty detection list gives -1. That is neither 0 nor 1, so without Simplicity the
		// method falls through and needToAsk stays true.
		return IDEPreferenceManager.getDetectedIDEs().size() - 1;
	}

	public int getPriority() {
		return 200;
	}

	public boolean isProvided() {
		return true;
	}
	
}
