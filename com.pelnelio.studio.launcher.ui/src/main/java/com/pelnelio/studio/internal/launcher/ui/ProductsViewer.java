/*
 * Shows a list of products as collapsible items in a custom expand bar and acts as a JFace
 * structured viewer over them. When the input changes, the items are matched to the sorted
 * children: items whose product is gone are disposed, existing ones are reordered, new ones are
 * created, and then labels are refreshed and the product-to-item map is rebuilt. Expanding an item
 * selects its product and collapses every other item, while the selection list itself is stored as
 * data on the expand bar. A nested hover tracker restyles the header under the pointer and may
 * show a small menu button that forwards a menu-detect event to the bar. A control listener crops
 * the launcher's background image to the bar's bounds.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.ImageUtils;
import com.pelnelio.ide.internal.api.ui.custom.CExpandBar;
import com.pelnelio.ide.internal.api.ui.custom.CExpandItem;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ExpandAdapter;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.services.IDisposable;

public class ProductsViewer extends StructuredViewer implements IDisposable {

	/**
	 * Tracks the item header under the pointer; hoverItem and menuButton are shared across events,
	 * and at most one menu button exists at a time.
	 */
	private class MouseHoverTracker extends MouseTrackAdapter implements MouseMoveListener, MouseWheelListener {

		private CExpandItem hoverItem;

		private Button menuButton;

		@Override
		public void mouseMove(MouseEvent e) {
			CExpandItem previousItem = hoverItem;
			hoverItem = findExpandItem(new Point(e.x, e.y));
			// Only when the pointer moves to a different header (or off all headers) is the
			// previous item restyled and its menu button removed.
			if (hoverItem != previousItem) {
				if (previousItem != null) { // reset attributes for the previous
											// hover item
					setAttributes(previousItem, itemAttributes);

					if (menuButton != null && !menuButton.isDisposed()) {
						menuButton.dispose();
						menuButton = null;
					}
				}
			}

			// While the menu button exists for the current item this block is skipped, so the
			// button is created once per hovered item rather than on every mouse move.
			if (menuButton == null && hoverItem != null) {
				setAttributes(hoverItem, hoverItemAttributes);
				Rectangle bounds = hoverItem.getBounds();
				if (pic.wantsMenu(getProductInfo(hoverItem))) {
					menuButton = new Button(pic, SWT.PUSH | SWT.FLAT);
					// Excluding the button from the grid layout keeps pic's layout from
					// repositioning it, so the absolute location set below holds.
					GridDataFactory.swtDefaults().exclude(true).applyTo(menuButton);
					menuButton.setImage(menuButtonImage);
					menuButton.setSize(15, 15);
					// Raising the button to the top of the z-order keeps it drawn over the expand
					// bar.
					menuButton.moveAbove(null);
					// Places the button 20 px from the header's right edge and 5 px down, e.g.
					// bounds x=0, y=40, width=300 gives (280, 45) in bar coordinates, then
					// converted through display coordinates into pic's coordinates because pic is
					// the button's parent.
					Point loc = new Point(bounds.x + bounds.width - 20, bounds.y + 5);
					loc = expandBar.toDisplay(loc);
					loc = pic.toControl(loc);
					menuButton.setLocation(loc);
					menuButton.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// Builds a synthetic MenuDetect event at the button's top-left in
							// display coordinates, so menu listeners on the expand bar open their
							// menu at the button.
							Event event = new Event();
							Point location = menuButton.getLocation();
							location = pic.toDisplay(location);
							event.x = location.x;
							event.y = location.y;
							expandBar.notifyListeners(SWT.MenuDetect, event);
						}
					});
				}
				expandBar.redraw();
			}
		}

		@Override
		public void mouseExit(MouseEvent e) {
			// Moving onto the menu button fires an exit on the bar, so the button is kept when the
			// pointer lies inside its bounds (compared in pic coordinates) and removed otherwise.
			if (hoverItem != null) {
				if (null != menuButton && !menuButton.isDisposed()) {
					Point p = new Point(e.x, e.y);
					p = expandBar.toDisplay(p);
					p = pic.toControl(p);
					if (!menuButton.getBounds().contains(p)) {
						clearMenuButton();
					}
				}
				setAttributes(hoverItem, itemAttributes);
				expandBar.redraw();
			}
		}

		/**
		 * The selected item is never restyled here, so hover and normal styles cannot overwrite
		 * its selected style.
		 */
		private void setAttributes(CExpandItem item, Map<String, Object> attributes) {
			if (item != selectedItem) {
				item.setAttributes(attributes);
			}
		}

		private void clearMenuButton() {
			if (menuButton != null) {
				menuButton.dispose();
				menuButton = null;
			}
		}

		/**
		 * Scrolling moves the items but not the separately placed button, so the button is
		 * removed.
		 */
		@Override
		public void mouseScrolled(MouseEvent e) {
			clearMenuButton();
		}

	}

	private final CExpandBar expandBar;
	private final MouseHoverTracker mouseHoverTracker;
	/**
	 * Base header style; hover and selected styles are copies of it with a few overrides.
	 */
	private Map<String, Object> itemAttributes;
	private Map<String, Object> hoverItemAttributes;
	private Map<String, Object> selectedItemAttributes;
	/**
	 * Rebuilt from the bar's items at the end of each input change and consulted to reuse items
	 * for products that are still present.
	 */
	private Map<ProductInfo, CExpandItem> productsToExpandItems = new HashMap<ProductInfo, CExpandItem>();
	private CExpandItem selectedItem;
	/**
	 * The label and the stack layout are only set when the parent uses a StackLayout; otherwise no
	 * empty-state label exists.
	 */
	private Label noItemsLabel;
	private StackLayout stackLayout;
	private final Image menuButtonImage;
	private ControlListener backgroundUpdater;

	/**
	 * Used by the hover tracker and the background updater for coordinate conversion, menu
	 * decisions and the launcher background.
	 */
	ProductInfoComposite pic;
	private Image viewerBackground;

	public ProductsViewer(Composite parent, ProductInfoComposite pic, String noItemsMessage) {
		this.pic = pic;
		productsToExpandItems = new HashMap<ProductInfo, CExpandItem>();
		menuButtonImage = Activator.getImageDescriptor("icons/icon_small_arrow_down.png").createImage();

		Layout parentLayout = parent.getLayout();

		// The empty-state label is created before the bar; the input change handler later picks
		// which of the two is the stack's top control.
		if (parentLayout instanceof StackLayout) {
			this.stackLayout = (StackLayout) parentLayout;
			this.noItemsLabel = new Label(parent, SWT.NONE);
			this.noItemsLabel.setText(noItemsMessage);
		}

		expandBar = new CExpandBar(parent, SWT.V_SCROLL | SWT.DOUBLE_BUFFERED) {
			@Override
			protected void checkSubclass() {
				// allow subclassing
			}

			@Override
			public void dispose() {
				// The bar's background image is the cropped image set by the background updater,
				// so it is disposed along with the bar.
				Image image = getBackgroundImage();
				if (image != null) {
					image.dispose();
				}
				super.dispose();
			}
		};
		expandBar.setSpacing(5);
		expandBar.setFocus();
		// Item heights depend on the bar's width, so every resize recomputes them.
		expandBar.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				layoutExpandItems();
			}
		});
		initExpanderAttributes();

		// Expanding selects the item and collapses the others; collapsing only relays out pic.
		expandBar.addExpandListener(new ExpandAdapter() {
			@Override
			public void itemExpanded(ExpandEvent e) {
				handleSelect(e);
				ProductsViewer.this.pic.layout(true);
			}

			@Override
			public void itemCollapsed(ExpandEvent e) {
				ProductsViewer.this.pic.layout(true);
			}
		});

		mouseHoverTracker = new MouseHoverTracker();
		expandBar.addMouseMoveListener(mouseHoverTracker);
		expandBar.addMouseTrackListener(mouseHoverTracker);
		expandBar.addMouseWheelListener(mouseHoverTracker);
		expandBar.getVerticalBar().setIncrement(30);
		expandBar.getVerticalBar().setPageIncrement(300);

		createBackgroundUpdater();
	}

	/**
	 * Sets the viewer selection to the product of the expanded item, then applies the selected
	 * style; an expand event arrives here as a selection event.
	 */
	protected void handleSelect(SelectionEvent e) {
		CExpandItem item = (CExpandItem) e.item;
		setSelection(new StructuredSelection(getProductInfo(item)));
		handleSelect(item);
	}

	/**
	 * A null item only clears the remembered selected item and redraws.
	 */
	private void handleSelect(CExpandItem item) {
		selectedItem = item;
		if (selectedItem != null) {
			selectedItem.setAttributes(selectedItemAttributes);
			collapseAllOthers(selectedItem);
		}

		expandBar.redraw();
	}

	/**
	 * Passing null collapses every item and resets each to the base style.
	 */
	private void collapseAllOthers(CExpandItem item) {
		for (CExpandItem cur : expandBar.getItems()) {
			if (cur != item) {
				cur.setAttributes(itemAttributes);
				cur.setExpanded(false);
			}
		}
	}

	/**
	 * Clears the selection first, then collapses all items without keeping any selected.
	 */
	public void collapseAll() {
		setSelection(StructuredSelection.EMPTY);
		selectedItem = null;
		collapseAllOthers(null);
		expandBar.redraw();
	}

	/**
	 * The hover style differs from the base only in fill colour; the selected style uses the same
	 * colour with fill alpha raised from 10 to 64.
	 */
	private void initExpanderAttributes() {
		itemAttributes = new HashMap<String, Object>();
		itemAttributes.put("COLOR_TITLE_FOREGROUND", ColorConstants.launcherExpanderForeground);
		itemAttributes.put("COLOR_TITLE_BACKGROUND_FILL", ColorConstants.launcherExpanderBackground);
		itemAttributes.put("FLAG_INDICATOR_RIGHT", false);
		itemAttributes.put("FLAG_OPAQUE", false);
		itemAttributes.put("ALPHA_TITLE_BACKGROUND_FILL", new Integer(10));
		itemAttributes.put("ALPHA_TITLE_BORDER", new Integer(64));

		hoverItemAttributes = new HashMap<String, Object>();
		hoverItemAttributes.putAll(itemAttributes);
		hoverItemAttributes.put("COLOR_TITLE_BACKGROUND_FILL", ColorConstants.hoverItemBackground);

		selectedItemAttributes = new HashMap<String, Object>();
		selectedItemAttributes.putAll(itemAttributes);
		selectedItemAttributes.put("COLOR_TITLE_BACKGROUND_FILL", ColorConstants.hoverItemBackground);
		selectedItemAttributes.put("ALPHA_TITLE_BACKGROUND_FILL", new Integer(64));
	}

	/**
	 * Example: items A, B, C and new sorted products C, D, A: B is disposed, C moves to index 0, D
	 * is created at the end and moved to index 1, and A moves to index 2.
	 */
	@Override
	protected void inputChanged(Object input, Object oldInput) {
		Object[] products = getSortedChildren(getRoot());
		disposeUnusedItems(products);

		boolean haveProducts = products.length > 0;

		for (int index = 0; index < products.length; index++) {
			Object product = products[index];

			// The lookup uses the map from the previous input change, before it is rebuilt below.
			CExpandItem item = productsToExpandItems.get(product);
			if (item != null) {
				// move item in case the order changed
				expandBar.moveItem(item, index);
			} else {
				createProductElement(product);
				// A new item is appended as the last item, so the last element is the one just
				// created.
				CExpandItem[] items = expandBar.getItems();
				expandBar.moveItem(items[items.length - 1], index);
			}
		}

		if (haveProducts) {
			if (stackLayout != null) {
				stackLayout.topControl = expandBar;
			}

			// Labels and heights are refreshed only when there are products.
			internalRefresh(input);
		} else {
			if (stackLayout != null && noItemsLabel != null) {
				stackLayout.topControl = noItemsLabel;
			}
		}

		// Rebuilding from the widgets keeps the map in line with the items left after disposal and
		// creation.
		productsToExpandItems.clear();
		for (CExpandItem item : expandBar.getItems()) {
			productsToExpandItems.put(getProductInfo(item), item);
		}

		expandBar.getParent().layout();
	}

	private void disposeUnusedItems(Object[] newProducts) {
		// Matching relies on ProductInfo equality and hash codes; the content control is disposed
		// before its item.
		Set<Object> newProductsSet = new HashSet<Object>(Arrays.asList(newProducts));
		for (CExpandItem item : expandBar.getItems()) {
			if (!newProductsSet.contains(getProductInfo(item))) {
				item.getControl().dispose();
				item.dispose();
			}
		}
	}

	/**
	 * The item's data is the product and its control a ProductsViewerItem, which doUpdateItem and
	 * getProductInfo depend on.
	 */
	private void createProductElement(Object product) {
		ProductsViewerItem productItem = new ProductsViewerItem(expandBar, this);
		GridLayoutFactory.fillDefaults().applyTo(productItem);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(productItem);

		CExpandItem item = new CExpandItem(expandBar, SWT.DOUBLE_BUFFERED);
		item.setAttributes(itemAttributes);
		item.setControl(productItem);

		item.setData(product);
	}

	@Override
	protected void internalRefresh(Object element) {
		// Apart from the null check, the element is ignored and every item is updated.
		if (element == null) {
			return;
		}
		for (CExpandItem item : expandBar.getItems()) {
			doUpdateItem(item, item.getData(), false);
		}
		layoutExpandItems();
	}

	@Override
	protected Widget doFindInputItem(Object element) {
		if ((element != null) && element.equals(getInput())) {
			return getControl();
		}
		return null;
	}

	/**
	 * Returns the item with the given data object.
	 */
	@Override
	protected Widget doFindItem(Object element) {
		for (CExpandItem item : expandBar.getItems()) {
			if ((element != null) && element.equals(item.getData())) {
				return item;
			}
		}
		return null;
	}

	@Override
	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
		// Requires the label provider to be an ILabelProvider; widgets that are not expand items
		// are left unchanged.
		ILabelProvider labelProvider = (ILabelProvider) getLabelProvider();
		if (item instanceof CExpandItem) {
			CExpandItem e = (CExpandItem) item;

			String text = labelProvider.getText(element);
			// Text is set only when it differs from the current header text.
			if (!e.getText().equals(text)) {
				e.setText(text);
			}

			Image image = labelProvider.getImage(element);
			if (image == null) {
				e.setImage(null);
			} else {
				e.setImage(image);
			}

			// Passes the product to the item's content so it can show its details.
			ProductsViewerItem productComposite = (ProductsViewerItem) e.getControl();
			productComposite.setCurrentInfo((ProductInfo) element);
		}
	}

	/**
	 * Gets the selection.
	 */
	@Override
	protected List getSelectionFromWidget() {
		// The selection list is kept as the bar's data; storing it does not expand or collapse any
		// item.
		List list = (List) expandBar.getData();
		if (list == null) {
			return Collections.EMPTY_LIST;
		}
		return list;
	}

	/**
	 * Sets the selection.
	 */
	@Override
	protected void setSelectionToWidget(List selectionList, boolean reveal) {
		expandBar.setData(selectionList);
	}

	@Override
	public void setSelection(final ISelection selection, boolean reveal) {
		// Skip when the selection is unchanged.
		if (ObjectUtils.equals(getSelection(), selection)) {
			return;
		}

		super.setSelection(selection, reveal);
	}

	@Override
	public void reveal(Object element) {
		// Searches each item's content children, reading the data of each child's first child, and
		// focuses the matching control.
		CExpandItem item = null;
		for (CExpandItem temp : expandBar.getItems()) {
			Composite expandComposite = (Composite) temp.getControl();
			for (Control canvas : expandComposite.getChildren()) {
				Control button = ((Composite) canvas).getChildren()[0];
				if (element.equals(button.getData())) {
					item = temp;
					button.setFocus();
					break;
				}
			}
			if (item != null) {
				break;
			}
		}
		// Only a collapsed match is expanded and styled; the viewer selection itself is not
		// changed here.
		if (item != null && !item.getExpanded()) {
			item.setExpanded(true);
			handleSelect(item);
		}
	}

	@Override
	public Control getControl() {
		return expandBar;
	}

	public CExpandBar getExpandBar() {
		return expandBar;
	}

	/**
	 * Heights are recomputed asynchronously, after the current event, and disposal is checked
	 * again because the bar may be gone by the time the runnable runs.
	 */
	public void layoutExpandItems() {
		if (expandBar == null || expandBar.isDisposed()) {
			return;
		}

		expandBar.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (expandBar == null || expandBar.isDisposed()) {
					return;
				}

				for (CExpandItem item : expandBar.getItems()) {
					Composite c = (Composite) item.getControl();
					c.layout(true);
					// Each height is computed at the content's current width with a flexible
					// height.
					int height = c.computeSize(c.getSize().x, SWT.DEFAULT, true).y;
					item.setHeight(height);
				}
			}
		});
	}

	/**
	 * Limits each item's bounds to its header height, so only a point on a header matches, not one
	 * on expanded content.
	 */
	public CExpandItem findExpandItem(Point loc) {
		for (CExpandItem item : expandBar.getItems()) {
			Rectangle bounds = item.getBounds();
			bounds.height = item.getHeaderHeight();
			if (bounds.contains(loc)) {
				return item;
			}
		}
		return null;
	}

	public ProductInfo getProductInfo(CExpandItem item) {
		return (ProductInfo) item.getData();
	}

	private void createBackgroundUpdater() {
		backgroundUpdater = new ControlListener() {

			@Override
			public void controlResized(ControlEvent e) {
				updatebackgroundImage();
			}

			@Override
			public void controlMoved(ControlEvent e) {
				updatebackgroundImage();
			}

			private void updatebackgroundImage() {
				Rectangle rect = expandBar.getBounds();
				if (rect.isEmpty()) {
					return;
				}
				// Example: bar at display (100, 200) and launcher control at display (40, 50)
				// gives (60, 150), so the crop rectangle is (60, 150, bar width, bar height).
				Point loc = expandBar.toDisplay(0, 0);
				loc = pic.access.getControl().toControl(loc);
				Image launcherImage = pic.access.getControl().getBackgroundImage();
				if (launcherImage == null || launcherImage.isDisposed()) {
					return;
				}

				try {
					rect.x = loc.x;
					rect.y = loc.y;
					viewerBackground = ImageUtils.cropImage(pic.getDisplay(), launcherImage, rect);

					Image oldImage = expandBar.getBackgroundImage();
					expandBar.setBackgroundImage(viewerBackground);
					// The old background is disposed only when it is not the launcher's own image.
					if (oldImage != null && !oldImage.equals(launcherImage)) {
						oldImage.dispose();
					}
				} catch (Exception e) {
					// ignored; the previous background stays in place
				}
			}
		};
		expandBar.addControlListener(backgroundUpdater);
	}

	/**
	 * Exposed so other controls can trigger the same background update.
	 */
	public ControlListener getBackgroundUpdater() {
		return backgroundUpdater;
	}

	/**
	 * Returns the first selected element only if one of the current items still holds it,
	 * otherwise null.
	 */
	public ProductInfo getExpandedElement() {
		Object object = ((IStructuredSelection) getSelection()).getFirstElement();

		for (CExpandItem item : getExpandBar().getItems()) {
			ProductInfo productInfo = getProductInfo(item);
			if (ObjectUtils.equals(productInfo, object)) {
				return productInfo;
			}
		}

		return null;
	}

	/**
	 * Null is ignored; the first item whose product equals the argument is expanded and styled as
	 * selected.
	 */
	public void setExpandedElement(ProductInfo expandedElement) {
		if (expandedElement == null) {
			return;
		}

		for (CExpandItem item : getExpandBar().getItems()) {
			ProductInfo productInfo = getProductInfo(item);
			if (ObjectUtils.equals(productInfo, expandedElement)) {
				item.setExpanded(true);
				handleSelect(item);
				break;
			}
		}
	}

	/**
	 * Releases the cropped background and the menu button image and empties the map; the expand
	 * bar itself is not disposed here.
	 */
	@Override
	public void dispose() {
		if (viewerBackground != null) {
			viewerBackground.dispose();
		}

		if (menuButtonImage != null) {
			menuButtonImage.dispose();
		}

		productsToExpandItems.clear();
	}

	public Map<String, Object> getItemAttributes() {
		return itemAttributes;
	}

	/**
	 * Lets other code remove the hover menu button, for example before the bar changes.
	 */
	public void clearMenuButton() {
		mouseHoverTracker.clearMenuButton();
	}

}
