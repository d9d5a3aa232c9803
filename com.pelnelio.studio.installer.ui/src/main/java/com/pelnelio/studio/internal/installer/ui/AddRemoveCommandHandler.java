/*
 * Command handler that opens InstallerUI's add/remove software flow on the shell active for the
 * triggering event, passing false through unchanged, and returns null as its result.
 */
package com.pelnelio.studio.internal.installer.ui;

import com.pelnelio.studio.internal.api.installer.ui.InstallerUI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class AddRemoveCommandHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    InstallerUI.addRemoveSoftware(HandlerUtil.getActiveShell(event), false);
    return null;
  }

}
