/*
 * Builds the product-info panel list for the part in the current product info: one panel titled
 * with the part's label and keyed by its id, or an empty list when there is no product info or no
 * part. The panel's content comes from createPanelComposite, which wraps the device property map
 * given at construction in a PropertyBasedComposite.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import com.pelnelio.ide.part.core.IPartDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

public class PropertyBasedPanelFactory implements IInfoPanelFactory {
	private Map<String, String> deviceMap;

	public PropertyBasedPanelFactory(Map<String, String> deviceMap) {
		this.deviceMap = deviceMap;
	}
	
	@Override
	public boolean forceSubExpanders() {		
		return false;
	}

	@Override
	public List<IProductInfoPanel> getProductInfoPanels(IProductInfoContainerUI productInfoContainerUI) {		
		List<IProductInfoPanel> productTabs = new ArrayList<IProductInfoPanel>();

		ProductInfo productInfo = productInfoContainerUI.getProductInfo();
		IPartDescriptor currentPart = productInfo != null ? productInfo.getPart() : null;
		if (currentPart != null) {
			AbstractProductInfoPanel tab = new AbstractProductInfoPanel(currentPart.getLabel(), currentPart.getId(), productInfoContainerUI) {
				// Delegate to the enclosing factory so subclasses can supply the composite.
				@Override
				protected AbstractProductInfoPanelComposite createComposite(Composite parent, IProductInfoContainerUI productInfoContainerUI) {
					return createPanelComposite(parent, productInfoContainerUI);
				}
			};
			productTabs.add(tab);
		}

		return productTabs;
	}
	
	/**
	 * Returns null when the device map is empty, so a panel built over an empty map gets no
	 * composite from here; the map is held by reference as passed to the constructor, not copied.
	 */
	protected AbstractProductInfoPanelComposite createPanelComposite(Composite parent, IProductInfoContainerUI productInfoContainerUI) {
		// Check if we have a deviceMap
		if(!this.deviceMap.isEmpty())
		{
			return new PropertyBasedComposite(parent, productInfoContainerUI, this.deviceMap);
		}
		return null;
	}

	@Override
	public String getID() {
		return "mcu"; //$NON-NLS-1$
	}
}
