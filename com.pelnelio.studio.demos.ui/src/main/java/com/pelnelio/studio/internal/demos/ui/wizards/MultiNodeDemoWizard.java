/*
 * Single-page wizard that configures and starts a multi-node demo. The configuration page, built
 * for the given demo, collects a map of demos to foundation devices. On finish, that map goes
 * together with the root demo and the handler into a DemosLaunchJob.
 */
package com.pelnelio.studio.internal.demos.ui.wizards;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoHandler;
import com.pelnelio.studio.internal.demos.ui.DemosLaunchJob;
import com.pelnelio.studio.internal.demos.ui.wizards.pages.MultiNodeDemoConfigurationPage;

import java.util.Map;

import org.eclipse.jface.wizard.Wizard;

public class MultiNodeDemoWizard extends Wizard {

  private IDemoHandler handler;
  private IDemoDescriptor demo;
  private MultiNodeDemoConfigurationPage configurationPage;

  public MultiNodeDemoWizard(IDemoHandler handler, IDemoDescriptor demo) {
    this.handler = handler;
    this.demo = demo;
    // The page is created here, before addPages, so it exists as soon as the wizard does.
    this.configurationPage = new MultiNodeDemoConfigurationPage(demo);
  }

  @Override
  public void addPages() {
    super.addPages();
    addPage(configurationPage);
  }

  @Override
  public boolean canFinish() {
    // Finish needs the configuration page to report itself complete, in addition to the default
    // wizard check.
    if (super.canFinish() && configurationPage.isPageComplete()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean performFinish() {
    // The page's current map is read at finish time, so it reflects the user's final choices.
    Map<IDemoDescriptor, IDevice> demos = configurationPage.getDemos();
    DemosLaunchJob job = new DemosLaunchJob(demo, handler, demos);
    job.setUser(true);
    // Returns true right after scheduling, so the wizard closes before the job runs on the UI
    // thread.
    job.schedule();
    return true;
  }

}
