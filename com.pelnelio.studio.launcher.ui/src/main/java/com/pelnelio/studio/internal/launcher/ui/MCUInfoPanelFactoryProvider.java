/*
 * Decides whether a product gets a KitAndMCUInfoPanelFactory. It reads the product's kit and part,
 * and rejects a part that has a property file or has no MCU items. It also rejects a product with
 * no part unless that product is a kit with no connected device, and tells the factory whether a
 * kit is present.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.launcher.ProductInfoUtils;
import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItem;
import com.pelnelio.studio.internal.api.launcher.ui.IInfoPanelFactory;
import com.pelnelio.studio.internal.api.launcher.ui.IInfoPanelFactoryProvider;
import com.pelnelio.studio.internal.api.launcher.ui.KitAndMCUInfoPanelFactory;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfo;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfoUIUtils;

import java.util.List;

/**
 * Factory provider for part information panels
 */
public class MCUInfoPanelFactoryProvider implements IInfoPanelFactoryProvider
{
    public static final String FACTORY_ID = "mcu";

    @Override
    public IInfoPanelFactory getInfoPanelFactory(ProductInfo productInfo)
    {
        IPartDescriptor part = productInfo.getPart();
        IKitDescriptor kit = productInfo.getKit();
        boolean isKit = false;
        
        String partName = null;
        // A kit sets isKit even when there is no part, in which case partName stays null.
        if ( null != kit )
        {
            isKit = true;
            if ( null != part )
                partName = part.getName();
        }
        else if ( null != part )
        {
            isKit = false;
            partName = part.getName();
        }
        // Without a part name, only a kit with no connected device reaches the factory. A product
        // with neither kit nor part returns null.
        if ( null != partName )
        {
            // Don't use info panel factory if there is a property file with info
            if (ProductInfoUtils.havePropertyFile(partName))
                return null;
            
            // The part is non-null here because partName is only ever taken from it.
            List<IMCUItem> items = ProductInfoUIUtils.findMCUItems(part.getName());
            if (items == null || items.isEmpty())
                return null;
        }
        else if ( !isKit || productInfo.getConnectedDevice() != null )
            return null;
        
        return new KitAndMCUInfoPanelFactory( isKit );
    }
}
