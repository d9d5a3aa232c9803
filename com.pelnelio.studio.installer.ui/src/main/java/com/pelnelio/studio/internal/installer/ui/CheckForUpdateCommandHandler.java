/*
 * Command handler that asks the shared IUpdateManager instance to schedule its update sequence,
 * then returns null because the command has no result value.
 */
package com.pelnelio.studio.internal.installer.ui;

import com.pelnelio.studio.internal.api.installer.core.updates.IUpdateManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class CheckForUpdateCommandHandler extends AbstractHandler implements IHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    IUpdateManager.INSTANCE.scheduleUpdateSequence();
    return null;
  }

}
