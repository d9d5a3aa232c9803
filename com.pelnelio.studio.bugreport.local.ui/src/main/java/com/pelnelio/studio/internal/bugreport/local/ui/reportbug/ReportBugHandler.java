/*
 * Handles the Report Bug command with two wizard dialogs on the active shell, one after the other.
 * The first is the chooser; the second, the reporting wizard the chooser built, opens only if the
 * user finished the chooser.
 */
package com.pelnelio.studio.internal.bugreport.local.ui.reportbug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * The Report Bug command: the user picks a way of reporting in the {@link ReportBugWizard}, then the
 * wizard of that way runs.
 */
public class ReportBugHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShell(event);
		ReportBugWizard wizard = new ReportBugWizard();
		// getReportWizard is set in performFinish, which runs before the dialog returns OK, so it
		// is not null here.
		if (new WizardDialog(shell, wizard).open() == Window.OK) {
			new WizardDialog(shell, wizard.getReportWizard()).open();
		}
		return null;
	}
}
