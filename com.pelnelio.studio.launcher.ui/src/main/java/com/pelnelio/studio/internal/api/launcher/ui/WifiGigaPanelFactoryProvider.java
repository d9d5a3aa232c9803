/*
 * Offers an unsupported-part factory, with id WG and message prefix WifiGigaPanelFactoryProvider,
 * only when a device is connected, adapts to IDevice and reports a kit label equal to the Wi-Fi
 * module starter kit label, ignoring case; in every other case it returns null, so no factory is
 * offered.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.properties.HardwareDeviceTokens;

public class WifiGigaPanelFactoryProvider implements IInfoPanelFactoryProvider {

	public static final String FACTORY_ID = "WG";

	@Override
	public IInfoPanelFactory getInfoPanelFactory(ProductInfo productInfo) {

		if (productInfo.getConnectedDevice() == null) {
			return null;
		}
		IDevice d = productInfo.getConnectedDevice().getAdapter(IDevice.class);
		if (d != null) {
			String label = null;
			label = (String) d.properties().get(HardwareDeviceTokens.KIT_LABEL);
			if ((label != null) && label.equalsIgnoreCase("Wi-Fi Module Wireless Starter Kit")) { //$NON-NLS-1$
				return new UnsupportedPartPanelFactory(FACTORY_ID, "WifiGigaPanelFactoryProvider", "http://wifi-kit-start.example"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return null;
	}
}
