/*
 * Runs the "Kit Manager" window, a resizable, non-modal single-instance dialog that hosts a
 * DeviceComposite with its own agent session. openKitDialog creates the one instance or brings it
 * to the front, and close clears it again. After create, the device comes from the launch
 * context's connected device or, failing that, from a selection prompt limited by the kit filter;
 * if the prompt returns nothing, the dialog closes. A display-wide Traverse filter, added in the
 * constructor and removed in close, stops Escape from closing the dialog while the Close button is
 * disabled.
 */
package com.pelnelio.studio.internal.kitmanager;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectionParams;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectorManager;
import com.pelnelio.ide.internal.api.tcf.agent.ICapabilityCheck;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.ui.DeviceSelectorUtils;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ui.IConnectedDevice;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class KitDialog extends StatusDialog {
	
	private final ILaunchContext context;
	private DeviceComposite deviceComposite;
	private Button closeButton;
	
	/**
	 * Holds the single open instance; close resets it to null so the next openKitDialog builds a
	 * new dialog.
	 */
	private static KitDialog kitDialog;
	
	/**
	 * Installed as a display filter, it sees every Traverse event on the display. For Escape it
	 * lets the traversal proceed only while Close is enabled; other traversals are untouched.
	 */
	private final Listener listener = new Listener() {

		public void handleEvent(Event e) {

			switch (e.detail) {
			case SWT.TRAVERSE_ESCAPE:
				if (closeButton != null && !closeButton.isDisposed()) {
					e.doit = closeButton.getEnabled();
				}
				break;
			}
		}
	};

	/**
	 * Accepts only devices whose kit has an "isEMLinkKit" property that is Boolean true. A null
	 * device, no kit, or a missing or non-Boolean property gives false. The same filter is given
	 * to the composite and to the selection prompt.
	 */
	private static ITypedFilter<IDevice> kitDeviceFilter = new ITypedFilter<IDevice>() {

		@Override
		public boolean accept(IDevice device) {
			if (device != null && device.getKit() != null) {
				Object prop = device.getKit().getProperty("isEMLinkKit");
				if (prop != null && prop instanceof Boolean) {
					return (Boolean) prop;
				}
			}
			return false;
		}
		
	};
	
	public KitDialog(Shell shell, ILaunchContext context) {
		super(shell);
		this.context = context;
		// open returns at once instead of blocking, and the style gains RESIZE and loses
		// APPLICATION_MODAL, so the rest of the workbench stays usable.
		setBlockOnOpen(false);
		
		int style = getShellStyle();
		style |= SWT.RESIZE;
		style &= ~SWT.APPLICATION_MODAL;
		
		setShellStyle(style);
		
		// Display.getCurrent needs the UI thread, so the dialog must be built there.
		Display.getCurrent().addFilter(SWT.Traverse, listener);
	}

	public void setStatus(IStatus status) {
		updateStatus(status);
	} 
	
	public void setCanClose(boolean canClose) {
		if (closeButton != null && !closeButton.isDisposed()) {
			closeButton.setEnabled(canClose);
		}
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Kit Manager");
	}
	
	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		// Only the cancel id gets a button, relabelled Close and made the default; every other id
		// yields null, so no OK button exists.
		if (id == IDialogConstants.CANCEL_ID) {
			closeButton = super.createButton(parent, id, IDialogConstants.CLOSE_LABEL, true);
			return closeButton;
		}
		return null;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.swtDefaults().applyTo(composite);

		try {
			// The session belongs to the composite and is disposed when the composite is disposed.
			// If creation fails, the error is shown and no composite is built, which leaves
			// deviceComposite null.
			final IDeviceAgentSession session =
					IDeviceAgentSessionManager.INSTANCE.createSession("Device view", new ICapabilityCheck[0]);

			deviceComposite = new DeviceComposite(this, composite, session, kitDeviceFilter);
			GridLayoutFactory.swtDefaults().applyTo(deviceComposite);
			GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL)
			.applyTo(deviceComposite);
			deviceComposite.addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent e) {
					IDeviceAgentSessionManager.INSTANCE.disposeSession(session);
				}
			});
		} catch (CoreException e) {
			Activator.reporter.logAndShowError("Could not start device agent", e);
		}
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.pelnelio.studio.kitmanager.view_kit");

		return composite;
	}
	
	@Override
	public boolean close() {
		
		Display.getCurrent().removeFilter(SWT.Traverse, listener);
		
		// Disposing the composite unregisters its listeners and, through the dispose listener,
		// disposes its session.
		if (deviceComposite != null) {
			deviceComposite.dispose();
		}
		
		kitDialog = null;
		
		return super.close();
	}
	
	@Override
	public void create() {
		super.create();
		
		// A connected device from the launch context is selected in the manager directly, so the
		// composite, which listens to that manager, picks it up without a prompt.
		IConnectedDevice connectedDevice = (IConnectedDevice)context.get("CONNECTED_DEVICE");
		if (connectedDevice != null) {
			IDevice device = connectedDevice.getAdapter(IDevice.class);
			if (device != null) {
				DeviceSelectorManager.INSTANCE.setSelectedDevice(device);
				return;
			}
		} 
		
		// The prompt allows busy devices, may pick a device automatically, and asks for a kit
		// only, with no MCU.
		IDevice deviceSelectorInfo = DeviceSelectorUtils.promptToSelectDevice(getShell(),
				DeviceSelectionParams.createSelectionParams().allowSelectingBusyDevice(true).autoPickDevice(true)
				.allowSelectingIncompatibleDevice(false)
				.selectKit(true).selectMCU(false).withDeviceFilter(kitDeviceFilter));
		
		if (deviceSelectorInfo == null) {
			// A null result means no device was chosen; the close is deferred with asyncExec
			// because create is still running inside open.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					close();
				}
			});
		}
	}

	/**
	 * Must run on the UI thread. A second call only activates the existing shell, and the context
	 * passed to that call is not used.
	 */
	public static void openKitDialog(Shell parent, ILaunchContext context) {
		if (kitDialog == null) {
			kitDialog = new KitDialog(parent, context);
			kitDialog.open();
		} else {
			kitDialog.getShell().forceActive();
		}
	}
}
