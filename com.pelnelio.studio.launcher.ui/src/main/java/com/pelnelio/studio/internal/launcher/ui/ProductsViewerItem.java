/*
 * Composite placed inside a ProductsViewer expand item. setCurrentInfo rebuilds its children from
 * the panels that the info panel factories return for the product, showing them either directly or
 * under a nested CExpandBar, and then asks the viewer to lay out its expand items again.
 * Mouse-down hooks for this composite and its sub-bar are registered through the viewer's pic.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.ui.custom.CExpandBar;
import com.pelnelio.ide.internal.api.ui.custom.CExpandItem;
import com.pelnelio.studio.internal.api.launcher.ui.IInfoPanelFactory;
import com.pelnelio.studio.internal.api.launcher.ui.IProductInfoContainerUI;
import com.pelnelio.studio.internal.api.launcher.ui.IProductInfoPanel;
import com.pelnelio.studio.internal.api.launcher.ui.InfoPanelProvidersManager;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfo;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfoUIUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ExpandAdapter;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The content of one product in a {@link ProductsViewer}: the info panels that the info panel
 * providers give for the product. A single panel is shown as it is; several panels, or a factory
 * that forces sub-expanders, get one collapsed sub-item each, whose panel is created and loaded
 * when it is first expanded.
 */
class ProductsViewerItem extends Composite implements IProductInfoContainerUI {

	private final ProductsViewer viewer;

	/**
	 * Product whose panels are shown; null when none is set.
	 */
	private ProductInfo currentInfo;

	ProductsViewerItem(CExpandBar parent, ProductsViewer viewer) {
		super(parent, SWT.NONE);
		this.viewer = viewer;
		hookMouseDown(this);
	}

	/**
	 * Shows the panels of the given product. The panels are built again only when the product
	 * differs from the one shown.
	 */
	void setCurrentInfo(ProductInfo info) {
		// An empty composite always rebuilds, even for an equal product; otherwise an equal
		// product returns early. For example, a first call with null on an empty item gives
		// changed true, but it builds nothing.
		boolean changed = !ObjectUtils.equals(currentInfo, info) || getChildren().length == 0;
		// Stored before the early return, so getProductInfo and getProductLabel always reflect the
		// latest call.
		currentInfo = info;
		if (!changed) {
			return;
		}
		// The previous product's children are disposed first, so panels of two products never
		// share the composite.
		for (Control child : getChildren()) {
			child.dispose();
		}

		List<IProductInfoPanel> panels = new ArrayList<IProductInfoPanel>();
		boolean subExpanders = false;
		if (info != null) {
			for (IInfoPanelFactory factory : InfoPanelProvidersManager.instance().getFactories(info)) {
				panels.addAll(factory.getProductInfoPanels(this));
				// A single factory asking for sub-expanders is enough to force them for all
				// panels.
				subExpanders |= factory.forceSubExpanders();
			}
		}

		// One panel without forcing is shown inline. Two or more panels, or one forced panel,
		// become sub-items. No panels leave the composite empty.
		if (panels.size() == 1 && !subExpanders) {
			IProductInfoPanel panel = panels.get(0);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(panel.createContents(this));
			panel.load();
		} else if (!panels.isEmpty()) {
			createSubItems(panels);
		}
		// Runs even when nothing was added, because disposing the old children changed the item's
		// size.
		viewer.layoutExpandItems();
	}

	private void createSubItems(List<IProductInfoPanel> panels) {
		final CExpandBar subBar = new CExpandBar(this, SWT.NONE);
		subBar.setSpacing(2);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(subBar);
		// Clicks on the sub-bar are registered with the same hook as the item itself.
		hookMouseDown(subBar);
		for (IProductInfoPanel panel : panels) {
			CExpandItem subItem = new CExpandItem(subBar, SWT.NONE);
			subItem.setAttributes(viewer.getItemAttributes());
			subItem.setText(panel.getLabel());
			// The panel is stored on its sub-item; its control is not created until that sub-item
			// is first expanded.
			subItem.setData(panel);
		}
		subBar.addExpandListener(new ExpandAdapter() {
			@Override
			public void itemExpanded(ExpandEvent e) {
				CExpandItem subItem = (CExpandItem) e.item;
				IProductInfoPanel panel = (IProductInfoPanel) subItem.getData();
				// A control is created on first expansion only and kept while collapsed. isLoaded
				// guards load, so it does not run again on later expansions.
				if (subItem.getControl() == null) {
					subItem.setControl(panel.createContents(subBar));
				}
				if (!panel.isLoaded()) {
					panel.load();
				}
				Control control = subItem.getControl();
				// Height is measured at the bar's client width minus the spacing on both sides.
				// For example, a width of 300 with spacing 2 gives 296, so wrapping content gets
				// the height it needs.
				int width = subBar.getClientArea().width - 2 * subBar.getSpacing();
				subItem.setHeight(control.computeSize(width, SWT.DEFAULT).y);
				viewer.layoutExpandItems();
			}

			@Override
			public void itemCollapsed(ExpandEvent e) {
				// Collapsing changes the item's height as well, so the outer expand items are laid
				// out again.
				viewer.layoutExpandItems();
			}
		});
	}

	@Override
	public ProductInfo getProductInfo() {
		return currentInfo;
	}

	@Override
	public void hookMouseDown(Control control) {
		viewer.pic.hookMouseDown(control);
	}

	@Override
	public String getProductLabel() {
		return ProductInfoUIUtils.getProductLabel(currentInfo);
	}
}
