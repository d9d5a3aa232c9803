/*
 * Wizard that selects a single demo and starts it on one connected device. The base class tracks
 * the selected demo and handler. The constructor registers the selection page as a listener for
 * both, so the page follows those changes. On finish, the wizard resolves a device memento for the
 * demo into a current TCF device and schedules a DemosLaunchJob for that one demo-device pair.
 */
package com.pelnelio.studio.internal.demos.ui.wizards;

import com.pelnelio.ide.internal.api.tcf.agent.DeviceMatchingUtils;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoHandler;
import com.pelnelio.studio.internal.api.demos.ui.util.BaseNodeDemoWizard;
import com.pelnelio.studio.internal.api.demos.ui.util.DemoWizardConfiguration;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.demos.ui.Activator;
import com.pelnelio.studio.internal.demos.ui.DemosLaunchJob;
import com.pelnelio.studio.internal.demos.ui.wizards.pages.DeadEndPage;
import com.pelnelio.studio.internal.demos.ui.wizards.pages.DemoSelectionPage;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

public class DemosWizard extends BaseNodeDemoWizard {

  private DeadEndPage deadEndPage = new DeadEndPage();
  private DemoSelectionPage demoSelectionPage;

  public DemosWizard(DemoWizardConfiguration initialConfiguration,
      Map<String, String> compatInput) {
    super(initialConfiguration, compatInput);
    // compatInput is shared with the base wizard, so the page and the base class work from the
    // same input map.
    demoSelectionPage = new DemoSelectionPage(compatInput);
    addDemoSelectionChangedListener(demoSelectionPage);
    addDemoHandlerChangedListener(demoSelectionPage);
  }

  /**
   * The context argument is ignored, and the method has no effect.
   */
  public void setLaunchContext(ILaunchContext context) {
  }

  @Override
  public void addPages() {
    super.addPages();
    // Pages appear in this order: the base class pages, then demo selection, then the dead-end
    // page.
    addPage(demoSelectionPage);
    addPage(deadEndPage);
  }

  @Override
  public boolean canFinish() {
    // Finish is enabled only when both the selection page and the base wizard allow it.
    if (demoSelectionPage.canFinish() && super.canFinish()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean performFinish() {
    // When the selection page cannot finish, this returns true, which closes the wizard without
    // starting anything.
    if (!demoSelectionPage.canFinish()) {
      return true;
    }

    IDemoDescriptor selectedDemo = getSelectedDemo();
    IDemoHandler selectedHandler = getDemoHandler();

    // A missing demo or handler is logged, and false keeps the wizard open.
    if (selectedDemo == null) {
      Activator.reporter.logError("Selected demo is null when finish is pressed");
      return false;
    }

    if (selectedHandler == null) {
      Activator.reporter.logError("Selected handler is null when finish is pressed");
      return false;
    }

    IDeviceMemento deviceMemento = selectConnectedDeviceForDemo(selectedDemo);
    IDevice tcfDevice = null;
    try {
      // Turns the memento into a live TCF device. A CoreException is logged and returns false,
      // which keeps the wizard open.
      tcfDevice = DeviceMatchingUtils.ensureCurrentDevice(deviceMemento);
    } catch (CoreException e) {
      Activator.reporter.logError("Could not ensure demo device", e);
      return false;
    }
    if (tcfDevice != null) {
      // A one-entry map pairs the selected demo with its device for the TCF constructor of
      // DemosLaunchJob.
      Map<IDemoDescriptor, com.pelnelio.ide.internal.api.tcf.core.IDevice> nodes = new HashMap<IDemoDescriptor, IDevice>();
      nodes.put(selectedDemo, tcfDevice);
      DemosLaunchJob job = new DemosLaunchJob(selectedHandler, nodes);
      // setUser(true) marks the job as user-initiated, so the platform shows its progress. The
      // demo starts later on the UI thread, after this method has returned true.
      job.setUser(true);
      job.schedule();
    } else {
      // A null device keeps the wizard open without logging anything.
      return false;
    }

    return true;
  }

}
