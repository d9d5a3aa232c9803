/*
 * Offers the switch reminder factory only when a device is connected, a kit is known but no part
 * is, and the device adapts to IDevice with a kit label starting with "Wireless Starter Kit",
 * compared case-sensitively; in every other case it returns null.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.properties.HardwareDeviceTokens;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.part.core.IPartDescriptor;

public class WstkSwitchReminderPanelFactoryProvider implements IInfoPanelFactoryProvider {

	public static final String FACTORY_ID = "switch";

	@Override
	public IInfoPanelFactory getInfoPanelFactory(ProductInfo productInfo) {

		if (productInfo.getConnectedDevice() == null) {
			return null;
		}
		IKitDescriptor kd = productInfo.getKit();
		IPartDescriptor pd = productInfo.getPart();
		if ((kd != null) && (pd == null)) {
			IDevice d = productInfo.getConnectedDevice().getAdapter(IDevice.class);
			if (d != null) {
				String label = null;
				label = (String) d.properties().get(HardwareDeviceTokens.KIT_LABEL);
				if ((label != null) && label.startsWith("Wireless Starter Kit")) { //$NON-NLS-1$
					return new SwitchReminderPanelFactory();
				}
			}
		}
		return null;
	}
}
