/*
 * Lets the user pick one connected device from a modal list, detecting hardware behind a progress
 * dialog when nothing has been found yet or when the user presses Refresh. The prompt and the
 * dialog share detect and getAcceptedDevices, so a refresh reads the same global device list
 * through the same filter. A lone accepted device can be taken without asking. The chosen device
 * is stored in DeviceSelectorManager only when the parameters ask for it, then returned.
 */
package com.pelnelio.ide.internal.api.tcf.ui;

import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectionParams;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectorManager;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.ui.StatusReporterUI;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;
import org.osgi.framework.FrameworkUtil;

/**
 * Lets the user choose a connected device. Call it in the UI thread.
 */
public class DeviceSelectorUtils {

	private static final StatusReporterUI reporter = new StatusReporterUI(FrameworkUtil.getBundle(DeviceSelectorUtils.class));

	private DeviceSelectorUtils() {
	}

	/**
	 * Asks the user to choose one of the connected devices the parameters accept, detecting the
	 * hardware first when none has been detected yet. With {@link DeviceSelectionParams#autoPickDevice},
	 * a single such device is taken without asking. The chosen device becomes the
	 * {@link DeviceSelectorManager}'s selected device when the parameters say so.
	 *
	 * @return the chosen device, or null when the user chose none
	 */
	public static IDevice promptToSelectDevice(Shell shell, DeviceSelectionParams params) {
		// Detection runs at most once here; if it fails or finds nothing, the list is empty and
		// the dialog still opens, so the user can connect hardware and press Refresh.
		if (IDetectionManager.INSTANCE.getCurrentDevices().length == 0) {
			detect(shell);
		}
		IDevice[] devices = getAcceptedDevices(params);
		IDevice device = null;
		// Only exactly one accepted device skips the dialog; with none, or two or more, the dialog
		// is shown even when auto-pick is on.
		if (params.isAutoPickDevice() && devices.length == 1) {
			device = devices[0];
		} else {
			DeviceSelectionDialog dialog = new DeviceSelectionDialog(shell, params);
			dialog.setInput(devices);
			// Cancel, or OK with no row selected, leaves device null; only the first entry of the
			// result is used.
			if (dialog.open() == Window.OK && dialog.getResult().length > 0) {
				device = (IDevice) dialog.getResult()[0];
			}
		}
		// A null choice never clears the manager's current selection.
		if (device != null && params.isSaveSelectedDevice()) {
			DeviceSelectorManager.INSTANCE.setSelectedDevice(device);
		}
		return device;
	}

	/**
	 * Reads the detection manager's current devices afresh on every call, so after a refresh the
	 * array reflects the new detection, in the manager's order.
	 */
	private static IDevice[] getAcceptedDevices(DeviceSelectionParams params) {
		List<IDevice> devices = new ArrayList<IDevice>();
		for (IDevice device : IDetectionManager.INSTANCE.getCurrentDevices()) {
			if (params.accepts(device)) {
				devices.add(device);
			}
		}
		return devices.toArray(new IDevice[devices.size()]);
	}

	/**
	 * Detects the connected hardware under a progress dialog; a failure is shown.
	 */
	private static void detect(Shell shell) {
		try {
			// With fork true the refresh runs off the UI thread while the dialog stays responsive;
			// with cancelable false there is no cancel button, so the monitor is never cancelled.
			// The call returns only when the refresh ends.
			new ProgressMonitorDialog(shell).run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					monitor.beginTask("Detecting connected hardware", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
					try {
						IDetectionManager.INSTANCE.refresh();
					} catch (CoreException e) {
						// Wrapping is the only way a checked exception can leave
						// IRunnableWithProgress.run; the outer catch unwraps it with getCause, so
						// the error shown carries the original CoreException.
						throw new InvocationTargetException(e);
					} finally {
						// Called in finally so the progress task ends even when the refresh
						// throws.
						monitor.done();
					}
				}
			});
		} catch (InvocationTargetException e) {
			reporter.logAndShowError("Unable to detect the connected hardware", e.getCause()); //$NON-NLS-1$
		} catch (InterruptedException e) {
			// not cancelable
		}
	}

	/**
	 * Lists the accepted devices, marking busy and incompatible ones, with a Refresh button that
	 * detects the hardware again.
	 */
	private static final class DeviceSelectionDialog extends ListDialog {

		/**
		 * CLIENT_ID is the first id JFace leaves free for a dialog's own buttons, so Refresh
		 * cannot clash with OK or Cancel.
		 */
		private static final int REFRESH_ID = IDialogConstants.CLIENT_ID;

		private final DeviceSelectionParams params;

		DeviceSelectionDialog(Shell shell, final DeviceSelectionParams params) {
			super(shell);
			this.params = params;
			setTitle("Select Device"); //$NON-NLS-1$
			// Null instructions fall back to a generic sentence; the Refresh hint is always
			// appended on a new line.
			String instructions = params.getInstructions() != null ? params.getInstructions() : "Select a connected device."; //$NON-NLS-1$
			setMessage(instructions + "\nIf your device is not listed, connect it and press Refresh."); //$NON-NLS-1$
			setContentProvider(ArrayContentProvider.getInstance());
			// Tags are appended in a fixed order, so a busy, incompatible device labelled "Board"
			// shows as "Board [in use] [incompatible]"; the tags only mark rows, and
			// params.accepts decides whether a device is listed at all.
			setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					IDevice device = (IDevice) element;
					String text = device.getMemento().getLabel();
					if (DeviceSelectionParams.isBusy(device)) {
						text += " [in use]"; //$NON-NLS-1$
					}
					if (!params.isCompatible(device)) {
						text += " [incompatible]"; //$NON-NLS-1$
					}
					return text;
				}
			});
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			// Created before the superclass buttons, so Refresh comes ahead of OK and Cancel in
			// the bar; false keeps it from being the default button.
			createButton(parent, REFRESH_ID, "Refresh", false); //$NON-NLS-1$
			super.createButtonsForButtonBar(parent);
		}

		@Override
		protected void buttonPressed(int buttonId) {
			if (buttonId == REFRESH_ID) {
				// Refresh does not close the dialog: detection runs, then the table gets a freshly
				// filtered array as its input.
				detect(getShell());
				getTableViewer().setInput(getAcceptedDevices(params));
			} else {
				super.buttonPressed(buttonId);
			}
		}
	}
}
