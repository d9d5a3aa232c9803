package com.pelnelio.studio.internal.launcher.ui.setup;

import com.pelnelio.ide.internal.api.core.IInitialSetupHelper;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.studio.internal.launcher.ui.Activator;

import org.eclipse.core.runtime.CoreException;

/**
 * The SetupTasksLauncherHelper is an {@link IInitialSetupHelper} implementation
 * that gives this launcher the ability to launch a dialog of unread and
 * incomplete setup tasks, after the first-time installation completes.
 */
public class SetupTasksLauncherHelper implements IInitialSetupHelper {

	public boolean needsSetup() {
		boolean hasUnreadTasks;
		try {
			hasUnreadTasks = SetupTaskManager.instance().hasUnreadIncompleteTasks();
		} catch (CoreException e) {
			Activator.reporter.logException(e);
			// If the query fails, no tasks are assumed, so no dialog is shown.
			hasUnreadTasks = false;
		}
		if (P2InstallerUtils.isFirstTimeInstallComplete() && hasUnreadTasks) {
			return true;
		}
		return false;
	}

	public void invokeSetup() {
		// The dialog is built before tasks are marked read. A marking failure is only logged and
		// the dialog still opens.
		SetupListDialog dialog = SetupTaskManager.instance().createDialog();
		try {
			SetupTaskManager.instance().markUnreadAsRead();
		} catch (CoreException e) {
			Activator.reporter.logException(e);
		}
		dialog.open();
	}

}
