/*
 * Command handler that opens the demos wizard, using the launch context that ProductInfoUIUtils
 * reports as current at the moment the command runs.
 */
package com.pelnelio.studio.internal.demos.ui;

import com.pelnelio.studio.internal.api.demos.ui.util.DemosWizardUtils;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfoUIUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DemosCommandHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    ILaunchContext launchContext = ProductInfoUIUtils.getCurrentLaunchContext();
    DemosWizardUtils.launchDemosWizard(launchContext);
    // AbstractHandler's execute result is unused here, so null is returned.
    return null;
  }
}
