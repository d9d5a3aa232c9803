package com.pelnelio.studio.tests.jobs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Runs job-test code on the UI thread and hands back its result or its failure.
 */
public final class UI {

	private UI() {
	}

	public static <T> T sync(Callable<T> code) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		Error[] error = new Error[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = code.call();
			} catch (Exception e) {
				failure[0] = e;
			} catch (Error e) {
				error[0] = e;
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		if (failure[0] != null) {
			throw failure[0];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	public static void run(Runnable code) throws Exception {
		sync(() -> {
			code.run();
			return null;
		});
	}

	/** Lets the UI thread handle pending events for the given time, e.g. while a job updates a view. */
	public static void pause(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			run(() -> {
				Display display = Display.getDefault();
				while (display.readAndDispatch()) {
					// handle what is queued
				}
			});
			Thread.sleep(50);
		}
	}

	/** The controls of the given type under the root (the root included), in tree order; call on the UI thread. */
	public static <T> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}
}
