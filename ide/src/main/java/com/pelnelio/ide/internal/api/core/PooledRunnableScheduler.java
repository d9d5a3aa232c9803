/*
 * Coalesces bursts of events into single background runs of a task on one daemon thread. The
 * pending future, guarded by the object lock, marks whether a run is waiting; eventOccurred
 * schedules only when none is, and run clears it before calling the task, so events during a run
 * schedule the next one. After dispose, schedule does nothing.
 */
package com.pelnelio.ide.internal.api.core;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;

/**
 * Runs a task on its own background thread after events occur, pooling the events: the first event
 * schedules one run after the pooling delay, and events arriving before that run starts are served
 * by the same run.
 */
public class PooledRunnableScheduler {

	private final long delay;

	private final Runnable runnable;

	private final ScheduledExecutorService executor;

	private ScheduledFuture<?> pending;

	private boolean disposed;

	/**
	 * @param name
	 *            the name of the background thread
	 * @param delay
	 *            the pooling delay in milliseconds
	 * @param runnable
	 *            the task
	 */
	public PooledRunnableScheduler(final String name, long delay, Runnable runnable) {
		this.delay = delay;
		this.runnable = runnable;
		this.executor = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread thread = new Thread(r, name);
			// Daemon, so a waiting run never keeps the JVM from exiting.
			thread.setDaemon(true);
			return thread;
		});
	}

	/**
	 * Schedules a first run after the given delay in milliseconds.
	 *
	 * @return this scheduler
	 */
	public synchronized PooledRunnableScheduler start(long initialDelay) {
		schedule(initialDelay);
		return this;
	}

	/**
	 * Notes an event: schedules a run after the pooling delay unless one is already waiting.
	 */
	public synchronized void eventOccurred() {
		if (pending == null) {
			schedule(delay);
		}
	}

	/**
	 * Drops the run that is waiting, if any. A run in progress is not interrupted; later events
	 * schedule new runs.
	 */
	public synchronized void cancel() {
		if (pending != null) {
			// Passing false lets a run that has already started finish.
			pending.cancel(false);
			pending = null;
		}
	}

	/**
	 * Cancels the waiting run and stops the background thread; later events are ignored.
	 */
	public synchronized void dispose() {
		cancel();
		disposed = true;
		// shutdown lets a running task finish; the disposed flag stops new schedules, which the
		// shut-down executor would otherwise reject with RejectedExecutionException.
		executor.shutdown();
	}

	private void schedule(long delayMillis) {
		if (disposed) {
			return;
		}
		pending = executor.schedule(this::run, delayMillis, TimeUnit.MILLISECONDS);
	}

	private void run() {
		// Clearing pending before the task rather than after means an event arriving mid-run gets
		// its own later run instead of being lost.
		synchronized (this) {
			// events from now on need a new run
			pending = null;
		}
		SafeRunner.run(new ISafeRunnable() {
			@Override
			public void run() throws Exception {
				runnable.run();
			}
		});
	}
}
