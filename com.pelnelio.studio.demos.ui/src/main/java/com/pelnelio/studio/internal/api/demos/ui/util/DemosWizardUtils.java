/*
 * Static helpers around the demos wizard: opening it in a DemosWizardDialog with compatibility ids
 * from a launch context, prompting for a device, listing the built-in demo filters and looking one
 * up by id, and capturing a wizard's current state. The launch path turns the context's parts and
 * kits into space-separated id strings that are handed to the new wizard.
 */
package com.pelnelio.studio.internal.api.demos.ui.util;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectionParams;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.internal.api.tcf.ui.DeviceSelectorUtils;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.demos.core.Demo;
import com.pelnelio.studio.internal.api.demos.core.DemoUtils;
import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoFilter;
import com.pelnelio.studio.internal.api.demos.core.IDemoHandler;
import com.pelnelio.studio.internal.api.demos.core.SelectedDeviceSingleNodeDemoFilter;
import com.pelnelio.studio.internal.api.demos.ui.DemosWizardDialog;
import com.pelnelio.studio.internal.api.demos.ui.IDemoHandlerUI;
import com.pelnelio.studio.internal.api.demos.ui.IDemosWizard;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.demos.ui.wizards.AllDemoFilter;
import com.pelnelio.studio.internal.demos.ui.wizards.DemosWizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.IWizard;

public class DemosWizardUtils {

  /**
   * Private constructor; the class holds only static methods.
   */
  private DemosWizardUtils() {
  }

  /**
   * @param handler
   * @return the handler as a UI handler, or null if it is not one
   */
  public static IDemoHandlerUI getHandlerUI(IDemoHandler handler) {
    // Returns null both for a null handler and for one without a UI part.
    if ((handler != null) && (handler instanceof IDemoHandlerUI)) {
      return (IDemoHandlerUI) handler;
    }
    return null;
  }

  /**
   * Launch the demos wizard
   */
  public static void launchDemosWizard(ILaunchContext context) {
    // A null configuration is passed on to the wizard unchanged.
    launchDemosWizard(context, null);
  }

  public static void launchDemosWizard(ILaunchContext context, DemoWizardConfiguration initialConfiguration) {
    // Null when the context is null.
    Map<String, String> compatInput = getCompatibilityInputFromLaunchContext(context);
    IWizard wizard = new DemosWizard(initialConfiguration, compatInput);
    DemosWizardDialog dialog = new DemosWizardDialog(SWTUtils.getActiveShell(), wizard);
    dialog.open(); //opens a SWT dialog that contains the demo wizard
  }

  public static IDeviceMemento requestSelectedDevice(DeviceSelectionParams params) {
    IDeviceMemento selectedDevice = null;
    // A null device from the prompt yields a null memento.
    IDevice device = DeviceSelectorUtils.promptToSelectDevice(SWTUtils.getActiveShell(), params);
    if (device != null) {
      selectedDevice = device.getMemento();
    }
    return selectedDevice;
  }

  public static boolean multiNodeDemosExist() {
    // Scans the registry and stops at the first multi-node demo; an empty registry gives false.
    for (IDemoDescriptor demo : Demo.registry().getAllDescriptors()) {
      if (DemoUtils.isMultiNodeDemo(demo)) {
        return true;
      }
    }
    return false;
  }

  public static List<IDemoFilter> getDemoFilters() {
    // Builds new filter instances on every call, with the selected-device filter first; callers
    // get a fresh, modifiable list.
    List<IDemoFilter> demoFilters = new ArrayList<IDemoFilter>();
    demoFilters.add(new SelectedDeviceSingleNodeDemoFilter());
    demoFilters.add(new AllDemoFilter());
    return demoFilters;
  }

  /**
   * @param filterId
   * @return the filter with the given id, or null if there is none
   */
  public static IDemoFilter getFilterById(String filterId) {
    if (filterId == null) {
      return null;
    }
    // Ids are compared with equals, and the first filter in list order with a matching id is
    // returned.
    for (IDemoFilter filter : getDemoFilters()) {

      if (filterId.equals(filter.getId())) {
        return filter;
      }
    }
    return null;
  }

  /**
   * @param wizard
   * @return the current demo, handler and filter of the wizard
   */
  public static DemoWizardConfiguration makeDemoWizardConfiguration(IDemosWizard wizard) {
    // Takes a snapshot of the three current values; later selections in the wizard do not alter
    // it.
    return new DemoWizardConfiguration(wizard.getSelectedDemo(), wizard.getDemoHandler(), wizard.getDemoFilter());
  }

  /**
   * @param launchContext
   * @return space separated part and kit ids of the context, or null if there is no context
   */
  protected static Map<String, String> getCompatibilityInputFromLaunchContext(ILaunchContext launchContext) {

    Map<String, String> compatibilityInput = new HashMap<String, String>();
    int index = 0;

    // A null context yields null rather than a map with empty strings.
    if(launchContext == null){
      return null;
    }

    StringBuilder strBuilder = new StringBuilder();
    for (IPartDescriptor desc : launchContext.getParts()) {
      // The index puts a space only between ids: parts with ids p1 and p2 give "p1 p2", and no
      // parts give an empty string.
      if (index > 0) {
        strBuilder.append(" "); //$NON-NLS-1$
      }
      strBuilder.append(desc.getId());
      index++;
    }

    compatibilityInput.put("partCompatKey", strBuilder.toString()); //$NON-NLS-1$

    strBuilder = new StringBuilder();
    // Resetting the builder and index keeps the part ids out of the kit string.
    index = 0;
    for (IKitDescriptor desc : launchContext.getKits()) {
      if (index > 0) {
        strBuilder.append(" "); //$NON-NLS-1$
      }
      strBuilder.append(desc.getId());
      index++;
    }

    compatibilityInput.put("kitCompatKey", strBuilder.toString()); //$NON-NLS-1$

    return compatibilityInput;
  }
}
