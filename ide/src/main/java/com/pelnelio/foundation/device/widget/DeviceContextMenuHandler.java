/*
 * Builds the Refresh action of the device context menu, which passes the device to
 * DeviceManager.refresh in a new job each time the action is chosen.
 */
package com.pelnelio.foundation.device.widget;

import com.pelnelio.foundation.device.DeviceManager;
import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.properties.CoreDeviceTokens;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Shell;

/**
 * Fills the context menu of a device of the device manager.
 */
public class DeviceContextMenuHandler {

	private DeviceContextMenuHandler() {
	}

	/**
	 * Adds "Refresh", which has the device read again in a background job. It is disabled while
	 * the device is in use, since refreshes leave such a device alone.
	 */
	public static void fillContextMenu(Shell shell, final IDevice device, IMenuManager menuManager) {
		Action refresh = new Action("Refresh") { //$NON-NLS-1$
			@Override
			public void run() {
				// A job keeps the UI thread free, since refresh runs the locators in the calling
				// thread and may wait behind a running locate pass.
				Job job = new Job("Refreshing " + device.label()) { //$NON-NLS-1$
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						DeviceManager.instance().refresh(device);
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}
		};
		// Read once, when the menu is filled; a flag that changes while the menu is open does not
		// change the enabled state.
		refresh.setEnabled(!Boolean.TRUE.equals(device.properties().get(CoreDeviceTokens.PROTECT_FROM_LOCATOR_UPDATES)));
		menuManager.add(refresh);
	}
}
