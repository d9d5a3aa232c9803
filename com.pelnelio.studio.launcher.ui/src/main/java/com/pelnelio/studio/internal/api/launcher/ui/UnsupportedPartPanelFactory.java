/*
 * Factory whose id, message-key prefix and url are all set by the caller; each call to
 * getProductInfoPanels returns a new list holding one UnsupportedPartPanel built from that prefix
 * and url.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import java.util.ArrayList;
import java.util.List;

class UnsupportedPartPanelFactory implements IInfoPanelFactory {

	private String factoryId;
	private String prefix;
	private String url;

	public UnsupportedPartPanelFactory(String factoryId, String prefix, String url) {
		this.factoryId = factoryId;
		this.prefix = prefix;
		this.url = url;
	}

	@Override
	public boolean forceSubExpanders() {
		return false;
	}

	@Override
	public List<IProductInfoPanel> getProductInfoPanels(IProductInfoContainerUI productInfoContainerUI) {
		List<IProductInfoPanel> list = new ArrayList<IProductInfoPanel>();
		list.add(new UnsupportedPartPanel(productInfoContainerUI, prefix, url));
		return list;
	}

	@Override
	public String getID() {
		return factoryId;
	}
}
