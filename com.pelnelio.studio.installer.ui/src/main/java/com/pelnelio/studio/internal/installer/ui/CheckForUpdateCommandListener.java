/*
 * Execution listener that acts only in preExecute, and only for the p2 update command; the three
 * post-execution callbacks do nothing. It adds the studio repositories just before that command
 * runs.
 */
package com.pelnelio.studio.internal.installer.ui;

import com.pelnelio.ide.internal.api.installer.core.SLSP2UpdateSites;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;

/**
 * Makes the studio update sites known to p2 before the platform's "Check for Updates" command runs, so that it looks
 * for updates on them too.
 */
public class CheckForUpdateCommandListener implements IExecutionListener {

	/** The platform's (p2 SDK UI) check for updates command */
	private static final String UPDATE_COMMAND_ID = "org.eclipse.equinox.p2.ui.sdk.update"; //$NON-NLS-1$

	@Override
	public void preExecute(String commandId, ExecutionEvent event) {
		// Every command execution passes through this listener, so the id check keeps other
		// commands from triggering repository setup. Doing it in preExecute means the repositories
		// are in place before the update command's handler runs.
		if (UPDATE_COMMAND_ID.equals(commandId)) {
			SLSP2UpdateSites.ensureStudioReposAdded();
		}
	}

	@Override
	public void postExecuteSuccess(String commandId, Object returnValue) {
	}

	@Override
	public void postExecuteFailure(String commandId, ExecutionException exception) {
	}

	@Override
	public void notHandled(String commandId, NotHandledException exception) {
	}
}
