/*
 * Builds the favorites panel of the product info composite: a row with a parametric-search button
 * and a product-matches text field, then a labeled viewer of up to five remembered product infos
 * sorted by label. The list infos is loaded from storage at construction, kept most-recent-first,
 * and written back through ProductInfoUIUtils.storeItems after each change, while the viewer is
 * always given a sorted copy. Choosing a favorite moves it to the front and makes it the
 * composite's current search item; matches picked in the text field reach the composite as part or
 * kit selections. Loading must run before the viewer is built, since its first fill and default
 * selection read that list.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfo;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfoUIUtils;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;
import com.pelnelio.studio.internal.api.launcher.ui.parametric.ParametricSearchDialog;
import com.pelnelio.studio.internal.api.product.IProductMatchesListener;
import com.pelnelio.studio.internal.api.product.ProductMatchesComposite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IDisposable;

/**
 * This class creates the controls for the product search section in the product
 * info composite. It is a private part of the launcher ui plugin.
 */
class ProductSearchSection extends Composite implements IDisposable {

	private final ProductInfoComposite productInfoComposite;

	private ProductMatchesComposite productMatchesComposite;

	private Composite viewerComposite;

	private ProductsViewer viewer;

	/**
	 * Favorites in most-recent-first order, so index 0 is the latest used item that the selection
	 * listener and updateLastSelectedItem rely on; the viewer never holds this list itself, only
	 * sorted copies of it.
	 */
	private final List<ProductInfo> infos = new ArrayList<ProductInfo>();

	private AbstractProductInfoMenuHandler menuHandler;

	/**
	 * Cap on stored favorites, applied both when loading from storage and when adding a new item.
	 */
	private final static int MAX_RECENT_INFOS = 5;

	/**
	 * Constructs a new product search section composite for the given parent
	 * and product info composite.
	 *
	 * @param parent
	 *            the parent composite
	 * @param pic
	 *            the product info composite
	 */
	public ProductSearchSection(Composite parent, ProductInfoComposite pic) {
		super(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 5).applyTo(this);

		this.productInfoComposite = pic;

		// Must precede createRecentSearchesViewer, which fills the viewer and may pick a current
		// item from infos.
		loadProductInfos();
		createSearchItems(this);

		createRecentSearchesViewer();
	}

