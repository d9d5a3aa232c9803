/*
 * flash runs the agent's flash on a worker thread and reposts each progress report to the dispatch
 * thread, where every listener of this instance receives it tagged with the operation id; the done
 * callback follows when flash returns or fails. The listener list belongs to each instance, while
 * the operation counter is static, so ids are unique across all sessions in the process.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.tcf.services.IFlashSupport;
import com.pelnelio.stubs.agent.SimulatedDeviceAgent;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.protocol.Protocol;

/**
 * The device agent's FlashSupport service as a client sees it. Progress of its flash operations
 * goes to its listeners on the dispatch thread.
 */
public class FlashSupportService implements IFlashSupport {

	/**
	 * The first flash in the process gets "flash1" and the next "flash2", even when it comes from
	 * another session.
	 */
	private static final AtomicInteger operationCount = new AtomicInteger();

	private final ListenerList<FlashProgressListener> listeners = new ListenerList<FlashProgressListener>();

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public IToken flash(final String contextId, final String file, final Map<String, Object> options,
			final DoneCommand done) {
		// The id is taken on the caller's thread before queuing, so ids follow the order of flash
		// calls rather than the order in which they start.
		final String operationId = "flash" + operationCount.incrementAndGet(); //$NON-NLS-1$
		return DeviceAgent.instance().send(new DeviceAgent.Command<Void>() {
			@Override
			public Void run(SimulatedDeviceAgent agent) throws Exception {
				agent.flash(contextId, new File(file), options, new SimulatedDeviceAgent.FlashProgress() {
					@Override
					public void progress(final int percent, final String phase) {
						// Each report is posted separately; the listeners are read when it is
						// delivered, not when it is reported.
						Protocol.invokeLater(new Runnable() {
							@Override
							public void run() {
								for (FlashProgressListener listener : listeners) {
									listener.flashProgress(operationId, percent, phase);
								}
							}
						});
					}
				});
				return null;
			}
		}, new DeviceAgent.Reply<Void>() {
			@Override
			public void done(IToken token, Exception error, Void result) {
				done.doneCommand(token, error);
			}
		});
	}

	@Override
	public IToken cancelFlash(final String contextId, final DoneCommand done) {
		return DeviceAgent.instance().send(new DeviceAgent.Command<Void>() {
			@Override
			public Void run(SimulatedDeviceAgent agent) {
				// Cancellation is a separate agent command rather than the flash token's cancel,
				// so it still reaches a flash that has already started.
				agent.cancelFlash(contextId);
				return null;
			}
		}, new DeviceAgent.Reply<Void>() {
			@Override
			public void done(IToken token, Exception error, Void result) {
				done.doneCommand(token, error);
			}
		});
	}

	@Override
	public void addProgressListener(FlashProgressListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeProgressListener(FlashProgressListener listener) {
		listeners.remove(listener);
	}
}
