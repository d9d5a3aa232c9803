/*
 * Exposes the debug adapters known to the device manager as connected devices. A listener on the
 * device manager rebuilds the whole list on every add, remove or update and publishes it through
 * fireUpdateConnectedDevices. The constructor registers that listener and publishes the current
 * list, and dispose unregisters it. refresh asks the manager to re-read each debug adapter in a
 * background job, then runs the locators and publishes again. Each listed device is a
 * ConnectedDevice wrapper that adapts to the underlying device, resolves its part and kit, and
 * supplies its label, image and context menu.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.ember.workbench.adapter.IAdapter;
import com.pelnelio.foundation.device.DeviceManager;
import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.IDeviceManagerListener;
import com.pelnelio.foundation.device.IDeviceToken;
import com.pelnelio.foundation.device.identifier.DeviceIdentifier;
import com.pelnelio.foundation.device.locator.DeviceLocatorManager;
import com.pelnelio.foundation.device.properties.CoreDeviceTokens;
import com.pelnelio.foundation.device.properties.types.CoreDeviceTypes;
import com.pelnelio.foundation.device.ui.DeviceLabelProvider;
import com.pelnelio.foundation.device.ui.DeviceStateLabelDecorator;
import com.pelnelio.foundation.device.widget.DeviceContextMenuHandler;
import com.pelnelio.ide.internal.api.core.AdapterUtils;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.KitUtils;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceUtils;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.launcher.ui.AbstractConnectedDevicesProvider;
import com.pelnelio.studio.internal.api.launcher.ui.IConnectedDevice;
import com.pelnelio.studio.internal.api.launcher.ui.IConnectedDevicesProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * {@link IConnectedDevicesProvider} for devices managed by the {@link DeviceManager}.
 */
@SuppressWarnings("restriction")
public class ConnectedDevicesProvider extends AbstractConnectedDevicesProvider {

	/**
	 * {@link IConnectedDevice} for devices managed by the {@link DeviceManager}.
	 */
	private class ConnectedDevice implements IConnectedDevice {

		private final IDevice device;

		/**
		 * @param device
		 */
		public ConnectedDevice(final IDevice device) {
			this.device = device;
		}

		/**
		 * Hands out the wrapped device for the foundation IDevice type and asks the device itself
		 * for IAdapter and for the studio IDevice type; anything else goes to AdapterUtils.
		 */
		@Override
		@SuppressWarnings("rawtypes")
		public Object getAdapter(final Class adapter) {
			if (adapter == IDevice.class) {
				return device;
			} else if (adapter == IAdapter.class) {
				return device.getAdapter(adapter);
			} else if (adapter == com.pelnelio.ide.internal.api.tcf.core.IDevice.class) {
				return device.getAdapter(com.pelnelio.ide.internal.api.tcf.core.IDevice.class);
			} else {
				return AdapterUtils.getAdapter(this, adapter);
			}
		}

		@Override
		public IConnectedDevicesProvider getProvider() {
			return ConnectedDevicesProvider.this;
		}

		@Override
		public String getLabel() {
			return labelProvider.getText(device);
		}

		@Override
		public DeviceIdentifier[] ids() {
			return device.ids();
		}

		@Override
		public Image getImage() {
			return labelProvider.getImage(device);
		}

		@Override
		public void fillDescriptorInfo(final IDescriptorInfo descriptorInfo,
				final IProgressMonitor monitor) {
			// If conversion fails, only an error status is set and no part or kit is filled in.
			com.pelnelio.ide.internal.api.tcf.core.IDevice studioDevice = DeviceUtils
					.toStudio(device);
			if (studioDevice == null) {
				descriptorInfo.setStatus(Activator.reporter.newErrorStatus("Cannot convert device " + device.label()));
				return;
			}
			IDeviceMemento selectorInfo = studioDevice.getMemento();
			// Only the first part and the first kit resolved from the device memento are used.
			IPartDescriptor[] parts = KitUtils
					.getPartsFromDeviceSelector(selectorInfo);
			if (parts.length > 0) {
				descriptorInfo.setPartDescriptor(parts[0]);
			}

			IKitDescriptor[] kits = KitUtils
					.getKitsFromDeviceSelector(selectorInfo);
			if (kits.length > 0) {
				descriptorInfo.setKitDescriptor(kits[0]);
			}
			// With no part found, a warning status is set: indeterminate devices get their own
			// message, and any other device is named by its label. The doubled quotes are
			// MessageFormat's escape for a literal single quote.
			if (parts.length == 0) {
				String warning = null;
				if (selectorInfo.isIndeterminate()) {
					warning = "This device is indeterminate";
				} else {
					warning = MessageFormat.format("Simplicity Studio does not support device ''{0}''", selectorInfo.getLabel());
				}

				if (warning != null) {
					descriptorInfo.setStatus(Activator.reporter.newWarningStatus(warning));
				}
			}
		}

