/*
 * Logs the embedded browser out under a JFace progress monitor. On the UI thread it attaches a
 * progress listener and points the browser at a logout page on the current host. The calling
 * thread then polls every 200 ms until the listener's completed callback sets isComplete, and it
 * finally removes the listener on the UI thread. The isComplete flag is shared by the inner
 * listener and the polling loop.
 */
package com.pelnelio.studio.internal.bugreport.salesforce.ui.bugreport;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.widgets.Display;

public class CloseSessionRunnable implements IRunnableWithProgress {

	private boolean isComplete = false;
	private CloseSessionProgressListener listener;
	private Browser browser;

	public CloseSessionRunnable(Browser browser, Map<String, String> caseDataMap) {
		this.browser = browser;
	}

	public CloseSessionRunnable(Browser browser) {
		this(browser,null);
	}

	@Override
	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Close session", IProgressMonitor.UNKNOWN);

		isComplete = false;
		listener = new CloseSessionProgressListener(monitor, "sending request", "done");

		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if(monitor.isCanceled()) 
					throw new OperationCanceledException();

				// With no browser, a disposed one or no loaded URL there is nothing to log out of,
				// so the flag is set at once and the polling loop below ends immediately.
				if (browser == null || browser.isDisposed() == true || browser.getUrl() == null) {
					isComplete = true;
					return;
				}
				browser.addProgressListener(listener);

				try {
					URI uri = new URI(browser.getUrl());

	
					// Only the scheme and host of the current page are kept, so any port, path and
					// query are dropped; String.valueOf turns a missing scheme into the text null.
					String logoutUrl = new StringBuilder(String.valueOf(uri.getScheme())).append("://")
							.append(uri.getHost()).append("/secur/logout.jsp").toString(); //contains just main domain name

					//load log out page
					browser.setUrl(logoutUrl);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				monitor.subTask("sending request");

			}
		});

		//check until isComplete is set
		while(!isComplete) {
			// Polls off the UI thread: cancelling throws OperationCanceledException, while an
			// interrupt is only printed and polling goes on.
			try {
				if(monitor.isCanceled()) 
					throw new OperationCanceledException();

				Thread.sleep(200);	
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		isComplete = false;
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// Removing the listener has to run on the UI thread, because SWT widgets may only
				// be touched there.
				browser.removeProgressListener(listener);
			}
		});
		monitor.done();
	}

	/**
	 * Inner class so completed can set the enclosing runnable's isComplete; both callbacks run on
	 * the UI thread and throw OperationCanceledException once the monitor is cancelled.
	 */
	public class CloseSessionProgressListener implements ProgressListener {
		private IProgressMonitor monitor;
		private String inProgressMsg;
		private String doneMsg;

		public CloseSessionProgressListener(IProgressMonitor monitor, String inProgressMsg, String doneMsg) {
			this.monitor = monitor;
			this.inProgressMsg = inProgressMsg;
			this.doneMsg = doneMsg;
		}

		@Override
		public void completed(ProgressEvent event) {
			if(monitor.isCanceled()) 
				throw new OperationCanceledException();

			monitor.subTask(doneMsg);
			isComplete = true;
		}

		@Override
		public void changed(ProgressEvent event) {
			if(monitor.isCanceled()) 
				throw new OperationCanceledException();

			monitor.subTask(inProgressMsg);
		}
	}
}
