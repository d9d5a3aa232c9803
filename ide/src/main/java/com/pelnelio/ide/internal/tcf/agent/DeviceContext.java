/*
 * Gives a read-only view of one property map reported by the agent, with ID and Name read as
 * strings. getProperties returns the map itself, so the equality checks in AgentDevice and
 * DetectionManager compare the agent's maps directly.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.tcf.services.IDeviceContext;

import java.util.Map;

/**
 * A context as the device agent reported it; its properties hold "ID" and "Name".
 */
public class DeviceContext implements IDeviceContext {

	private final Map<String, Object> properties;

	/**
	 * @param properties
	 *            the agent's read-only property map
	 */
	public DeviceContext(Map<String, Object> properties) {
		// Kept as given, not copied.
		this.properties = properties;
	}

	@Override
	public String getID() {
		return (String) properties.get("ID"); //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return (String) properties.get("Name"); //$NON-NLS-1$
	}

	@Override
	public Object getProperty(String key) {
		return properties.get(key);
	}

	@Override
	public Map<String, Object> getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		// Is null when the map has no "Name" entry.
		return getName();
	}
}
