/*
 * Holds the launcher's current device selection for launch items. It resolves parts and kits once,
 * at construction. Explicit values win. Otherwise both are looked up from the part name. Calls
 * that reload tiles or start the setup wizard are forwarded to the launcher view. showAllTools
 * reads the plugin preference on each call.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.KitUtils;
import com.pelnelio.ide.internal.api.tcf.core.DeviceMemento;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ui.IConnectedDevice;
import com.pelnelio.studio.internal.api.launcher.ui.ILauncherViewAccess;

class LaunchContext implements ILaunchContext {

	private final ILauncherViewAccess access;
	private String partName;
	private IKitDescriptor[] kits;
	private IPartDescriptor[] parts;
	private IConnectedDevice connectedDevice;
	
	public LaunchContext(ILauncherViewAccess launcherViewAccess, IPartDescriptor[] partDescriptors, String partName, IKitDescriptor currentKit, IConnectedDevice connectedDevice) {
		this.access = launcherViewAccess;
		this.partName = partName;
		this.connectedDevice = connectedDevice;
		// a device memento is only used to look up the parts and kits for the given part number
		DeviceMemento synth = new DeviceMemento();
		synth.setMCUName(partName);
		// An empty descriptor array counts as no selection. Parts are then looked up by part name.
		// partDescriptors must not be null.
		if (partDescriptors.length > 0) {
			this.parts = partDescriptors;
		} else {
			this.parts = KitUtils.getPartsFromDeviceSelector(synth);
		}
		// A known current kit becomes a one-element array. Otherwise all kits matching the part
		// name are used.
		if (currentKit != null) {
			this.kits = new IKitDescriptor[] {currentKit};
		} else {
			this.kits = KitUtils.getKitsFromDeviceSelector(synth);
		}
	}
	
	/**
	 * Only the PART_NAME and CONNECTED_DEVICE keys are recognized. Any other key, or null, returns
	 * null.
	 */
	public Object get(String key) {
		if ("PART_NAME".equals(key)) {
			return partName;
		} else if ("CONNECTED_DEVICE".equals(key)) {
			return connectedDevice;
		}
		return null;
	}

	public IKitDescriptor[] getKits() {
		return kits;
	}

	public IPartDescriptor[] getParts() {
		return parts;
	}

	public void reloadTiles() {
		access.reloadTiles();
	}
	
	public void launchSetupWizard() {
		access.launchSetupWizard(SWTUtils.getActiveShell(), false);
	}

	public boolean showAllTools() {
		return Activator.getDefault().getPreferenceStore().getBoolean("showAllTools");
	}

	
	
}
