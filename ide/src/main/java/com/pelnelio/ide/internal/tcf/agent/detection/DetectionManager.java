/*
 * Turns the agent's kit lists into the current devices and serial ports. refresh asks the agent to
 * rescan, while refresh(device) and the change job read the current list; all three feed update.
 * Under the instance lock, update rebuilds the device and port maps, reuses or creates
 * device-manager devices in locatedDevices, and collects additions, updates, removals and
 * detection events. Outside the lock it tells the device manager, the listeners and the device
 * selector. Agent events reach the job only after the first refresh() has called listenToAgent.
 */
package com.pelnelio.ide.internal.tcf.agent.detection;

import com.pelnelio.foundation.device.Device;
import com.pelnelio.foundation.device.DeviceManager;
import com.pelnelio.foundation.device.IDeviceToken;
import com.pelnelio.foundation.device.identifier.DeviceIdentifier;
import com.pelnelio.foundation.device.properties.CoreDeviceTokens;
import com.pelnelio.foundation.device.properties.HardwareDeviceTokens;
import com.pelnelio.foundation.device.properties.UsbDeviceTokens;
import com.pelnelio.foundation.device.properties.types.CoreDeviceTypes;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectorManager;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceSelectorListener.ConnectionEvent;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceSelectorListener.DetectionEvent;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectableListener;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.ISerialPort;
import com.pelnelio.ide.internal.tcf.agent.AgentDevice;
import com.pelnelio.ide.internal.tcf.agent.DeviceAgent;
import com.pelnelio.ide.internal.tcf.agent.DeviceContext;
import com.pelnelio.ide.internal.tcf.agent.SerialPort;
import com.pelnelio.stubs.agent.SimulatedDeviceAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Keeps the devices and serial ports the device agent reports, and the matching devices of the
 * {@link DeviceManager}, which it makes and updates as the agent's locator. Each change is told to
 * the detection listeners and to the {@link DeviceSelectorManager}.
 */
public class DetectionManager implements IDetectionManager {

	/**
	 * Type of the device identifiers, whose value is the adapter serial number.
	 */
	private static final String ID_TYPE = "serialNumber"; //$NON-NLS-1$

	/**
	 * Called by update outside the lock.
	 */
	private final ListenerList<IDetectableListener> listeners = new ListenerList<IDetectableListener>();

	/**
	 * The device manager's devices made by this locator, by serial number.
	 */
	private final Map<String, Device> locatedDevices = new HashMap<String, Device>();
	/**
	 * Replaced as a whole on each update and never changed in place; keyed by serial number in
	 * report order.
	 */
	private Map<String, AgentDevice> devices = new LinkedHashMap<String, AgentDevice>();
	/**
	 * Keyed by the port context's ID and, like devices, replaced as a whole on each update.
	 */
	private Map<String, SerialPort> serialPorts = new LinkedHashMap<String, SerialPort>();
	/**
	 * Guarded by the instance lock and set only once.
	 */
	private boolean listening;

