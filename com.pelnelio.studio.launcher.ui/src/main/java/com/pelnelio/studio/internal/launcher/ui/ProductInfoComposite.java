/*
 * Panel that tracks one selected product, held as a ProductInfo wrapping a part, a kit or a
 * connected device. A header label sits above a vertical sash, with the product search section on
 * top and the connected devices section below. The top pane's share of the sash is kept in
 * thousandths, read from instance preferences at construction and written back on dispose.
 * Selections from either section or from the setSelectionFrom methods end in setCurrentInfo.
 * setCurrentInfo updates the device selector, the default kit and part and the labels, then
 * notifies ProductInfoManager and reloads the tiles. createLaunchContext turns the current
 * selection into a LaunchContext.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectorManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.custom.CSashForm;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItem;
import com.pelnelio.studio.internal.api.launcher.ui.IConnectedDevice;
import com.pelnelio.studio.internal.api.launcher.ui.IConnectedDevicesProvider;
import com.pelnelio.studio.internal.api.launcher.ui.ILauncherViewAccess;
import com.pelnelio.studio.internal.api.launcher.ui.IProductInfoContainerUI;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfo;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfoManager;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfoUIUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Sash;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Composite that shows various layouts that work together to show select details about a chip,
 * board, or connected device.
 *
 */
