/*
 * Keeps the listener list for subclasses whose widgets let the user check descriptors; a subclass
 * calls fireCheckStateChanged after its check state changes. The copy-on-write list lets a
 * listener add or remove listeners during a notification without disturbing the loop already
 * running.
 */
package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.core.IDescriptor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Composite;

/**
 * Base of the composites in which the user checks descriptors of a manager. It keeps the
 * listeners told when the checked descriptors change.
 */
public abstract class BaseManagerComposite extends Composite {

	/**
	 * Told when the checked descriptors change.
	 */
	public interface ICheckStateChangedListener {
		void checkStateChanged(IDescriptor[] currentlyCheckedItems);
	}

	private final List<ICheckStateChangedListener> checkStateChangedListeners =
			new CopyOnWriteArrayList<ICheckStateChangedListener>();

	protected BaseManagerComposite(Composite parent, int style) {
		super(parent, style);
	}

	public void addCheckStateChangedListener(ICheckStateChangedListener listener) {
		checkStateChangedListeners.add(listener);
	}

	public void removeCheckStateChangedListener(ICheckStateChangedListener listener) {
		checkStateChangedListeners.remove(listener);
	}

	/**
	 * Tells the listeners which descriptors are checked now.
	 */
	protected void fireCheckStateChanged(IDescriptor[] currentlyCheckedItems) {
		// Listeners run in the order they were added and all get the same array; a listener added
		// twice runs twice, and one that throws stops the rest.
		for (ICheckStateChangedListener listener : checkStateChangedListeners) {
			listener.checkStateChanged(currentlyCheckedItems);
		}
	}
}
