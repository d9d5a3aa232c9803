/*
 * Keeps listeners in insertion order and delivers an event to each through a caller-supplied
 * callback, with each delivery isolated so one failing listener does not stop the rest.
 */
package com.pelnelio.ide.internal.api.core;

import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;

/**
 * A thread-safe list of listeners. Each listener is held once; firing walks a snapshot of the list,
 * so listeners may add or remove listeners while an event is fired.
 *
 * @param <T>
 *            the listener type
 */
public class ListenerList<T> {

	/**
	 * Delivers one event to one listener.
	 */
	public interface IFire<T> {
		void fire(T listener);
	}

	private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<T>();

	public void add(T listener) {
		listeners.addIfAbsent(listener);
	}

	public void remove(T listener) {
		listeners.remove(listener);
	}

	/**
	 * Calls the firer for every listener. A listener that throws is logged and the others are still
	 * called.
	 */
	public void fire(final IFire<T> firer) {
		// Walks the array as it was when the loop began; listeners added during firing get the
		// next event, and removed ones still get this one.
		for (final T listener : listeners) {
			SafeRunner.run(new ISafeRunnable() {
				@Override
				public void run() throws Exception {
					firer.fire(listener);
				}

				@Override
				public void handleException(Throwable exception) {
					// SafeRunner logs the exception
				}
			});
		}
	}
}
