/*
 * Lets Eclipse's adapter mechanism turn a foundation-layer device into the IDE's IDevice.
 * getAdapter converts it through DeviceUtils.toStudio, and getAdapterList declares IDevice as the
 * only type this factory produces.
 */
package com.pelnelio.ide.internal.tcf.agent.detection;

import com.pelnelio.ide.internal.api.tcf.agent.DeviceUtils;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts a device found by the device locators to the device agent's view of it.
 */
public class DeviceAdapterFactory implements IAdapterFactory {

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adapterType == IDevice.class && adaptableObject instanceof com.pelnelio.foundation.device.IDevice) {
			return adapterType.cast(DeviceUtils.toStudio((com.pelnelio.foundation.device.IDevice) adaptableObject));
		}
		// Any other pairing of source object and requested type gets null, which tells the adapter
		// manager that no adapter exists.
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IDevice.class };
	}
}
