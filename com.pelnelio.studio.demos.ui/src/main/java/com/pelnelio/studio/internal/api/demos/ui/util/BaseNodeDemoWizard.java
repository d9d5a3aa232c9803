/*
 * Base demos wizard that keeps the selected demo, handler and filter, notifies a listener list
 * when each changes, and turns the selected demo into device-selection params for picking a
 * connected kit or MCU. The constructor applies the given configuration or the settings-saved one,
 * then registers the settings object as a listener on all three values so later changes are
 * stored. A product-info listener keeps a product label current for the device prompt's
 * instructions and is removed in dispose. Subclasses call selectConnectedDeviceForDemo to prompt
 * the user with params shaped by the last selected demo.
 */
package com.pelnelio.studio.internal.api.demos.ui.util;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectionParams;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoFilter;
import com.pelnelio.studio.internal.api.demos.core.IDemoHandler;
import com.pelnelio.studio.internal.api.demos.ui.IDemosWizard;
import com.pelnelio.studio.internal.api.launcher.ui.IProductInfoListener;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfo;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfoManager;
import com.pelnelio.studio.internal.demos.ui.Activator;
import com.pelnelio.studio.internal.demos.ui.internationalization.Messages;
import com.pelnelio.studio.internal.demos.ui.wizards.DemosWizardSettings;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.Wizard;

public abstract class BaseNodeDemoWizard extends Wizard implements IDemosWizard {

  private List<IDemoFilterChangedListener> filterListeners;
  private List<IDemoHandlerChangedListener> handlerListeners;
  private List<IDemoSelectionChangedListener> demoSelectionListeners;
  private IDemoFilter filter;
  private IDemoHandler selectedHandler;
  private IDemoDescriptor selectedDemo;
  private IProductInfoListener productInfoListener;
  /**
   * Empty when the current product has neither a kit nor a part.
   */
  private String curProductLabel;
  /**
   * Starts allowing busy but not incompatible devices, auto-picking and not saving the choice;
   * demo selection then narrows it to kits or parts.
   */
  protected DeviceSelectionParams params;
  DemosWizardSettings settings;
  /**
   * Passed to the settings when restoring a saved demo; null when the wizard is launched without a
   * launch context.
   */
  private Map<String, String> compatInput;

  /**
   * Create a demos wizard using the given configuration, or the last saved
   * state if no configuration is given
   *
   * @param initialConfiguration
   * @param compatInput
   */
  public BaseNodeDemoWizard(DemoWizardConfiguration initialConfiguration, Map<String, String> compatInput){
    this.compatInput = compatInput;
    this.params = DeviceSelectionParams.createSelectionParams().allowSelectingBusyDevice(true).allowSelectingIncompatibleDevice(false).autoPickDevice(true)
        .saveSelectedDevice(false);
    addProductInfoListener();
    // The listener lists must exist before initWizard, since each setter iterates its list.
    filterListeners = new ArrayList<IDemoFilterChangedListener>();
    handlerListeners = new ArrayList<IDemoHandlerChangedListener>();
    demoSelectionListeners = new ArrayList<IDemoSelectionChangedListener>();
    curProductLabel = getProductInfoLabel(ProductInfoManager.instance().getCurrentProductInfo());
    setDialogSettings(Activator.getDefault().getDialogSettings());
    settings = new DemosWizardSettings(getDialogSettings());
    if (initialConfiguration == null) {
      initialConfiguration = getSavedConfiguration();
    }
    // Restoring runs before settings is added as a listener, so the initial values are not written
    // back to the settings.
    initWizard(initialConfiguration);
    addDemoSelectionChangedListener(settings);
    addDemoHandlerChangedListener(settings);
    addDemoFilterChangedListener(settings);
  }

  private DemoWizardConfiguration getSavedConfiguration() {
    // The saved demo lookup also receives the launch context's compatibility ids.
    return new DemoWizardConfiguration(settings.getSavedDemo(compatInput), settings.getSavedHandler(), settings.getSavedFilter());
  }

  private void initWizard(DemoWizardConfiguration config) {
    setSelectedDemo(config.getDemo(), false);
    setDemoHandler(config.getHandler(), false);
    setDemoFilter(config.getFilter(), false);
  }

  private void addProductInfoListener() {
    productInfoListener = new IProductInfoListener() {
      @Override
      public void selectedProductInfoChanged(ProductInfo newProductInfo) {
        // Runs when the selected product changes, so later prompts name the new product.
        curProductLabel = getProductInfoLabel(newProductInfo);
      }
    };
    ProductInfoManager.instance().addListener(productInfoListener);
  }

  @Override
  public void dispose() {
    // Unregistering stops the singleton manager from holding this wizard after it closes.
    ProductInfoManager.instance().removeListener(productInfoListener);
    super.dispose();
  }

  private String getProductInfoLabel(ProductInfo newProductInfo) {
    String label = ""; //$NON-NLS-1$
    if (newProductInfo != null && productInfoHasLabel(newProductInfo)) {
      // A kit label wins over a part label when both are present.
      label = newProductInfo.getKit() == null ? newProductInfo.getPart().getLabel() : newProductInfo.getKit().getLabel();
    }
    return label;
  }

  private boolean productInfoHasLabel(ProductInfo info) {
    return info.getPart() != null || info.getKit() != null;
  }

  @Override
  public boolean canFinish() {
    // Besides the page checks, finishing needs both a demo and a handler chosen.
    if (super.canFinish() && (selectedDemo != null) && (selectedHandler != null))
      return true;
    else
      return false;
  }