	/**
	 * Creates the search items widgets.
	 */
	private void createSearchItems(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(c);
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(5, 5, 0, 0).spacing(10, 5).applyTo(c);

		Button b = new Button(c, SWT.PUSH | SWT.FLAT);
		b.setImage(Activator.getDefault().getPluginImage("icons/icon_parametric_black.png")); //$NON-NLS-1$
		b.setToolTipText(Messages.getString("ProductSearchSection.tooltipParametricSearch")); //$NON-NLS-1$
		GridDataFactory.swtDefaults().applyTo(b);

		b.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				ParametricSearchDialog parametricSearchDialog = new ParametricSearchDialog(productInfoComposite);
				parametricSearchDialog.open();
			}
		});

		createProductText(c);

	}

	private void createRecentSearchesViewer() {
		Label label = new Label(this, SWT.NONE);
		label.setText(Messages.getString("ProductSearchSection.labelFavorites")); //$NON-NLS-1$
		label.setFont(ProductInfoUIUtils.getSubtitleFont());
		GridDataFactory.swtDefaults().applyTo(label);

		viewerComposite = new Composite(this, SWT.NONE);
		GridDataFactory.fillDefaults().hint(220, SWT.DEFAULT).grab(true, true).applyTo(viewerComposite);
		viewerComposite.setLayout(new StackLayout());
		// Keeps the viewer control's height hint equal to the stack composite's current height, so
		// the list follows resizes of the section.
		viewerComposite.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				GridData gd = (GridData) viewer.getControl().getLayoutData();
				gd.heightHint = viewerComposite.getSize().y;
			}
		});

		viewer = new ProductsViewer(viewerComposite, productInfoComposite, Messages.getString("ProductSearchSection.labelNoFavorites"));//$NON-NLS-1$

		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getControl());
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(createLabelProvider());

		productInfoComposite.access.getControl().addControlListener(viewer.getBackgroundUpdater());

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// Reselecting the item that is already current is ignored, so it is neither
				// reordered nor stored again.
				if (!selection.isEmpty() && productInfoComposite.current != null
						&& selection.getFirstElement().equals(productInfoComposite.current)) {
					return;
				}

				ProductInfo productInfo = (ProductInfo) selection.getFirstElement();
				if (productInfo != null) {
					// Moves the chosen item to the front to keep most-recent-first order; with [A,
					// B, C], choosing C gives [C, A, B], which is then stored. The index 0 check
					// skips the rewrite when the item is already first.
					if (!productInfo.equals(infos.get(0))) {
						infos.remove(productInfo);
						infos.add(0, productInfo);
						ProductInfoUIUtils.storeItems(infos);
					}
					productInfoComposite.setCurrentSearchItem(productInfo);
				}
			}
		});

		// Both context actions change infos, store it, refresh the viewer, pick a new current item
		// and clear the viewer's menu button.
		menuHandler = new AbstractProductInfoMenuHandler(viewer) {

			@Override
			protected void fillContextMenu(final ProductInfo productInfo) {
				IAction forgetFavorite = new Action("Forget Favorite", //$NON-NLS-1$
						PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_ELCL_REMOVE")) { //$NON-NLS-1$

					@Override
					public void run() {
						infos.remove(productInfo);
						ProductInfoUIUtils.storeItems(infos);

						updateRecentSearches();
						updateLastSelectedItem();
						viewer.clearMenuButton();
					}
				};
				menuManager.add(forgetFavorite);

				IAction forgetAllFavorites = new Action("Forget All Favorites", //$NON-NLS-1$
						PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_ELCL_REMOVEALL")) { //$NON-NLS-1$

					@Override
					public void run() {
						infos.clear();
						ProductInfoUIUtils.storeItems(infos);

						updateRecentSearches();
						updateLastSelectedItem();
						viewer.clearMenuButton();
					}
				};
				menuManager.add(forgetAllFavorites);
			}

		};
		menuHandler.setupMenus();

		updateRecentSearches();
		// The first favorite is restored as current only when no connected device ids were saved;
		// otherwise the current item is left as it is here.
		if (ProductInfoUIUtils.loadSelectedConnectedDeviceIds().ids().length == 0) {
			updateLastSelectedItem();
		}
	}

	/**
	 * Sets the current and expanded item to the first favorite if the current
	 * info is not among the favorites, otherwise clears it.
	 */
	public void updateLastSelectedItem() {
		Object input = viewer.getInput();
		ProductInfo newProductInfo = null;
		// With favorites [A, B] and a current item X outside them, A becomes current; if the
		// current item is A or B, the list is empty, or the viewer has no list input yet, null is
		// passed, clearing the current item and the expansion.
		if (input instanceof List<?> && !infos.isEmpty() && !infos.contains(productInfoComposite.getCurrentInfo())) {
			newProductInfo = infos.get(0);
		}

		final ProductInfo toSet = newProductInfo;
		// Deferred with asyncExec so the current item and expansion are set on the UI thread after
		// the present event has been handled.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				productInfoComposite.setCurrentSearchItem(toSet);
				viewer.setExpandedElement(toSet);
			}
		});
	}

	private void updateRecentSearches() {
		viewer.setInput(getSortedInfos());
	}

	private List<ProductInfo> getSortedInfos() {
		List<ProductInfo> sortedInfos = new ArrayList<ProductInfo>(infos);
		// Sorts a copy, leaving infos in recency order; labels are compared with String.compareTo,
		// so the order is case-sensitive.
		Collections.sort(sortedInfos, new Comparator<ProductInfo>() {
			@Override
			public int compare(ProductInfo o1, ProductInfo o2) {
				return ProductInfoUIUtils.getProductLabel(o1).compareTo(ProductInfoUIUtils.getProductLabel(o2));
			}
		});
		return sortedInfos;
	}

	private LabelProvider createLabelProvider() {
		return new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ProductInfoUIUtils.getProductLabel((ProductInfo) element);
			}
		};
	}

	private void createProductText(Composite parent) {
		// The matches composite is given the active workbench window's shell.
		productMatchesComposite = new ProductMatchesComposite(parent, WorkbenchUtils.getActiveWorkbenchWindow()
				.getShell());
		productMatchesComposite.addListener(new IProductMatchesListener() {

			@Override
			public void partSelected(IPartDescriptor partDescriptor) {
				// The composite turns the part or kit into its current info, and the viewer then
				// expands whatever info the composite now reports.
				productInfoComposite.setSelectionFromPart(partDescriptor);
				viewer.setExpandedElement(productInfoComposite.getCurrentInfo());
			}

			@Override
			public void kitSelected(IKitDescriptor kitDescriptor) {
				productInfoComposite.setSelectionFromKit(kitDescriptor);
				viewer.setExpandedElement(productInfoComposite.getCurrentInfo());
			}
		});
	}

	/**
	 * Causes product matches composite to hide.
	 */
	public void hideProductMatches() {
		productMatchesComposite.hideProductMatches();
	}

	/**
	 * Adds the given product info to the recent searches maintained by the
	 * viewer of this section.
	 *
	 * @param info
	 *            the product info
	 */
	public void addProductInfo(ProductInfo info) {
		// Only the part and kit are carried into the stored copy; the third constructor argument
		// is passed as null.
		ProductInfo copy = createCopyForSearch(info);
		// An empty copy is not recorded and nothing is stored or refreshed.
		if (copy.isEmpty()) {
			return;
		}

		if (!infos.contains(copy)) {
			if (infos.size() >= MAX_RECENT_INFOS) {
				// Trims the list to four before the new item goes in; with five items subList(4,
				// 5) is cleared, and inserting at index 0 brings it back to five. An item already
				// present is not moved, though the list is still stored and the viewer refreshed.
				infos.subList(MAX_RECENT_INFOS - 1, infos.size()).clear();
			}
			infos.add(0, copy);
		}
		ProductInfoUIUtils.storeItems(infos);

		updateRecentSearches();
	}

	private ProductInfo createCopyForSearch(ProductInfo info) {
		return new ProductInfo(info.getPart(), info.getKit(), null);
	}

	private void loadProductInfos() {
		List<ProductInfo> allInfos = ProductInfoUIUtils.loadItems();
		// Keeps only the first five loaded items, even if storage holds more.
		for (int i = 0; i < allInfos.size() && i < MAX_RECENT_INFOS; i++) {
			ProductInfo info = allInfos.get(i);
			infos.add(info);
		}
	}

	@Override
	public void dispose() {
		// The viewer is disposed before the composite's own widgets.
		if (viewer != null) {
			viewer.dispose();
		}
		super.dispose();
	}

	/**
	 * Collapse all elements in the viewer of favorites.
	 */
	public void collapseAll() {
		viewer.collapseAll();
	}

	/**
	 * Returns the control showing the product matches.
	 *
	 * @return the product matches control
	 */
	public Control getProductMatchesControl() {
		return productMatchesComposite.getProductMatchesControl();
	}

	/**
	 * Returns the control that can be used for showing tooltips.
	 *
	 * @return the tooltip control
	 */
	public Control getTooltipControl() {
		// The matches composite's text field serves as the control for tooltips.
		return productMatchesComposite.getProductText();
	}
}
