/*
 * Supplies an unsupported-part panel factory only when the product has a connected device that
 * adapts to IDevice and whose kit-label property equals one specific kit name. Every other case
 * returns null: no device, no adapter, no label, or a different label.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.properties.HardwareDeviceTokens;

public class BlueGigaPanelFactoryProvider implements IInfoPanelFactoryProvider {

    /**
     * Identifier handed to the factory this provider creates.
     */
    public static final String FACTORY_ID = "BG";

    @Override
    public IInfoPanelFactory getInfoPanelFactory(ProductInfo productInfo) {
        if (productInfo.getConnectedDevice() == null) {
            return null;
        }
        IDevice device = productInfo.getConnectedDevice().getAdapter(IDevice.class);
        if (device != null) {
            String kitLabel = (String) device.properties().get(HardwareDeviceTokens.KIT_LABEL);
            // A device that has no kit label gets no factory from this provider.
            if (kitLabel == null) {
                return null;
            } else if (kitLabel.equals("BGM111 A Starter Kit")) {
                return new UnsupportedPartPanelFactory(FACTORY_ID, BlueGigaPanelFactoryProvider.class.getSimpleName(),
                        "http://www.vendor.example/bluetooth-getstarted");
            }
        }
        return null;
    }
}
