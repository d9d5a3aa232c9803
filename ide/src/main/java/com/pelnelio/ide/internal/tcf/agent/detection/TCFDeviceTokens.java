/*
 * Gathers typed device tokens as constants, so code reading agent-reported properties shares one
 * key object per property.
 */
package com.pelnelio.ide.internal.tcf.agent.detection;

import com.pelnelio.foundation.device.DeviceToken;
import com.pelnelio.foundation.device.IDeviceToken;

/**
 * Device properties that only the device agent reports.
 */
public final class TCFDeviceTokens {

	/**
	 * The module part mounted on the kit's board, for example "BGM111A256V2"; absent for kits
	 * without a module.
	 */
	public static final IDeviceToken<String> MCU_BOARD_MODULE_PART = new DeviceToken<String>("tcf.mcuBoardModulePart"); //$NON-NLS-1$

	/**
	 * The private constructor keeps this constant holder from being instantiated.
	 */
	private TCFDeviceTokens() {
	}
}
