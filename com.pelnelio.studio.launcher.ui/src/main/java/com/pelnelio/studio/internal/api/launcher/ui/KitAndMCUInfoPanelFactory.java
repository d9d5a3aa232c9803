/*
 * Supplies the product info panels for a part or a kit, each panel creating its composite only
 * when asked and choosing it per part. A product with a part gets one panel for that part. A kit
 * with no connected device gets one panel per allowed part id whose descriptor can be found. Any
 * other case, including missing product info, yields an empty list.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.tcf.agent.detection.TCFDeviceTokens;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItem;
import com.pelnelio.studio.internal.launcher.ui.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class KitAndMCUInfoPanelFactory implements IInfoPanelFactory {

    /**
     * True for kits; returned unchanged by `forceSubExpanders`.
     */
    private boolean isKit;

    public KitAndMCUInfoPanelFactory(boolean isKit) {
        this.isKit = isKit;
    }

    @Override
    public boolean forceSubExpanders() {
        return isKit;
    }

    @Override
    public List<IProductInfoPanel> getProductInfoPanels(IProductInfoContainerUI productInfoContainerUI) {
        List<IProductInfoPanel> productTabs = new ArrayList<IProductInfoPanel>();
        final ProductInfo productInfo = productInfoContainerUI.getProductInfo();
        final IPartDescriptor currentPart = (productInfo != null ? productInfo.getPart() : null);
        final IKitDescriptor currentKit = (productInfo != null ? productInfo.getKit() : null);
        // A part takes precedence over a kit, so a product carrying both gets only the single part
        // panel.
        if (currentPart != null) {
            productTabs.add(new AbstractProductInfoPanel(currentPart.getLabel(), currentPart.getId(),
                    productInfoContainerUI) {
                @Override
                protected AbstractProductInfoPanelComposite createComposite(Composite parent,
                        IProductInfoContainerUI productInfoContainerUI) {
                    // The composite is built only when the panel asks for it, using the part
                    // captured when the list was made.
                    return KitAndMCUInfoPanelFactory.this.createPanelComposite(parent, productInfoContainerUI,
                            currentPart);
                }
            });
        } else if (currentKit != null) {
            // Kit without a connected device: one panel per allowed part
            IConnectedDevice connectedDevice = (productInfo != null ? productInfo.getConnectedDevice() : null);
            if (connectedDevice == null) {
                String[] partIds = currentKit.getAllowedPartIds();
                for (final String partId : partIds) {
                    // Each allowed id is looked up in the part manager. Unknown ids are logged and
                    // skipped, so the list can be shorter than the kit's id array.
                    final IPartDescriptor partDesc = Part.manager().findDescriptor(partId);
                    if (partDesc == null) {
                        Activator.reporter.logWarning("Could not find descriptor for part " + partId
                                + " contained by kit " + currentKit.getId());
                    } else {
                        productTabs.add(new AbstractProductInfoPanel(partDesc.getLabel(), partDesc.getId(),
                                productInfoContainerUI) {
                            @Override
                            protected AbstractProductInfoPanelComposite createComposite(Composite parent,
                                    IProductInfoContainerUI productInfoContainerUI) {
                                return KitAndMCUInfoPanelFactory.this.createPanelComposite(parent, productInfoContainerUI,
                                        partDesc);
                            }
                        });
                    }
                }
            }
        }

        return productTabs;
    }

    protected AbstractProductInfoPanelComposite createPanelComposite(Composite parent,
            IProductInfoContainerUI productInfoContainerUI, IPartDescriptor currentPart) {
        List<IMCUItem> items = ProductInfoUIUtils.findMCUItems(currentPart.getName());
        // Uses the descriptor-based composite when no MCU items are known for the part name, or
        // when a connected device reports a board module part. Only otherwise does it use
        // `MCUComposite`.
        if (items == null || items.isEmpty() ||
                (productInfoContainerUI.getProductInfo().getConnectedDevice() != null &&
                productInfoContainerUI.getProductInfo().getConnectedDevice()
                        .getDeviceProperty(TCFDeviceTokens.MCU_BOARD_MODULE_PART) != null)) {
            return new DescriptorBasedMCUComposite(parent, productInfoContainerUI, currentPart);
        } else {
            return new MCUComposite(parent, productInfoContainerUI, currentPart);
        }
    }

    @Override
    public String getID() {
        // Fixed identifier of this factory.
        return "mcu";
    }

}