  @Override
  public void addDemoHandlerChangedListener(IDemoHandlerChangedListener listener) {
    handlerListeners.add(listener);
  }

  @Override
  public void removeDemoHandlerChangedListener(IDemoHandlerChangedListener listener) {
    handlerListeners.remove(listener);
  }

  @Override
  public void addDemoSelectionChangedListener(IDemoSelectionChangedListener listener) {
    demoSelectionListeners.add(listener);
  }

  @Override
  public void removeDemoSelectionChangedListener(IDemoSelectionChangedListener listener) {
    demoSelectionListeners.remove(listener);
  }

  @Override
  public IDemoHandler getDemoHandler() {
    return selectedHandler;
  }

  @Override
  public void setDemoHandler(IDemoHandler handler) {
    this.setDemoHandler(handler, true);
  }

  public void setDemoHandler(IDemoHandler handler, boolean saveSetting) {
    this.selectedHandler = handler;
    // Listeners get the handler after it is stored, so getDemoHandler already returns it; a null
    // handler is passed along too.
    for (IDemoHandlerChangedListener listener : handlerListeners) {
      listener.handlerChanged(this.selectedHandler);
    }
  }

  @Override
  public IDemoDescriptor getSelectedDemo() {
    return selectedDemo;
  }

  @Override
  public void setSelectedDemo(IDemoDescriptor demo) {
    this.setSelectedDemo(demo, true);
  }

  public void setSelectedDemo(IDemoDescriptor demo, boolean saveSetting) {
    this.selectedDemo = demo;

    // A null demo leaves the kit or MCU filter from the previous demo in params.
    if (selectedDemo != null) {
      updateParamsForDemo(demo);
    }

    // Called even for a null demo; it then leaves the incompatible-device flag unchanged.
    updateDemoKitCompatibility(demo);

    // Listeners run last, after params already reflect the new demo.
    for (IDemoSelectionChangedListener listener : demoSelectionListeners) {
      listener.demoSelected(demo);
    }
  }

  @Override
  public void setDemoFilter(IDemoFilter filter) {
    this.setDemoFilter(filter, true);
  }

  public void setDemoFilter(IDemoFilter filter, boolean saveSetting) {
    this.filter = filter;
    for (IDemoFilterChangedListener listener : filterListeners) {
      listener.demoFilterChanged(filter);
    }
  }

  @Override
  public IDemoFilter getDemoFilter() {
    return this.filter;
  }

  @Override
  public void addDemoFilterChangedListener(IDemoFilterChangedListener listener) {
    filterListeners.add(listener);
  }

  @Override
  public void removeDemoFilterChangedListener(IDemoFilterChangedListener listener) {
    filterListeners.remove(listener);
  }

  /**
   * Prompt the user to select a connected device to run the demo on
   *
   * @param demo
   */
  protected IDeviceMemento selectConnectedDeviceForDemo(IDemoDescriptor demo) {
    // The message bundle pattern gets the demo label and the current product label, which is empty
    // when no product is known.
    String instructions = MessageFormat.format(Messages.getString("BaseNodeDemoWizard.instructionRunDemo"), demo.getLabel(), curProductLabel); //$NON-NLS-1$
    this.params.instructions(instructions);
    // Returns null when the user picks no device.
    return DemosWizardUtils.requestSelectedDevice(this.params);
  }

  /**
   * Update params based upon the demo
   *
   * @param demo
   */
  protected void updateParamsForDemo(IDemoDescriptor demo) {
    IKitDescriptor[] kitCompat = findCompatibleKits(demo);
    IPartDescriptor[] partCompat = findCompatibleParts(demo);

    int numKits = kitCompat.length;
    int numParts = partCompat.length;

    // Any compatible kit puts the prompt in kit mode; parts are used only when no kit matches.
    // Example: 2 kits and 3 parts give kit mode with the kit filter, 0 kits and 1 part give MCU
    // mode with the part filter, and 0 of both leave params unchanged.
    if ((numKits > 0) || ((numKits > 0) && (numParts > 0))) {
      this.params = this.params.selectKit(true).selectMCU(false).withKitFilter(kitCompat);
    } else if (numParts > 0) {
      this.params = this.params.selectKit(false).selectMCU(true).withPartFilter(partCompat);
    }
  }

  protected void updateDemoKitCompatibility(IDemoDescriptor demo) {
    // Only a Boolean true allows incompatible devices; a missing or non-Boolean property
    // disallows them.
    if (demo != null)
    {
      Object o = demo.getProperty("allowIncompatibleKits"); //$NON-NLS-1$
      //Allow incompatible kits only when the property is true
      this.params = this.params.allowSelectingIncompatibleDevice((o instanceof Boolean) && ((Boolean) o == true));
    }

  }

  /**
   * Find the compatible list of kits for a demo
   *
   * @param demo
   */
  public IKitDescriptor[] findCompatibleKits(IDemoDescriptor demo) {
    // The kit ids are turned into an array for the kit manager lookup.
    List<String> kits = demo.getKitCompatibility();
    // The demo must be non-null; setSelectedDemo only calls this through updateParamsForDemo for a
    // non-null demo.
    return Kit.manager().findAllDescriptorsFor(kits.toArray(new String[kits.size()]));
  }

  /**
   * Find the compatible list of parts for a demo
   *
   * @param demo
   */
  public IPartDescriptor[] findCompatibleParts(IDemoDescriptor demo) {
    // Same pattern as the kit lookup, resolving the demo's part ids through the part manager.
    List<String> parts = demo.getPartCompatibility();
    return Part.manager().findAllDescriptorsFor(parts.toArray(new String[parts.size()]));
  }
}
