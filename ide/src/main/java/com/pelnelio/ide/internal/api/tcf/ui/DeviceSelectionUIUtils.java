/*
 * Adds a check item to a device view's menu that mirrors the startup hardware scan preference and
 * writes the user's toggle back to it. The check mark is read once when the item is added, so a
 * change made elsewhere shows only when the menu is rebuilt.
 */
package com.pelnelio.ide.internal.api.tcf.ui;

import com.pelnelio.foundation.device.DeviceManagerPreference;
import com.pelnelio.ide.internal.api.ui.StatusReporterUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Widgets shared by the views that show connected hardware.
 */
public class DeviceSelectionUIUtils {

	private static final StatusReporterUI reporter = new StatusReporterUI(FrameworkUtil.getBundle(DeviceSelectionUIUtils.class));

	private DeviceSelectionUIUtils() {
	}

	/**
	 * Adds the check item "Detect Hardware at Startup", which shows and changes
	 * {@link DeviceManagerPreference#SCAN_AT_STARTUP}.
	 */
	public static void addAutoRefreshMenuItems(Menu menu) {
		final MenuItem item = new MenuItem(menu, SWT.CHECK);
		item.setText("Detect Hardware at Startup"); //$NON-NLS-1$
		item.setSelection(DeviceManagerPreference.SCAN_AT_STARTUP.booleanValue());
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// When the event fires, getSelection already holds the toggled state, so it is
					// written as it is; if the write fails, the check mark stays changed while the
					// stored value does not.
					DeviceManagerPreference.SCAN_AT_STARTUP.setValue(item.getSelection());
				} catch (BackingStoreException ex) {
					reporter.logAndShowError("Unable to save the hardware detection setting", ex); //$NON-NLS-1$
				}
			}
		});
	}
}
