/*
 * Command handler that runs InstallerUI's find-and-install-updates flow on the event's active
 * shell, passing false through unchanged, and returns null as its result.
 */
package com.pelnelio.studio.internal.installer.ui;

import com.pelnelio.studio.internal.api.installer.ui.InstallerUI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class UpdateSoftwareCommandHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    InstallerUI.findAndInstallUpdates(HandlerUtil.getActiveShell(event), false);
    return null;
  }

}