public class ProductInfoComposite extends Composite implements IProductInfoContainerUI,
    IConnectedDevicesProvider.IConnectedDevicesListener {

  private static final String PRODUCT_INFO_COMPOSITE_SETTINGS = "ProductInfoComposite.settings";
  /**
   * Preference key for the top pane's share of the sash height, stored in thousandths.
   */
  private static final String TOP_PANE_PM_SETTING_KEY = "topPanePerMil";
  private CSashForm leftSideSashForm;
  private ConnectedDevicesSection connectedDevicesPane;

  private ProductSearchSection productSearchSection;

  final ILauncherViewAccess access;
  /**
   * Current selection, or null before any selection; createLaunchContext, getProductInfo and
   * getProductLabel all read it.
   */
  ProductInfo current;
  private Label curProductLabel;
  /**
   * Top pane weight out of 1000; the default 400 gives 40% of the height to the search section and
   * 60% to the devices section.
   */
  private int topPaneRatioPerMil;

  /**
   * Create an instance
   *
   * @param parent
   * @param access
   */
  public ProductInfoComposite(final Composite parent, final ILauncherViewAccess access) {
    super(parent, SWT.DOUBLE_BUFFERED);

    this.access = access;

    GridLayoutFactory.fillDefaults().applyTo(this);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(this);

    createHeader();

    // Must run before the sash weights are set below, because it loads topPaneRatioPerMil from the
    // preferences.
    getTopPaneDefaults();

    leftSideSashForm = new CSashForm(this, SWT.VERTICAL) {

      @Override
      protected Sash createSash() {
        final Sash sash = super.createSash();
        sash.setBackground(ColorConstants.launcherSashBackground);
        return sash;
      }
    };
    leftSideSashForm.setSashWidth(4);
    GridDataFactory.fillDefaults().grab(true, true).indent(0, 20).applyTo(leftSideSashForm);

    productSearchSection = new ProductSearchSection(leftSideSashForm, this);
    // Every resize of the search section, including one caused by dragging the sash, recomputes
    // the ratio so that dispose saves the latest split.
    productSearchSection.addControlListener(new ControlAdapter() {

      @Override
      public void controlResized(final ControlEvent e) {
        setTopPanePerMil();
      }
    });
    connectedDevicesPane = new ConnectedDevicesSection(leftSideSashForm, this);

    // The two weights always sum to 1000; with the default 400 they are {400, 600}.
    leftSideSashForm.setWeights(new int[] { topPaneRatioPerMil, 1000 - topPaneRatioPerMil });

    // Widget disposal is routed through this class's dispose override, which saves the split and
    // disposes both sections.
    addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(final DisposeEvent e) {
        ProductInfoComposite.this.dispose();
      }
    });

    // A click on the panel itself hides the search section's list of product matches.
    hookMouseDown(this);

    getParent().layout(true, true);
  }

  private void setTopPanePerMil() {

    final int weights[] = leftSideSashForm.getWeights();
    // Integer share of the first weight over the total, scaled by 1000: weights {300, 450} give
    // 300 * 1000 / 750 = 400.
    topPaneRatioPerMil = (weights[0] * 1000) / (weights[0] + weights[1]);
  }

  private void getTopPaneDefaults() {
    final IEclipsePreferences launcherPrefsNode =
      InstanceScope.INSTANCE.getNode(PRODUCT_INFO_COMPOSITE_SETTINGS);
    // If no preference node is returned, the ratio keeps the field's default of 0.
    if (launcherPrefsNode != null) {
      topPaneRatioPerMil = launcherPrefsNode.getInt(TOP_PANE_PM_SETTING_KEY, 400);
    }
  }

  private void setTopPaneDefaults() {
    final IEclipsePreferences launcherPrefsNode =
      InstanceScope.INSTANCE.getNode(PRODUCT_INFO_COMPOSITE_SETTINGS);
    if (launcherPrefsNode != null) {
      launcherPrefsNode.putInt(TOP_PANE_PM_SETTING_KEY, topPaneRatioPerMil);
      try {
        // flush writes the value to the backing store at once; a failure is only logged.
        launcherPrefsNode.flush();
      } catch (final BackingStoreException e) {
        Activator.reporter.logError("Could not store launcher defaults", e);
      }
    }
  }

  private void createHeader() {
    final Pair<Composite, Label> productNameSection = ProductInfoUIUtils.createProductNameSection(this);
    productNameSection.first.setVisible(true);
    curProductLabel = productNameSection.second;
    // The product label starts hidden; setCurrentInfo shows it once the label text is not empty.
    curProductLabel.setVisible(false);
  }

  @Override
  public void hookMouseDown(final Control control) {

    control.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDown(final MouseEvent e) {
        productSearchSection.hideProductMatches();
      }
    });
  }

  @Override
  public void dispose() {

    // The split is saved first, then each section is disposed if it was created, before the
    // composite itself.
    setTopPaneDefaults();
    if (connectedDevicesPane != null) {
      connectedDevicesPane.dispose();
    }
    if (productSearchSection != null) {
      productSearchSection.dispose();
    }
    super.dispose();
  }

  /**
   * Set the current MCU item
   *
   * @param selectedItem
   */
  public void setSelectionFromMCUItem(final IMCUItem selectedItem) {
    final IPartDescriptor part = ProductInfoUIUtils.findPartDescriptor(selectedItem.getPartNumber());
    setSelectionFromPart(part);
  }

  /**
   * Set the current part
   *
   * @param part
   */
  public void setSelectionFromPart(final IPartDescriptor part) {
    final ProductInfo info = new ProductInfo(part, null, null);
    // Selections made through these methods join the search history without expanding the item.
    addSearchItem(info, false);
  }

  /**
   * Set the current kit
   *
   * @param kit
   */
  public void setSelectionFromKit(final IKitDescriptor kit) {
    final ProductInfo info = new ProductInfo(null, kit, null);
    addSearchItem(info, false);
  }

  /**
   * Add an info item to the search history and make it the selected item.
   *
   * @param info
   * @param expandSelectedItem
   */
  public void addSearchItem(final ProductInfo info, final boolean expandSelectedItem) {
    productSearchSection.addProductInfo(info);
    // Both sections collapse before the new item is selected, so the optional expansion that
    // follows is the only one left open.
    this.collapseAll();
    setCurrentSearchItem(info);
    if (expandSelectedItem) {
      productSearchSection.updateLastSelectedItem();
    }
  }

  private void collapseAll() {
    productSearchSection.collapseAll();
    connectedDevicesPane.collapseAll();
  }

  /**
   * Set the current connected device in the current info from the connected device details section
   *
   * @param info
   */
  void setCurrentConnectedDevice(final ProductInfo info) {
    // A null info only collapses the search section and leaves the current selection as it was.
    productSearchSection.collapseAll();
    if (info != null) {
      setCurrentInfo(info);
    }
  }

  /**
   * Set the current search item in the current info from the product search section
   *
   * @param info
   */
  void setCurrentSearchItem(final ProductInfo info) {
    connectedDevicesPane.collapseAll();
    setCurrentInfo(info);
  }

  public ProductInfo getCurrentInfo() {
    return current;
  }

  private void setCurrentInfo(final ProductInfo info) {
    current = info;
    // A null info clears current and leaves the label empty, which hides the header label;
    // listeners and tiles are still notified.
    String productLabel = "";
    if (info != null) {
      productLabel = getProductLabel();

      if (info.getConnectedDevice() != null) {
        // The device selector follows the connected device only when it adapts to IDevice; in
        // every other case the selection is cleared.
        final IDevice device = info.getConnectedDevice().getAdapter(IDevice.class);
        if (device != null) {
          DeviceSelectorManager.INSTANCE.setSelectedDevice(device);
        } else {
          DeviceSelectorManager.INSTANCE.setSelectedDevice((IDevice) null);
        }
      } else {
        DeviceSelectorManager.INSTANCE.setSelectedDevice((IDevice) null);
      }

      setDefaultKitAndPart(info);
    }

    curProductLabel.setText(productLabel);
    access.setCurrentProductLabel(productLabel);
    curProductLabel.setVisible(!productLabel.isEmpty());
    this.layout(true, true);
    ProductInfoManager.instance().fireSelectedProductInfoChanged(info);

    access.reloadTiles();
  }

  private void setDefaultKitAndPart(final ProductInfo info) {
    // With a kit, that kit becomes the default; without one, the no-argument setDefaultSelection
    // call is used. In both cases a present part is also set as the default part.
    if (info.getKit() != null) {
      Kit.manager().setDefaultSelection(info.getKit());
      if (info.getPart() != null) {
        Part.manager().setDefaultSelection(info.getPart());
      }
    } else {
      Kit.manager().setDefaultSelection();
      if (info.getPart() != null) {
        Part.manager().setDefaultSelection(info.getPart());
      }
    }
  }

  /**
   * Create a launch context
   *
   * @return LaunchContext
   */
  public ILaunchContext createLaunchContext() {
    // Parts are filled only when the selection is a kit alone. Each allowed part id is resolved,
    // and the first non-null descriptor supplies the part name. A kit allowing ids A and B gives
    // parts for A and B, with A's label as partName. A part or device selection leaves parts empty
    // and names its own part, if it has one.
    IPartDescriptor[] parts = new IPartDescriptor[0];
    String partName = "";
    if (current != null) {
      IPartDescriptor part = current.getPart();
      if (part == null && current.getConnectedDevice() == null) {
        final IKitDescriptor kit = current.getKit();
        if (kit != null) {
          final String[] partIds = kit.getAllowedPartIds();
          parts = new IPartDescriptor[partIds.length];
          for (int i = 0; i < partIds.length; i++) {
            parts[i] = Part.manager().findDescriptor(partIds[i]);
            if (part == null) {
              part = parts[i];
            }
          }
        }
      }
      if (part != null) {
        partName = part.getLabel();
      }
    }

    // Kit and device are passed as they are, whichever branch chose the part.
    final IKitDescriptor kit = current != null ? current.getKit() : null;
    final IConnectedDevice connectedDevice =
      current != null ? current.getConnectedDevice() : null;

    return new LaunchContext(access, parts, partName, kit, connectedDevice);
  }

  public Control getFocusControl() {
    return this;
  }

  public Control getTooltipControl() {
    return productSearchSection.getTooltipControl();
  }

  /**
   * @see com.pelnelio.studio.internal.api.launcher.ui.IProductInfoContainerUI#getProductInfo()
   */
  @Override
  public ProductInfo getProductInfo() {
    return current;
  }

  /**
   * @see com.pelnelio.studio.internal.api.launcher.ui.IProductInfoContainerUI#getProductLabel()
   */
  @Override
  public String getProductLabel() {
    return ProductInfoUIUtils.getProductLabel(current);
  }

  @Override
  public void updateConnectedDevices(final IConnectedDevicesProvider iConnectedDevicesProvider,
      final Collection<IConnectedDevice> currentConnectedDevices) {
    connectedDevicesPane.updateConnectedDevices(iConnectedDevicesProvider, currentConnectedDevices);
  }

  /**
   * Allow a context menu on the history item
   *
   * @param productInfo
   * @return true if there is a menu to display
   */
  public boolean wantsMenu(final ProductInfo productInfo) {
    // Only a connected-device entry can lack a menu: its provider fills a throwaway MenuManager,
    // and an empty result means no menu. Every other entry reports true.
    final IConnectedDevice connectedDevice = productInfo.getConnectedDevice();
    if (connectedDevice != null) {
      final MenuManager mgr = new MenuManager();
      connectedDevice.getProvider().populateContextMenu(connectedDevice, getShell(), mgr);
      if (mgr.isEmpty()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Get a set of controls that should be excluded when setting menu visibility
   *
   * @return control set
   */
  public Set<Control> getExcludedControlsFromVisibilityChange() {
    // Holds at most one control, the search section's match list, and is empty when the section or
    // that control does not exist.
    if (productSearchSection != null) {
      final Control control = productSearchSection.getProductMatchesControl();
      if (control != null) {
        return Collections.singleton(control);
      }
    }
    return Collections.emptySet();
  }

  /**
   * Refresh the selection shown in the connected devices section.
   */
  public void updateSelectedConnectedDevice() {
    connectedDevicesPane.updateSelection();
  }
}
