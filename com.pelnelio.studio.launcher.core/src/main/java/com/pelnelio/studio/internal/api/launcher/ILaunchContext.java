package com.pelnelio.studio.internal.api.launcher;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.part.core.IPartDescriptor;

/**
 * Represents a context for the Simplicity Launcher.
 */
public interface ILaunchContext {
	/**
	 * Keys intended for get(String); the shown providers do not read them.
	 */
	String PART_NAME_KEY = "PART_NAME";
	String CONNECTED_DEVICE_KEY = "CONNECTED_DEVICE";

	/**
	 * Get a part from the context
	 * @return has a Part
	 */
	IPartDescriptor[] getParts();
	
	/**
	 * Get a Development Kit from the context. Note: It is possible for a 
	 * non-dev kit part to be present without a kit.
	 * @return has a Dev Kit
	 */
	IKitDescriptor[] getKits();
	
	/**
	 * Re-load the files to configure the Launcher tiles
	 */
	void reloadTiles();
	
	/**
	 * Launch the Microcontroller Wizard
	 */
	void launchSetupWizard();
	
	/**
	 * Obtain some object associated with a name
	 * @param key The key to use
	 * @return The value on the other end of the key
	 */
	Object get(String key);
	
	/**
	 * Used in the case of "All tiles", where the Tools category should be
	 * filtered somehow.
	 */
	boolean showAllTools();
}
