/*
 * Each method returns a TCFTask whose run, executed on the TCF dispatch thread, sends one service
 * command and completes the task from the command's callback. The task ends with done, carrying
 * the result or null for commands without one, or with error, carrying the reported exception. A
 * thread other than the dispatch thread then waits on get for the result, or for the exception
 * rethrown.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.tcf.services.IBaseSLSService;
import com.pelnelio.ide.tcf.services.IDeviceSupport;
import com.pelnelio.ide.tcf.services.IFlashSupport;

import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.services.IRunControl;
import org.eclipse.tcf.util.TCFTask;

/**
 * Wraps service commands in {@link TCFTask}s, so that threads other than the dispatch thread can
 * wait for their results.
 */
public class DeviceAgentTaskFactory {

	/**
	 * @return a task giving the current option values of the context
	 */
	public TCFTask<Map<String, Object>> createGetConfigOptionsTask(final IDeviceSupport service, final String contextId) {
		return new TCFTask<Map<String, Object>>() {
			@Override
			public void run() {
				service.getConfigOptions(contextId, new IDeviceSupport.DoneGetConfigOptions() {
					@Override
					public void doneGetConfigOptions(IToken token, Exception error, Map<String, Object> options) {
						// The error takes precedence: the options are passed on only when no error
						// is reported.
						if (error != null) {
							error(error);
						} else {
							done(options);
						}
					}
				});
			}
		};
	}

	/**
	 * @return a task giving the values the option can take, mapped to "label|description"
	 */
	public TCFTask<Map<String, String>> createGetConfigOptionEnumsTask(final IDeviceSupport service,
			final String contextId, final String optionId) {
		return new TCFTask<Map<String, String>>() {
			@Override
			public void run() {
				service.getConfigOptionEnums(contextId, optionId, new IDeviceSupport.DoneGetConfigOptionEnums() {
					@Override
					public void doneGetConfigOptionEnums(IToken token, Exception error, Map<String, String> enums) {
						if (error != null) {
							error(error);
						} else {
							done(enums);
						}
					}
				});
			}
		};
	}

	/**
	 * @return a task that changes the given options of the context
	 */
	public TCFTask<Void> createSetConfigOptionsTask(final IDeviceSupport service, final String contextId,
			final Map<String, Object> options) {
		return new TCFTask<Void>() {
			@Override
			public void run() {
				// The service calls DoneTask back on completion, and DoneTask ends this task with
				// null or with the error.
				service.setConfigOptions(contextId, options, new DoneTask(this));
			}
		};
	}

	/**
	 * @return a task that writes the image file to the context
	 */
	public TCFTask<Void> createFlashSupportFlashTask(final IFlashSupport service, final String contextId,
			final IPath file, final Map<String, Object> options) {
		return new TCFTask<Void>() {
			@Override
			public void run() {
				// The image path is handed over in the host's OS form.
				service.flash(contextId, file.toOSString(), options, new DoneTask(this));
			}
		};
	}

	/**
	 * @return a task that resumes the context
	 */
	public TCFTask<Void> createRunControlResumeTask(final IRunControl.RunControlContext context, final int mode,
			final int count) {
		return new TCFTask<Void>() {
			@Override
			public void run() {
				// this is kept in a local because, inside the anonymous callback below, this would
				// mean the callback.
				final TCFTask<Void> task = this;
				context.resume(mode, count, new IRunControl.DoneCommand() {
					@Override
					public void doneCommand(IToken token, Exception error) {
						if (error != null) {
							task.error(error);
						} else {
							task.done(null);
						}
					}
				});
			}
		};
	}

	/**
	 * Ends a task when a command without result completes.
	 */
	private static final class DoneTask implements IBaseSLSService.DoneCommand {

		/**
		 * This is the task that DoneTask completes; a new DoneTask is made for each command sent.
		 */
		private final TCFTask<Void> task;

		DoneTask(TCFTask<Void> task) {
			this.task = task;
		}

		@Override
		public void doneCommand(IToken token, Exception error) {
			if (error != null) {
				task.error(error);
			} else {
				task.done(null);
			}
		}
	}
}
