/*
 * Keeps a device whose label can change and whose identifiers are handed out as copies. Its
 * properties object stays the same for the device's whole life. Adapters come from the platform
 * adapter manager; for IAdapter that is AdapterFactory, which builds a new snapshot on every call.
 */
package com.pelnelio.foundation.device;

import com.pelnelio.foundation.device.identifier.DeviceIdentifier;

import org.eclipse.core.runtime.Platform;

/**
 * {@link IDevice} kept by the locator that found it. The locator updates the same object while
 * the hardware stays connected, so listeners and viewers can hold on to it.
 */
public class Device implements IDevice {

	/**
	 * volatile so that a label set from one thread is seen by readers on other threads without
	 * locking.
	 */
	private volatile String label;
	private volatile DeviceIdentifier[] ids;
	private final DeviceProperties properties = new DeviceProperties();

	public Device(String label, DeviceIdentifier[] ids) {
		this.label = label;
		this.ids = ids;
	}

	@Override
	public DeviceIdentifier[] ids() {
		// Returns a new array on each call; the identifier objects in it are shared.
		return ids.clone();
	}

	@Override
	public String label() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public DeviceProperties properties() {
		return properties;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public String toString() {
		return label;
	}
}