	/**
	 * Reads the agent's state again after the agent reported a change of a kit.
	 */
	private final Job agentChangeJob = new Job("Updating detected hardware") { //$NON-NLS-1$
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				// Reads the current list instead of asking for a rescan, so an agent event never
				// starts a new scan of the hardware.
				update(readKits());
			} catch (CoreException e) {
				// On failure the last state stays as it was, and the job still returns OK.
				DeviceAgent.reporter.logException(e);
			}
			return Status.OK_STATUS;
		}
	};

	public DetectionManager() {
		// A system job is hidden from the progress UI.
		agentChangeJob.setSystem(true);
		Platform.getAdapterManager().registerAdapters(new DeviceAdapterFactory(), com.pelnelio.foundation.device.IDevice.class);
	}

	@Override
	public void addListener(IDetectableListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(IDetectableListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void refresh() throws CoreException {
		// The finally block pairs refresh-started with refresh-complete even when the call throws.
		DeviceSelectorManager.INSTANCE.fireRefreshStarted();
		try {
			// Listening starts before the rescan, so a kit change during the rescan still
			// schedules the job.
			listenToAgent();
			update(DeviceAgent.instance().call(new DeviceAgent.Command<List<SimulatedDeviceAgent.KitInfo>>() {
				@Override
				public List<SimulatedDeviceAgent.KitInfo> run(SimulatedDeviceAgent agent) throws Exception {
					return agent.rescan();
				}
			}));
		} finally {
			DeviceSelectorManager.INSTANCE.fireRefreshComplete();
		}
	}

	/**
	 * Reads the agent's state of the device again, and waits for it, if this locator made the
	 * device.
	 */
	public void refresh(com.pelnelio.foundation.device.IDevice device) throws CoreException {
		synchronized (this) {
			// Devices this locator did not make return at once without contacting the agent.
			// update runs after the lock is released because it takes the lock itself and call can
			// block for up to 30 seconds.
			if (!locatedDevices.containsValue(device)) {
				return;
			}
		}
		update(readKits());
	}

	/**
	 * @return the agent's current state of the kits, without looking at the hardware anew
	 */
	private static List<SimulatedDeviceAgent.KitInfo> readKits() throws CoreException {
		return DeviceAgent.instance().call(new DeviceAgent.Command<List<SimulatedDeviceAgent.KitInfo>>() {
			@Override
			public List<SimulatedDeviceAgent.KitInfo> run(SimulatedDeviceAgent agent) throws Exception {
				return agent.kits();
			}
		});
	}

	private synchronized void listenToAgent() {
		// Guards against registering a second wrapper with the agent.
		if (listening) {
			return;
		}
		listening = true;
		DeviceAgent.instance().addEventListener(new SimulatedDeviceAgent.Listener() {
			@Override
			public void kitChanged(String serialNumber) {
				// Runs on the dispatch thread. Scheduling the job moves readKits off that thread,
				// since call must not block there.
				agentChangeJob.schedule();
			}
		});
	}

	@Override
	public synchronized IDevice[] getCurrentDevices() {
		return devices.values().toArray(new IDevice[0]);
	}

	@Override
	public synchronized ISerialPort[] getCurrentSerialPorts() {
		return serialPorts.values().toArray(new ISerialPort[0]);
	}

	@Override
	public synchronized IDevice findDevice(com.pelnelio.foundation.device.IDevice device) {
		// A null device always gives null.
		if (device == null) {
			return null;
		}
		for (AgentDevice agentDevice : devices.values()) {
			// Same object first; otherwise any shared device identifier counts as a match.
			if (agentDevice.getDevice() == device
					|| DeviceIdentifier.atLeastOneDeviceIdMatches(device, agentDevice.getDevice())) {
				return agentDevice;
			}
		}
		return null;
	}

	/**
	 * Takes the agent's list of kits as the new state, then tells the device manager, the
	 * detection listeners and the device selector what changed. Devices protected from locator
	 * updates keep their properties and stay in the device manager.
	 */
	private void update(List<SimulatedDeviceAgent.KitInfo> kits) {
		// These are collected under the lock and delivered after it, so device-manager and
		// listener callbacks never run while the lock is held.
		List<DetectionEvent> events = new ArrayList<DetectionEvent>();
		List<Device> added = new ArrayList<Device>();
		List<Device> updated = new ArrayList<Device>();
		List<Device> removed = new ArrayList<Device>();
		// Stays null when the set of keys did not change, and then the selector is not told.
		IDevice[] deviceList = null;
		ISerialPort[] portList = null;
		synchronized (this) {
			Map<String, AgentDevice> newDevices = new LinkedHashMap<String, AgentDevice>();
			Map<String, SerialPort> newPorts = new LinkedHashMap<String, SerialPort>();
			for (SimulatedDeviceAgent.KitInfo info : kits) {
				// Device objects persist across updates by serial number; only the AgentDevice
				// snapshots are rebuilt.
				Device located = locatedDevices.get(info.serialNumber);
				if (located == null) {
					// A new device gets a single "serialNumber" identifier, and its properties are
					// set before the device manager sees it.
					located = new Device(label(info), new DeviceIdentifier[] { new DeviceIdentifier(ID_TYPE, info.serialNumber) });
					setProperties(located, info);
					locatedDevices.put(info.serialNumber, located);
					added.add(located);
				} else if (!isProtected(located) && setProperties(located, info)) {
					updated.add(located);
				}

				// The new snapshot wraps the same persistent Device.
				AgentDevice device = new AgentDevice(info, located);
				newDevices.put(info.serialNumber, device);
				// With no earlier snapshot the event is ADDED; with one whose properties differ,
				// for example a changed kit map, it is CHANGED; with equal properties there is no
				// event.
				AgentDevice old = devices.get(info.serialNumber);
				if (old == null) {
					events.add(new DetectionEvent(ConnectionEvent.ADDED, device));
				} else if (!old.sameState(device)) {
					events.add(new DetectionEvent(ConnectionEvent.CHANGED, device));
				}

				if (info.serialPort != null) {
					SerialPort port = new SerialPort(new DeviceContext(info.serialPort));
					String id = port.getPort().getID();
					newPorts.put(id, port);
					SerialPort oldPort = serialPorts.get(id);
					if (oldPort == null) {
						events.add(new DetectionEvent(ConnectionEvent.ADDED, port));
					} else if (!oldPort.getPort().getProperties().equals(port.getPort().getProperties())) {
						events.add(new DetectionEvent(ConnectionEvent.CHANGED, port));
					}
				}
			}
			// The iterator's remove avoids a ConcurrentModificationException. A protected device
			// stays in locatedDevices and in the device manager even when it is no longer
			// reported, and a later report with the same serial number reuses it.
			for (Iterator<Map.Entry<String, Device>> it = locatedDevices.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, Device> entry = it.next();
				if (!newDevices.containsKey(entry.getKey()) && !isProtected(entry.getValue())) {
					it.remove();
					removed.add(entry.getValue());
				}
			}
			// Snapshots are dropped whether or not they are protected, so a held device still gets
			// REMOVED and leaves devices.
			for (AgentDevice old : devices.values()) {
				if (!newDevices.containsKey(old.getId())) {
					events.add(new DetectionEvent(ConnectionEvent.REMOVED, old));
				}
			}
			for (SerialPort oldPort : serialPorts.values()) {
				if (!newPorts.containsKey(oldPort.getPort().getID())) {
					events.add(new DetectionEvent(ConnectionEvent.REMOVED, oldPort));
				}
			}
			// Set equality ignores order and property changes: old {A, B} and new {B, A} fire no
			// list change.
			if (!newDevices.keySet().equals(devices.keySet())) {
				deviceList = newDevices.values().toArray(new IDevice[0]);
			}
			if (!newPorts.keySet().equals(serialPorts.keySet())) {
				portList = newPorts.values().toArray(new ISerialPort[0]);
			}
			devices = newDevices;
			serialPorts = newPorts;
		}

		// The device manager hears additions, then updates, then removals, and only after that are
		// listeners and the selector told.
		DeviceManager manager = DeviceManager.instance();
		for (Device device : added) {
			manager.addDevice(device);
		}
		for (Device device : updated) {
			manager.deviceUpdated(device);
		}
		for (Device device : removed) {
			manager.removeDevice(device);
		}
		// Every listener gets every event in collection order: for each kit its device event then
		// its port event, followed by device removals and then port removals.
		for (DetectionEvent event : events) {
			for (IDetectableListener listener : listeners) {
				listener.detectionEvent(event);
			}
		}
		if (deviceList != null) {
			DeviceSelectorManager.INSTANCE.fireDeviceListChanged(deviceList);
		}
		if (portList != null) {
			DeviceSelectorManager.INSTANCE.fireSerialPortListChanged(portList);
		}
	}

	private static boolean isProtected(Device device) {
		// Only Boolean.TRUE protects; null or FALSE leaves the device open to updates.
		return Boolean.TRUE.equals(device.properties().get(CoreDeviceTokens.PROTECT_FROM_LOCATOR_UPDATES));
	}

	/**
	 * @return the kit's label with the serial number, or the adapter's name for an adapter without
	 *         a kit
	 */
	private static String label(SimulatedDeviceAgent.KitInfo info) {
		if (info.kit != null) {
			// A kit named "Board" with serial number "42" gives "Board (42)".
			return info.kit.get("Name") + " (" + info.serialNumber + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return (String) info.adapter.get("Name"); //$NON-NLS-1$
	}

	/**
	 * @return whether the label or a property changed
	 */
	private static boolean setProperties(Device device, SimulatedDeviceAgent.KitInfo info) {
		boolean changed = false;
		String label = label(info);
		if (!label.equals(device.label())) {
			device.setLabel(label);
			changed = true;
		}
		// The MCU name is stored both as MCU_ID and as MCU_LABEL.
		String mcu = info.mcu != null ? (String) info.mcu.get("Name") : null; //$NON-NLS-1$
		// |= rather than || makes every put run even after a change has been found, so all
		// properties are written.
		changed |= put(device, CoreDeviceTokens.TYPE, CoreDeviceTypes.DEBUG_ADAPTER);
		changed |= put(device, UsbDeviceTokens.USB_SERIAL_NUMBER, info.serialNumber);
		changed |= put(device, HardwareDeviceTokens.KIT_LABEL, info.kit != null ? (String) info.kit.get("Name") : null); //$NON-NLS-1$
		changed |= put(device, HardwareDeviceTokens.MCU_ID, mcu);
		changed |= put(device, HardwareDeviceTokens.MCU_LABEL, mcu);
		changed |= put(device, TCFDeviceTokens.MCU_BOARD_MODULE_PART,
				info.kit != null ? (String) info.kit.get("ModulePart") : null); //$NON-NLS-1$
		return changed;
	}

	private static <T> boolean put(Device device, IDeviceToken<T> token, T value) {
		// The value is always written, including null for a missing kit or MCU; Objects.equals
		// treats null to null as no change.
		T old = device.properties().get(token);
		device.properties().put(token, value);
		return !Objects.equals(old, value);
	}
}
