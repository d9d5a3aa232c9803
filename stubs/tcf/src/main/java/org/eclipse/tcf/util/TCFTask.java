/*
 * Stand-in for Eclipse TCF (org.eclipse.tcf.core), which is not on Maven Central: only the members the
 * program's device code calls. TCFTask turns TCF's callback style into a Future that other threads can
 * wait for.
 */
package org.eclipse.tcf.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.tcf.protocol.Protocol;

/**
 * A task whose {@link #run()} starts on the TCF dispatch thread as soon as it is created, and ends
 * when {@link #done(Object)} or {@link #error(Throwable)} is called, usually from a service
 * callback. Threads other than the dispatch thread wait for the result with {@link #get()}.
 *
 * @param <V> the result type
 */
public abstract class TCFTask<V> implements Runnable, Future<V> {

	private V result;
	private Throwable error;
	private boolean done;
	private boolean canceled;

	/**
	 * Queues {@link #run()} on the dispatch thread. An exception thrown by run ends the task with
	 * that error.
	 */
	public TCFTask() {
		Protocol.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					TCFTask.this.run();
				} catch (Throwable x) {
					if (!isDone()) {
						error(x);
					}
				}
			}
		});
	}

	/**
	 * Ends the task with a result. Ignored once the task has been cancelled.
	 */
	public synchronized void done(V result) {
		if (canceled) {
			return;
		}
		// TCF's TCFTask only asserts that a task ends once and on the dispatch thread; this stub
		// checks no thread at all and throws on a second end.
		if (done) {
			throw new IllegalStateException("TCF task is already done"); //$NON-NLS-1$
		}
		this.result = result;
		done = true;
		notifyAll();
	}

	/**
	 * Ends the task with an error. Ignored once the task has been cancelled.
	 */
	public synchronized void error(Throwable error) {
		if (canceled) {
			return;
		}
		if (done) {
			throw new IllegalStateException("TCF task is already done"); //$NON-NLS-1$
		}
		this.error = error;
		done = true;
		notifyAll();
	}

	@Override
	public synchronized boolean cancel(boolean mayInterruptIfRunning) {
		if (done) {
			return false;
		}
		canceled = true;
		error = new CancellationException();
		done = true;
		notifyAll();
		return true;
	}

	@Override
	public synchronized boolean isCancelled() {
		return canceled;
	}

	@Override
	public synchronized boolean isDone() {
		return done;
	}

	/**
	 * Waits for the task to end. Must not be called on the dispatch thread, which the task needs.
	 */
	@Override
	public synchronized V get() throws InterruptedException, ExecutionException {
		checkThread();
		while (!done) {
			wait();
		}
		return result();
	}

	/**
	 * Waits at most the given time for the task to end. Must not be called on the dispatch thread.
	 */
	@Override
	public synchronized V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
			TimeoutException {
		checkThread();
		long deadline = System.nanoTime() + unit.toNanos(timeout);
		while (!done) {
			long left = deadline - System.nanoTime();
			if (left <= 0) {
				throw new TimeoutException();
			}
			TimeUnit.NANOSECONDS.timedWait(this, left);
		}
		return result();
	}

	private void checkThread() {
		// TCF's TCFTask only asserts this, and assertions are off by default; this stub always
		// throws.
		if (Protocol.isDispatchThread()) {
			throw new IllegalStateException("TCF task cannot be waited for on the dispatch thread"); //$NON-NLS-1$
		}
	}

	private V result() throws ExecutionException {
		if (error instanceof CancellationException) {
			throw (CancellationException) error;
		}
		if (error != null) {
			throw new ExecutionException(error.getMessage(), error);
		}
		return result;
	}
}
