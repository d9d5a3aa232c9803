/*
 * Loads, once, every provider contributed to this plug-in's connectedDevicesProvider extension
 * point and hands them out as one list.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.studio.internal.api.launcher.ui.IConnectedDevicesProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Load connected devices provider extensions.
 */
@SuppressWarnings("restriction")
public class ConnectedDevicesManager {

	private static final String EXTENSION_POINT = "connectedDevicesProvider";

	private static ConnectedDevicesManager manager;

	private List<IConnectedDevicesProvider> providers;

	private ConnectedDevicesManager() {
		providers = new ArrayList<IConnectedDevicesProvider>();
		IConfigurationElement[] members = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(Activator.ID, EXTENSION_POINT);
		// Each contribution is instantiated from its class attribute; any Throwable is logged and
		// that contribution is skipped, so one broken extension does not stop the rest from
		// loading.
		for (IConfigurationElement element : members) {
			try {
				IConnectedDevicesProvider provider = (IConnectedDevicesProvider) element
						.createExecutableExtension("class");
				providers.add(provider);
			} catch (Throwable e) {
				Activator.reporter.logError("Could not create provider extension: ", e);
			}
		}
	}

	public static ConnectedDevicesManager instance() {

		// Created on the first call, so the extensions are read only at that point.
		if (manager == null) {
			manager = new ConnectedDevicesManager();
		}

		return manager;
	}

	/**
	 * @return list of connected devices providers.
	 */
	public List<IConnectedDevicesProvider> getProviders() {
		// Returns the manager's own list, not a copy.
		return providers;
	}

}
