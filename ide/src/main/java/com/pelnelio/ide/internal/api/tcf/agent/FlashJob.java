/*
 * Writes a file to a device context as an Eclipse job. It first finds the FlashSupport service in
 * the session and asks the session's task factory for a TCF task that flashes the file into the
 * context. It then polls that task every 100 ms so it can react to cancellation while it waits. A
 * progress listener on the service turns reported percentages into monitor work and is removed on
 * every exit path.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.tcf.agent.DeviceAgent;
import com.pelnelio.ide.tcf.services.IBaseSLSService;
import com.pelnelio.ide.tcf.services.IDeviceContext;
import com.pelnelio.ide.tcf.services.IFlashSupport;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.util.TCFTask;

/**
 * Writes an image to a context of a connected device through the session's FlashSupport service.
 * Cancelling the job cancels the flash operation.
 */
public class FlashJob extends Job {

	private final IDeviceAgentSession session;
	private final IDeviceContext context;
	private final IPath file;
	private final Map<String, Object> options;

	/**
	 * @param context
	 *            what to flash, usually the device's MCU
	 * @param options
	 *            flash options, see {@link IFlashSupport#flash}
	 */
	public FlashJob(IDeviceAgentSession session, IDeviceContext context, IDevice device, IPath file,
			Map<String, Object> options) {
		// The device is used only here, to name the job by its memento label.
		super("Flashing " + file.lastSegment() + " to " + device.getMemento().getLabel()); //$NON-NLS-1$ //$NON-NLS-2$
		this.session = session;
		this.context = context;
		this.file = file;
		this.options = options;
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		// A null context ends the job with an error before any service is looked up.
		if (context == null) {
			return DeviceAgent.reporter.newErrorStatus(getName() + ": the device has nothing to flash"); //$NON-NLS-1$
		}
		final IFlashSupport flashSupport;
		try {
			flashSupport = (IFlashSupport) session.getTCFService(IFlashSupport.NAME);
		} catch (CoreException e) {
			return e.getStatus();
		}
		if (flashSupport == null) {
			return DeviceAgent.reporter.newErrorStatus("The device agent has no FlashSupport service"); //$NON-NLS-1$
		}

		// The total is 100 units, so each reported percent counts as one unit of work.
		monitor.beginTask(getName(), 100);
		IFlashSupport.FlashProgressListener listener = new IFlashSupport.FlashProgressListener() {
			private int lastPercent;

			@Override
			public void flashProgress(String operationId, int percent, String subTaskName) {
				// Only increases are passed on. For example, reports of 10, 25 and then 20 give
				// worked(10), then worked(15), then nothing.
				if (percent > lastPercent) {
					monitor.worked(percent - lastPercent);
					lastPercent = percent;
				}
				if (subTaskName != null) {
					monitor.subTask(subTaskName);
				}
			}
		};
		flashSupport.addProgressListener(listener);
		TCFTask<Void> task = session.getTaskFactory().createFlashSupportFlashTask(flashSupport, context.getID(), file,
				options);
		boolean cancelRequested = false;
		try {
			while (true) {
				try {
					// The short timeout, instead of a blocking get, lets the loop check
					// monitor.isCanceled between waits.
					task.get(100, TimeUnit.MILLISECONDS);
					return Status.OK_STATUS;
				} catch (TimeoutException e) {
					// The flag makes the cancel request go out only once. The loop keeps waiting
					// afterwards, so the job ends only when the task itself completes or fails.
					if (monitor.isCanceled() && !cancelRequested) {
						cancelRequested = true;
						flashSupport.cancelFlash(context.getID(), new IBaseSLSService.DoneCommand() {
							@Override
							public void doneCommand(IToken token, Exception error) {
								if (error != null) {
									DeviceAgent.reporter.logException(error);
								}
							}
						});
					}
				}
			}
		} catch (ExecutionException e) {
			// Once a cancel has been requested, a failed task is reported as cancelled rather than
			// as an error.
			if (cancelRequested) {
				return Status.CANCEL_STATUS;
			}
			return DeviceAgent.reporter.newErrorStatus(getName() + " failed", e.getCause()); //$NON-NLS-1$
		} catch (InterruptedException e) {
			return Status.CANCEL_STATUS;
		} finally {
			// Runs after success, failure and interruption alike, so the service never keeps this
			// job's listener.
			flashSupport.removeProgressListener(listener);
			monitor.done();
		}
	}
}
