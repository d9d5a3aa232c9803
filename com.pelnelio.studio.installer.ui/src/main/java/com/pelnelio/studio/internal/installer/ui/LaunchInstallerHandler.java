/*
 * Command handler that builds a new InstallerUI and opens it.
 */
package com.pelnelio.studio.internal.installer.ui;

import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.studio.internal.api.installer.ui.InstallerUI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class LaunchInstallerHandler extends AbstractHandler {
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
    // Unlike the sibling handlers, the shell comes from SWTUtils rather than from the execution
    // event.
    InstallerUI installer = new InstallerUI(SWTUtils.getActiveShell());
    installer.open();		
    return null;
	}

}
