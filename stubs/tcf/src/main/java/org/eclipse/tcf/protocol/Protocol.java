/*
 * Stand-in for Eclipse TCF (org.eclipse.tcf.core), which is not on Maven Central: only the members the
 * program's device code calls. Protocol owns the TCF dispatch thread, on which every service callback
 * and every TCFTask body runs, one after another.
 */
package org.eclipse.tcf.protocol;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Access to the single TCF dispatch thread.
 */
public final class Protocol {

	private static final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

	private static final Thread dispatchThread = new Thread("TCF Event Dispatcher") { //$NON-NLS-1$
		@Override
		public void run() {
			while (true) {
				Runnable runnable;
				try {
					runnable = queue.take();
				} catch (InterruptedException e) {
					return;
				}
				try {
					runnable.run();
				} catch (Throwable x) {
					// One failing event must not stop the thread that runs all the others.
					log("Unhandled exception in TCF event dispatch", x); //$NON-NLS-1$
				}
			}
		}
	};

	static {
		// Unlike TCF, where Protocol runs nothing until an event queue is handed to
		// Protocol.setEventQueue, this stub starts its own daemon dispatch thread as soon as the
		// class loads.
		dispatchThread.setDaemon(true);
		dispatchThread.start();
	}

	private Protocol() {
	}

	/**
	 * Runs the runnable on the dispatch thread after everything queued before it.
	 */
	public static void invokeLater(Runnable runnable) {
		queue.add(runnable);
	}

	/**
	 * @return whether the calling thread is the dispatch thread
	 */
	public static boolean isDispatchThread() {
		return Thread.currentThread() == dispatchThread;
	}

	/**
	 * Writes a message about a failure that has no caller to report it to.
	 */
	public static void log(String message, Throwable error) {
		System.err.println(message);
		if (error != null) {
			error.printStackTrace();
		}
	}
}
