/*
 * Runs a two-page wizard in which the input page gathers the zip path and extra files and the
 * status page shows the result. A page-changing listener, registered when the container is a
 * WizardDialog, loads the input into the shared service on the forward step. It then runs
 * service.execute in a forked, cancelable operation and posts the status back on the UI thread.
 * Finish is enabled only while the target page is the status page, and performFinish returns true
 * so the dialog can close.
 */
package com.pelnelio.studio.internal.bugreport.local.ui.bugreport;

import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportService;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportServiceForUI;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

public class LocalBugReportWizard extends Wizard implements IBugReportServiceForUI {

	private static final String BUG_REPORT_PAGE_NAME = "Manual Bug Report";

	private LocalBugReportInputWizardPage inputPage;
	private LocalBugReportStatusWizardPage statusPage;

	private IBugReportService service;

	private boolean canFinish;

	@Override
	public void addPages() {
		setNeedsProgressMonitor(true);
		setWindowTitle("Bug Report");
		inputPage = new LocalBugReportInputWizardPage(BUG_REPORT_PAGE_NAME);
		statusPage = new LocalBugReportStatusWizardPage(BUG_REPORT_PAGE_NAME);
		addPage(inputPage);
		addPage(statusPage);
		// setService must be called before addPages for the pages to receive the service;
		// otherwise their service stays null and no input is loaded.
		if (service != null) {
			inputPage.setService(getService());
			statusPage.setService(getService());
		}
		// Finish starts disabled, so the user must first reach the status page.
		canFinish = false;
	}

	@Override
	public boolean performFinish() {
		return true;
	}

	@Override
	public boolean canFinish() {
		return canFinish;
	}

	public void setService(IBugReportService service) {
		this.service = service;
	}

	public IBugReportService getService() {
		return service;
	}

	public void setCanFinish(boolean finish) {
		canFinish = finish;
	}

	@Override
	public void setContainer(IWizardContainer wizardContainer) {
		super.setContainer(wizardContainer);
		// Only a WizardDialog exposes page-changing events; in any other container the export is
		// never started.
		if (getContainer() != null && getContainer() instanceof WizardDialog) {
			((WizardDialog) getContainer()).addPageChangingListener(new IPageChangingListener() {

				@Override
				public void handlePageChanging(PageChangingEvent event) {
					// Finish is enabled when entering the status page and disabled when moving to
					// any other page.
					if (event.getTargetPage() instanceof LocalBugReportStatusWizardPage) {
						canFinish = true;
					} else {
						canFinish = false;
					}
					// The export runs only on the forward step from input to status, not when
					// going back.
					if (event.getCurrentPage() instanceof LocalBugReportInputWizardPage
							&& event.getTargetPage() instanceof LocalBugReportStatusWizardPage) {
						try {
							((LocalBugReportInputWizardPage) event.getCurrentPage()).loadInputIntoService();
							// The zip name reaches the status page before the run, so setStatus
							// can display it.
							String zipFilename = ((LocalBugReportInputWizardPage) event.getCurrentPage())
									.getZipFilename();
							((LocalBugReportStatusWizardPage) event.getTargetPage()).setZipFilename(zipFilename);

							((LocalBugReportInputWizardPage) event.getCurrentPage()).getWizard().getContainer()
									.run(true, true, new IRunnableWithProgress() {
										@Override
										public void run(IProgressMonitor monitor) throws InvocationTargetException,
												InterruptedException {
											// Runs off the UI thread with the dialog's progress
											// monitor, so no widget may be touched directly here.
											IStatus status = service.execute(monitor);
											// syncExec moves the page update onto the display
											// thread and blocks the worker until the update has
											// run.
											Display.getDefault().syncExec(new Runnable() {
												@Override
												public void run() {
													statusPage.setStatus(status);
													setCanFinish(true);
												}

											});

										}
									});
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

			});
		}
	}

}
