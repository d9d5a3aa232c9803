/*
 * Keeps one shared device selection, stored as the device's memento, and passes selection changes
 * and the detection manager's news to every registered listener. Each notification loops over the
 * listener list and calls each listener in turn on the caller's thread, so a slow listener delays
 * the caller. The volatile field lets any thread read the last selection without locking.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.internal.api.tcf.core.ISerialPort;

import org.eclipse.core.runtime.ListenerList;

/**
 * Keeps the device the user has selected for the tools, and passes the selection and the
 * detection manager's news on to its listeners.
 */
public class DeviceSelectorManager {

	/**
	 * The only instance. The private constructor keeps any other from being made.
	 */
	public static final DeviceSelectorManager INSTANCE = new DeviceSelectorManager();

	/**
	 * Listeners are added and removed through the methods below. Every fire method loops over this
	 * same list.
	 */
	private final ListenerList<IDeviceSelectorListener> listeners = new ListenerList<IDeviceSelectorListener>();

	/**
	 * Volatile, so a selection set on one thread is seen by getSelectedDevice on another. It is
	 * null until a device is selected and again after a null selection.
	 */
	private volatile IDeviceMemento selectedDevice;

	private DeviceSelectorManager() {
	}

	public void addDeviceSelectorListener(IDeviceSelectorListener listener) {
		listeners.add(listener);
	}

	public void removeDeviceSelectorListener(IDeviceSelectorListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @return what is remembered of the selected device, or null when none is selected
	 */
	public IDeviceMemento getSelectedDevice() {
		return selectedDevice;
	}

	/**
	 * Selects a device, or clears the selection with null, and tells the listeners in the calling
	 * thread.
	 */
	public void setSelectedDevice(IDevice device) {
		// The memento is stored before any listener runs, so a listener that calls
		// getSelectedDevice already sees the new selection. Listeners still receive the IDevice
		// itself, not the memento.
		selectedDevice = device != null ? device.getMemento() : null;
		for (IDeviceSelectorListener listener : listeners) {
			listener.deviceSelected(device);
		}
	}

	/**
	 * Called by the detection manager when detection starts.
	 */
	public void fireRefreshStarted() {
		for (IDeviceSelectorListener listener : listeners) {
			listener.refreshStarted();
		}
	}

	/**
	 * Called by the detection manager when detection ends.
	 */
	public void fireRefreshComplete() {
		for (IDeviceSelectorListener listener : listeners) {
			listener.refreshComplete();
		}
	}

	/**
	 * Called by the detection manager when devices come or go.
	 */
	public void fireDeviceListChanged(IDevice[] devices) {
		for (IDeviceSelectorListener listener : listeners) {
			listener.deviceListChanged(devices);
		}
	}

	/**
	 * Called by the detection manager when serial ports come or go.
	 */
	public void fireSerialPortListChanged(ISerialPort[] serialPorts) {
		for (IDeviceSelectorListener listener : listeners) {
			listener.serialPortListChanged(serialPorts);
		}
	}
}
