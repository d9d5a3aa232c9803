/*
 * Adds no behaviour to DeviceContext and only types the kit's property map.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.tcf.services.IDeviceKitContext;

import java.util.Map;

/**
 * The kit context of a device.
 */
public class KitContext extends DeviceContext implements IDeviceKitContext {

	public KitContext(Map<String, Object> properties) {
		super(properties);
	}
}
