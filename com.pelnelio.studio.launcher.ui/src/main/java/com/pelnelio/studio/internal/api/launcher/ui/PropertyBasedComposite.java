/*
 * Shows a fixed map of device properties in a key/value info table. The constructor builds the
 * table with a provider that turns the map passed as the element into rows in the map's iteration
 * order. load fills the table from deviceMap and returns at once, without calling super.load, when
 * the map is empty.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import com.pelnelio.ide.core.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.widgets.Composite;

public class PropertyBasedComposite extends AbstractProductInfoPanelComposite {

	private ProductInfoUIUtils.IInfoTable infoTable;
	private Map<String, String> deviceMap;

	public PropertyBasedComposite(Composite parent, IProductInfoContainerUI productInfoContainerUI, Map<String, String> deviceMap) {
		super(parent, productInfoContainerUI);
		
		this.deviceMap = deviceMap;
		GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(this);
		infoTable = ProductInfoUIUtils.createInfoTable(this, new ProductInfoUIUtils.InfoTableContentProvider() {
			@Override
			public List<Pair<String, String>> getRows(Object element) {
				List<Pair<String, String>> rows = new ArrayList<Pair<String, String>>();
				// The cast is unchecked; load passes deviceMap, so the element is a map here.
				Map<String, String> map = (Map<String, String>) element;
				Set<Map.Entry<String, String>> entrySet = map.entrySet();
				for (Entry<String, String> entry : entrySet) {
					rows.add(new Pair<String, String>(entry.getKey(), entry.getValue()));
				}
				return rows;
			}			
		});
		productInfoContainerUI.hookMouseDown(infoTable.getComposite());
	}
	
	@Override
	public void load() {
		
		if (deviceMap.isEmpty())
			return;
		
		ProductInfoUIUtils.loadInfoTable(infoTable, deviceMap);
		super.load();
	}

	
}
