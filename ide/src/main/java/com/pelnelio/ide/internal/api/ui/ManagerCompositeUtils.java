/*
 * Ties F5 in a tree to a background refresh of a descriptor registry. The key listener reads the
 * current descriptor's id on the UI thread, and a Job runs registry.refresh() off that thread.
 * Afterwards a runnable posted to the display looks the id up again among the tree items and
 * selects it. It then fires a Selection event, as if the user had chosen the item. Items are
 * matched through their data object, which must be an IDescriptor.
 */
package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Helpers for trees that show the descriptors of a registry.
 */
public class ManagerCompositeUtils {

	/**
	 * Gives the descriptor that is current in a tree, so it can be selected again after the tree
	 * has been refreshed.
	 */
	public interface RefreshSingleDescriptor<T extends IDescriptor> {

		/**
		 * Returns the current descriptor, or null.
		 */
		T getCurrentDescriptor();
	}

	private ManagerCompositeUtils() {
	}

	/**
	 * Lets the user refresh the registry by pressing F5 in the tree. The registry is refreshed in
	 * a background job with the given name; the registry's listeners update the tree. Afterwards
	 * the descriptor that was current is selected again, found by its id, if the tree shows it.
	 */
	public static <T extends IDescriptor> void addRefreshSupport(final IRegistry<T> registry, final Tree tree,
			final String jobName, final RefreshSingleDescriptor<T> current) {
		tree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode != SWT.F5) {
					return;
				}
				T descriptor = current.getCurrentDescriptor();
				// Only the id is captured, and a null id means nothing is selected again.
				final String currentId = descriptor != null ? descriptor.getId() : null;
				// Taken now, on the UI thread, because the job runs elsewhere and needs the
				// display to get back.
				final Display display = tree.getDisplay();
				Job job = new Job(jobName) {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						registry.refresh();
						if (currentId != null) {
							// The tree may only be touched on the UI thread, so the selection is
							// posted there.
							display.asyncExec(new Runnable() {
								@Override
								public void run() {
									// The tree may have been disposed while the job ran.
									if (!tree.isDisposed()) {
										select(tree, currentId);
									}
								}
							});
						}
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}
		});
	}

	private static void select(Tree tree, String id) {
		TreeItem item = findItem(tree.getItems(), id);
		if (item != null) {
			tree.setSelection(item);
			Event event = new Event();
			event.item = item;
			// setSelection alone sends no Selection event, so listeners are notified by hand and
			// react as they would to a user selection.
			tree.notifyListeners(SWT.Selection, event);
		}
	}

	/**
	 * Depth-first search that checks each item before its children, so the first match in tree
	 * order wins; returns null when no item's descriptor has the id.
	 */
	private static TreeItem findItem(TreeItem[] items, String id) {
		for (TreeItem item : items) {
			Object data = item.getData();
			if (data instanceof IDescriptor && id.equals(((IDescriptor) data).getId())) {
				return item;
			}
			TreeItem found = findItem(item.getItems(), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
