/*
 * Chooses the product info panels to show for a device. When the product info names a part, it
 * hands off to KitAndMCUInfoPanelFactory and tells it whether a kit is also set. Otherwise it
 * returns an anonymous factory that builds a single panel titled with the MCU label and id read
 * from the connected device's properties, falling back to "Unknown" and an empty id. That panel's
 * composite only shows a fixed hint asking the user to select or detect a target part.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.properties.HardwareDeviceTokens;
import com.pelnelio.studio.internal.api.launcher.ui.AbstractProductInfoPanel;
import com.pelnelio.studio.internal.api.launcher.ui.AbstractProductInfoPanelComposite;
import com.pelnelio.studio.internal.api.launcher.ui.IConnectedDevice;
import com.pelnelio.studio.internal.api.launcher.ui.IInfoPanelFactory;
import com.pelnelio.studio.internal.api.launcher.ui.IInfoPanelFactoryProvider;
import com.pelnelio.studio.internal.api.launcher.ui.IProductInfoContainerUI;
import com.pelnelio.studio.internal.api.launcher.ui.IProductInfoPanel;
import com.pelnelio.studio.internal.api.launcher.ui.KitAndMCUInfoPanelFactory;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfo;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This class is responsible for providing the panel to be displayed for
 * "unknown" hardware 
 *  
 */
public class UnknownHardwareInfoPanelFactoryProvider implements IInfoPanelFactoryProvider {

	/**
	 * Id reported by the fallback factory built when no part is known.
	 */
	public static final String FACTORY_ID = "unknown";


	/**
	 * Composite for the fallback panel: a default grid layout holding one label, indented 20
	 * pixels horizontally and 0 vertically.
	 */
	private class ProductInfoPanelComposite extends AbstractProductInfoPanelComposite {

		private ProductInfoPanelComposite(Composite parent, IProductInfoContainerUI productInfoContainerUI) {
			super(parent, productInfoContainerUI);
			GridLayoutFactory.fillDefaults().applyTo(this);
			final Label label = new Label(this, SWT.NONE);
			label.setText("Unknown Device (use menu to select or detect target part)");
			GridDataFactory.swtDefaults().indent(20, 0).applyTo(label);
		}
	};

	@Override
	public IInfoPanelFactory getInfoPanelFactory(final ProductInfo productInfo) {

		if (productInfo.getPart() != null) {
			// A part is known, so kit and MCU panels are used, and the flag is true only when a
			// kit is also present.
			return new KitAndMCUInfoPanelFactory(productInfo.getKit() != null);
		}
		// No part is known, so the panel is built from whatever the connected device reports.
		return new IInfoPanelFactory() {

			@Override
			public List<IProductInfoPanel> getProductInfoPanels(IProductInfoContainerUI productInfoContainerUI) {


			    String mcuId = null;
			    String mcuLabel = null;

			    // Both values stay null unless a device is connected, adapts to IDevice, and has
			    // these properties set.
			    IConnectedDevice connectedDevice = productInfo.getConnectedDevice();
                if(connectedDevice != null) {
                    IDevice device = connectedDevice.getAdapter(IDevice.class);
                    if(device != null) {
                        mcuId = (String)device.properties().get(HardwareDeviceTokens.MCU_ID);
                        mcuLabel = (String)device.properties().get(HardwareDeviceTokens.MCU_LABEL);
                    }
                }
				
				// These defaults keep the panel's text non-null: a device that reports neither
				// value shows the label "Unknown" with an empty id.
				if(mcuLabel == null) {
				    mcuLabel = "Unknown";
				}

				if(mcuId == null) {
				    mcuId = "";
				}
				
			    // A new panel is created on each call, and its composite is always the inner
			    // ProductInfoPanelComposite with the fixed hint.
			    final IProductInfoPanel panel = new AbstractProductInfoPanel(mcuLabel, mcuId, productInfoContainerUI) {

					@Override
					protected AbstractProductInfoPanelComposite createComposite(Composite parent, IProductInfoContainerUI productInfoContainerUI) {
						return new ProductInfoPanelComposite(parent, productInfoContainerUI);
		            }
			    };
			    
		        return Collections.singletonList(panel);
			}
			
			@Override
			public boolean forceSubExpanders() {
				return false;
			}
			
			@Override
			public String getID() {
				return FACTORY_ID;
			}
		};
	}
}
