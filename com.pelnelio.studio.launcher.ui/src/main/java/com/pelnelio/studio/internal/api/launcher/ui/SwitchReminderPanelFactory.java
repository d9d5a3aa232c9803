/*
 * Factory that returns a new one-element list holding a switch reminder panel on every call; its
 * id "switch" matches the FACTORY_ID of the provider that creates it.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import java.util.ArrayList;
import java.util.List;

class SwitchReminderPanelFactory implements IInfoPanelFactory {

	@Override
	public boolean forceSubExpanders() {
		return false;
	}

	@Override
	public List<IProductInfoPanel> getProductInfoPanels(IProductInfoContainerUI productInfoContainerUI) {
		List<IProductInfoPanel> list = new ArrayList<IProductInfoPanel>();
		list.add(new SwitchReminderPanel(productInfoContainerUI));
		return list;
	}

	@Override
	public String getID() {
		return "switch"; //$NON-NLS-1$
	}
}
