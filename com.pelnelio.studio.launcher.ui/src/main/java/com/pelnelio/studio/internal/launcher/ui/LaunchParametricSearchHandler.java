/*
 * Command handler that opens the parametric search dialog. It returns the chosen part number as
 * the command result.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.studio.internal.api.launcher.ui.parametric.ParametricSearchDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * 
 * Handler to launch the parametric search.
 *
 */
public class LaunchParametricSearchHandler extends AbstractHandler {

	/**
	 * Returns null when the dialog is cancelled or closed with OK but no item selected.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		final ParametricSearchDialog parametricSearchDialog = new ParametricSearchDialog(HandlerUtil.getActiveShell(event));
		if (parametricSearchDialog.open() == Window.OK) {
			if (parametricSearchDialog.getSelectedItem() != null) {
				return parametricSearchDialog.getSelectedItem().getPartNumber();
			}
		}
		return null;
	}

}
