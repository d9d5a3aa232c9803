/*
 * Wizard page that embeds an SWT Browser under a read-only address bar and opens a login URL once
 * its control exists. The browser is handed to the injected IBugReportService as its controller,
 * so setService must come before createControl. A location listener copies each new address into
 * the bar, and a progress listener runs a cancellable job in the wizard dialog while a page loads.
 * closeSession logs the browser out through CloseSessionRunnable.
 */
package com.pelnelio.studio.internal.bugreport.salesforce.ui.bugreport;

import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportService;
import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportServiceForUI;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class PelnelioBugReportBrowserInputWizardPage extends WizardPage implements IBugReportServiceForUI {
	private IBugReportService service;
	private Browser browser;

	private String LOGIN_URL;
	private String LOGOUT_URL;

	/**
	 * Field initializers run before the constructor body, so initUrls sees true and takes its
	 * first branch.
	 */
	private boolean IS_PRODUCTION = true;

	private Text addressBar;

	public PelnelioBugReportBrowserInputWizardPage() {
		super("PelnelioBugReportInputWizardPage");
		setDescription("1) Login 2) Fill out Case form 3) Press 'Save' or 'Save and Attach File' button to create Case.");
		setTitle("Bug Report");
		initUrls();
	}


	private void initUrls() {
		if (IS_PRODUCTION) {
			// The login URL can be replaced through the system property
			// com.pelnelio.studio.bugreport.portal.url; the logout URL cannot.
			LOGIN_URL = System.getProperty("com.pelnelio.studio.bugreport.portal.url", "https://support.acme.example/apex/PortalCaseCreate?isdtp=vw");
			LOGOUT_URL = "http://www.acme.example/_layouts/AcmeLogout.aspx";
		} else {
			LOGIN_URL = "https://full-support.acme.example/PortalCaseCreate?isdtp=vw";
			LOGOUT_URL = "http://wwwqa.acme.example/_layouts/AcmeLogout.aspx";
		}
	}

	@Override
	public void createControl(Composite parent) {
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new GridLayout(1, true));

		createBrowserViewer(mainComposite);
		initWidgets();

		setControl(mainComposite);
		// Loading starts only after initWidgets has attached the listeners, so the first page's
		// address and progress are picked up.
		browser.setUrl(LOGIN_URL); //load login url
	}


	private void createBrowserViewer(Composite parent) {
		Composite browserFrame = new Composite(parent, SWT.NONE);
		browserFrame.setLayout(new GridLayout(1, true));
		GridData browserFrameGD = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		browserFrameGD.heightHint = 500;
		browserFrameGD.widthHint = 800;
		browserFrame.setLayoutData(browserFrameGD);

		addressBar = new Text(browserFrame, SWT.BORDER | SWT.READ_ONLY);
		GridData addressBarGD = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		addressBar.setLayoutData(addressBarGD);

		browser = new Browser(browserFrame, 8388608);
		GridData mainBrowserGD = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		browser.setLayoutData(mainBrowserGD);

		LayoutUtils.setVisibleAndIncluded(browser, true);

		//set controller on service
		service.setController(browser);
	}


	private void initWidgets() {
		addressBar.setText("Loading");

		browser.addLocationListener(new SalesforceUrlLocationListener());
		browser.addProgressListener(new ShowProgressRunnable());

	}

	public class SalesforceUrlLocationListener implements LocationListener {

		@Override
		public void changing(LocationEvent event) {
		}

		@Override
		public void changed(LocationEvent event) {
			addressBar.setText(event.location);
		}
	}

	/**
	 * Serves as both the browser's progress listener and the job it launches: changed starts the
	 * job when a load begins, and completed sets stopJob, which the job's loop polls before it
	 * ends.
	 */
	public class ShowProgressRunnable implements IRunnableWithProgress, ProgressListener {
		private boolean stopJob = false;
		private String progressMessage = "Loading page";

		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			monitor.beginTask(progressMessage, IProgressMonitor.UNKNOWN);
			try {
				// The one-second pause comes before the flag is first read; the loop then spins
				// without sleeping until stopJob is true or the user cancels.
				Thread.sleep(1000);

				while(!isStopJob()) {
					if(monitor.isCanceled()) 
						throw new OperationCanceledException();
				}

			} finally {
				monitor.done();
			}
		}

		@Override
		public void changed(ProgressEvent event) {
			// Loads whose URL contains blank, such as about:blank, start no job.
			if (((Browser)event.widget).getUrl().toLowerCase().contains("blank")) {
				return;
			}

			// current 0 with a positive total marks the start of a load, so the job launches once
			// per load rather than on each progress tick.
			if(event.current == 0 && event.total > 0) {
				// Loads of the logout URL or a logout.jsp page show Close session instead of
				// Loading page; run(true, true, this) forks the job and makes it cancellable.
				try {
					// if logout is called then set progress message else set default
					if (((Browser)event.widget).getUrl().equals(LOGOUT_URL) || 
							((Browser)event.widget).getUrl().toLowerCase().contains("logout.jsp"))
						progressMessage = "Close session";
					else
						progressMessage = "Loading page";
					((WizardDialog)getWizard().getContainer()).run(true, true, this);
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void completed(ProgressEvent event) {
			// stopJob becomes true only when progress is full, for example current 100 of total
			// 100; any other pair leaves the job waiting.
			setStopJob(event.current == event.total);			
		}

		private boolean isStopJob() {
			return stopJob;
		}

		private synchronized void setStopJob(boolean stopJob) {
			this.stopJob = stopJob;
		}

	}

	/**
	 * Failures of the logout run are printed rather than rethrown, so finish and cancel go ahead
	 * either way.
	 */
	public void closeSession() {

		try {
			getContainer().run(true, true, new CloseSessionRunnable(browser));
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setService(IBugReportService service) {
		this.service = service;
	}

	public IBugReportService getService() {
		return service;
	}
}