		/**
		 * Equality and hash depend on the provider and the wrapped device. The list is rebuilt
		 * with new wrappers on every update, so this keeps the same device comparing equal across
		 * rebuilds.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((getOuterType() == null) ? 0 : getOuterType().hashCode());
			result = prime * result + ((device == null) ? 0 : device.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			ConnectedDevice other = (ConnectedDevice) obj;
			if (!getOuterType().equals(other.getOuterType())) {
				return false;
			}
			if (device == null) {
				if (other.device != null) {
					return false;
				}
			} else if (!device.equals(other.device)) {
				return false;
			}
			return true;
		}

		private ConnectedDevicesProvider getOuterType() {
			return ConnectedDevicesProvider.this;
		}

		@Override
		public Object getDeviceProperty(final IDeviceToken propertyId) {

			// Returns null when there is no device or the device has no property map.
			if (device != null && device.properties() != null) {
				return device.properties().get(propertyId);
			}
			return null;
		}

	}

	/**
	 * Shared by all wrappers; the decorator adds device state to the plain device label and image.
	 */
	private final DecoratingLabelProvider labelProvider = new DecoratingLabelProvider(
			new DeviceLabelProvider(),
			new DeviceStateLabelDecorator());

	private final IDeviceManagerListener deviceListener = new IDeviceManagerListener() {

		@Override
		public void deviceAdded(final IDevice device) {
			fireDeviceUpdate();
		}

		@Override
		public void deviceRemoved(final IDevice device) {
			fireDeviceUpdate();
		}

		@Override
		public void deviceUpdate(final IDevice device) {
			fireDeviceUpdate();
		}

	};

	/**
	 * Constructor.
	 */
	public ConnectedDevicesProvider() {
		DeviceManager.instance().addDeviceManagerListener(deviceListener);
		fireDeviceUpdate();
	}

	protected void fireDeviceUpdate() {
		fireUpdateConnectedDevices(createConnectedDevices(DeviceManager
				.instance().devices()));
	}

	@Override
	public void dispose() {
		DeviceManager.instance().removeDeviceManagerListener(deviceListener);
		super.dispose();
	}

	private List<IConnectedDevice> createConnectedDevices(
			final IDevice[] devices) {
		List<IConnectedDevice> connectedDevices = new ArrayList<IConnectedDevice>();
		for (IDevice device : devices) {
			// A device with no type property defaults to debug adapter, so it is listed; only
			// devices typed as something else are left out.
			CoreDeviceTokens.DeviceType type = device.properties().get(CoreDeviceTokens.TYPE,
					CoreDeviceTypes.DEBUG_ADAPTER);
			if (CoreDeviceTypes.DEBUG_ADAPTER == type) {
				connectedDevices.add(new ConnectedDevice(device));
			}
		}
		return connectedDevices;
	}

	@Override
	public void refresh() {

		Job job = new Job("Refreshing detected hardware...") {

			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				for (IDevice device : DeviceManager.instance().devices()) {
					// Here the type is read without a default, so only devices explicitly typed as
					// debug adapters are refreshed, and devices marked as protected from locator
					// updates are skipped.
					if (CoreDeviceTypes.DEBUG_ADAPTER == device.properties()
							.get(CoreDeviceTokens.TYPE)
							&& !Boolean.TRUE.equals(device.properties().get(
									CoreDeviceTokens.PROTECT_FROM_LOCATOR_UPDATES))) {
						DeviceManager.instance().refresh(device);
					}
				}
				// The list is published again at the end of the job, on the job's worker thread
				// rather than the UI thread.
				DeviceLocatorManager.instance().runLocatorsOnce();
				fireDeviceUpdate();
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	@Override
	public void populateContextMenu(final IConnectedDevice connectedDevice,
			final Shell shell, final IMenuManager menuManager) {
		// Casts to ConnectedDevice, so only devices produced by this provider may be passed in.
		IDevice device = ((ConnectedDevice) connectedDevice).device;
		if (device != null) {
			DeviceContextMenuHandler
					.fillContextMenu(shell, device, menuManager);
		}
	}
}
