/*
 * Acts as the single gateway to the device agent: send queues a Command on a cached pool of daemon
 * threads and posts its Reply to the TCF dispatch thread with Protocol.invokeLater. call wraps
 * send in a TCFTask and blocks until the reply or a 30-second timeout. addEventListener reposts
 * agent events to the dispatch thread in the same way. CommandToken settles the race between
 * cancel and start under its own monitor, so exactly one of them succeeds.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.stubs.agent.SimulatedDeviceAgent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.util.TCFTask;
import org.osgi.framework.FrameworkUtil;

/**
 * The program's channel to the device agent. The agent is started on first use. Commands run on
 * agent threads, and their replies and the agent's events come back on the TCF dispatch thread,
 * in the way a TCF peer answers.
 */
public final class DeviceAgent {

	/**
	 * Shared with the other agent classes for logging and for building CoreExceptions.
	 */
	public static final StatusReporter reporter = new StatusReporter(FrameworkUtil.getBundle(DeviceAgent.class));

	/**
	 * How long a blocking call waits for the agent.
	 */
	public static final long TIMEOUT_SECONDS = 30;

	/**
	 * A command carried out by the agent.
	 */
	public interface Command<R> {
		R run(SimulatedDeviceAgent agent) throws Exception;
	}

	/**
	 * The answer to a command, called on the dispatch thread.
	 */
	public interface Reply<R> {
		void done(IToken token, Exception error, R result);
	}

	/**
	 * Token of a command that can be cancelled until an agent thread takes it up.
	 */
	private static final class CommandToken implements IToken {

		/**
		 * Both flags are guarded by the token's monitor. Once started, cancel returns false; once
		 * canceled, start returns false.
		 */
		private boolean started;
		private boolean canceled;

		@Override
		public synchronized boolean cancel() {
			if (started) {
				return false;
			}
			canceled = true;
			return true;
		}

		synchronized boolean start() {
			if (canceled) {
				return false;
			}
			started = true;
			return true;
		}
	}

	/**
	 * Created lazily by instance() under the class lock and never reset.
	 */
	private static DeviceAgent instance;

	private final SimulatedDeviceAgent agent;

	/**
	 * Threads are made on demand and reused. Daemon threads do not keep the JVM running.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "Device agent command"); //$NON-NLS-1$
			thread.setDaemon(true);
			return thread;
		}
	});

	private DeviceAgent() {
		// Starting the agent happens only once per process, because only instance() calls this.
		agent = SimulatedDeviceAgent.start();
	}

	public static synchronized DeviceAgent instance() {
		if (instance == null) {
			instance = new DeviceAgent();
		}
		return instance;
	}

	/**
	 * Sends a command; the reply arrives on the dispatch thread. A command cancelled through its
	 * token before it starts is answered with an error.
	 */
	public <R> IToken send(final Command<R> command, final Reply<R> reply) {
		final CommandToken token = new CommandToken();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// A command canceled while still queued is answered with an error, so every send
				// ends in exactly one done call.
				if (!token.start()) {
					answer(reply, token, new Exception("Command canceled"), null); //$NON-NLS-1$
					return;
				}
				try {
					answer(reply, token, null, command.run(agent));
				} catch (Exception e) {
					answer(reply, token, e, null);
				}
			}
		});
		return token;
	}

	/**
	 * Replies always run on the dispatch thread, whatever worker thread produced them.
	 */
	private static <R> void answer(final Reply<R> reply, final IToken token, final Exception error, final R result) {
		Protocol.invokeLater(new Runnable() {
			@Override
			public void run() {
				reply.done(token, error, result);
			}
		});
	}

	/**
	 * Sends a command and waits for its result; must not be called on the dispatch thread.
	 *
	 * @throws CoreException
	 *             when the command fails or the agent does not answer in time
	 */
	public <R> R call(final Command<R> command) throws CoreException {
		// TCFTask runs this on the dispatch thread, where send is called. The reply completes the
		// task with either the result or the error.
		TCFTask<R> task = new TCFTask<R>() {
			@Override
			public void run() {
				final TCFTask<R> task = this;
				send(command, new Reply<R>() {
					@Override
					public void done(IToken token, Exception error, R result) {
						if (error != null) {
							task.error(error);
						} else {
							task.done(result);
						}
					}
				});
			}
		};
		try {
			// Waits at most TIMEOUT_SECONDS, which is 30.
			return task.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// Unwraps the cause, so the CoreException carries the command's own exception and
			// message.
			throw reporter.newCoreException(e.getCause().getMessage(), e.getCause());
		} catch (TimeoutException e) {
			throw reporter.newCoreException("The device agent did not answer", e); //$NON-NLS-1$
		} catch (InterruptedException e) {
			// Restores the interrupt flag so code further up the stack still sees it.
			Thread.currentThread().interrupt();
			throw reporter.newCoreException("Interrupted while waiting for the device agent", e); //$NON-NLS-1$
		}
	}

	/**
	 * Registers for the agent's events, which the listener receives on the dispatch thread.
	 */
	public void addEventListener(final SimulatedDeviceAgent.Listener listener) {
		// Each call registers another wrapper with the agent; DetectionManager calls this only
		// once because of its listening flag.
		agent.addListener(new SimulatedDeviceAgent.Listener() {
			@Override
			public void kitChanged(final String serialNumber) {
				Protocol.invokeLater(new Runnable() {
					@Override
					public void run() {
						listener.kitChanged(serialNumber);
					}
				});
			}
		});
	}
}
