/*
 * Wraps a started Process. Two daemon threads read standard output and standard error line by
 * line, and either pass each line to every registered stream monitor or drop it. The readers start
 * only once, from whichever run method is called first, and that call decides whether monitors are
 * fed. waitForCompletion polls the process so that a cancelled progress monitor can kill it, then
 * joins the readers so all output has been handled before it returns.
 */
package com.pelnelio.ide.internal.api.process.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Follows a started host process: threads read its output streams line by line and hand the lines
 * to the stream monitors.
 */
class HostProcessMonitor implements IProcessMonitor {

	/**
	 * Cancellation is noticed at most this long after the progress monitor is cancelled.
	 */
	private static final long POLL_MILLIS = 100;

	private final Process process;

	/**
	 * Copy-on-write, because reader threads iterate the list while other threads may add monitors.
	 */
	private final List<IProcessStreamMonitor> monitors = new CopyOnWriteArrayList<IProcessStreamMonitor>();

	private final List<Thread> readers = new ArrayList<Thread>();

	private boolean running;

	HostProcessMonitor(Process process) {
		this.process = process;
		try {
			// the launched programs get no input
			process.getOutputStream().close();
		} catch (IOException e) {
			// the process does not read its input
		}
	}

	@Override
	public void addMonitor(IProcessStreamMonitor monitor) {
		monitors.add(monitor);
	}

	@Override
	public Collection<IProcessStreamMonitor> getMonitors() {
		return monitors;
	}

	@Override
	public void runNonBlocking() {
		startReaders(true);
	}

	@Override
	public void runWithoutOutput() {
		// The streams are still drained so the process can't block on a full pipe; the lines are
		// just dropped.
		startReaders(false);
	}

	@Override
	public void waitForCompletion(IProgressMonitor monitor) {
		startReaders(true);
		try {
			while (!process.waitFor(POLL_MILLIS, TimeUnit.MILLISECONDS)) {
				if (monitor != null && monitor.isCanceled()) {
					// Kills the process tree, then blocks until it has ended, so the next waitFor
					// test ends the loop.
					destroy(process);
					process.waitFor();
				}
			}
			List<Thread> threads;
			// The reader list is guarded by this, so it is copied under the lock before the
			// threads are joined.
			synchronized (this) {
				threads = new ArrayList<Thread>(readers);
			}
			for (Thread reader : threads) {
				reader.join();
			}
		} catch (InterruptedException e) {
			// The interrupt flag is restored; the process and its readers may still be running at
			// this point.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public int getExitValue() {
		return process.exitValue();
	}

	/**
	 * Kills the process if it still runs.
	 */
	void destroy() {
		if (process.isAlive()) {
			destroy(process);
		}
	}

	/**
	 * Kills the process and the processes it started.
	 */
	static void destroy(Process process) {
		// Descendants are collected first, while the parent still lives and they still count as
		// its descendants.
		process.descendants().forEach(ProcessHandle::destroyForcibly);
		process.destroyForcibly();
	}

	private synchronized void startReaders(boolean feedMonitors) {
		if (running) {
			return;
		}
		running = true;
		readers.add(startReader(process.getInputStream(), false, feedMonitors));
		readers.add(startReader(process.getErrorStream(), true, feedMonitors));
	}

	private Thread startReader(final InputStream stream, final boolean standardError, final boolean feedMonitors) {
		Thread thread = new Thread("Process output reader: " + process.pid()) { //$NON-NLS-1$
			@Override
			public void run() {
				// Kept per reader thread, so a monitor that stopped on standard output still gets
				// lines from standard error.
				List<IProcessStreamMonitor> stopped = new ArrayList<IProcessStreamMonitor>();
				Charset charset = nativeCharset();
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset))) {
					String line;
					while ((line = reader.readLine()) != null) {
						if (feedMonitors) {
							feed(line, stopped);
						}
					}
				} catch (IOException e) {
					// the stream was closed, e.g. because the process was killed
				}
			}

			private void feed(String line, List<IProcessStreamMonitor> stopped) {
				for (IProcessStreamMonitor monitor : monitors) {
					if (stopped.contains(monitor)) {
						continue;
					}
					try {
						monitor.handleLine(line, standardError);
					} catch (InterruptedException e) {
						stopped.add(monitor);
					} catch (RuntimeException e) {
						stopped.add(monitor);
						HostProcessLauncher.reporter.logError("Stream monitor failed", e); //$NON-NLS-1$
					}
				}
			}
		};
		// Daemon threads do not keep the JVM alive while a process runs.
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private static Charset nativeCharset() {
		try {
			// If native.encoding is unset, forName gets null and throws, so the default charset is
			// used instead.
			return Charset.forName(System.getProperty("native.encoding")); //$NON-NLS-1$
		} catch (RuntimeException e) {
			return Charset.defaultCharset();
		}
	}
}
