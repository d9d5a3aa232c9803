/*
 * Supplies a flat list of demos for a viewer: every descriptor from the demo registry, passed
 * through the current filter. While an attached refresh job has no result yet, a single loading
 * string is returned instead. Setting the job schedules a refresh of the last viewer seen by
 * inputChanged.
 */
package com.pelnelio.studio.internal.demos.ui.wizards.pages.views;

import com.pelnelio.studio.internal.api.demos.core.Demo;
import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoFilter;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class DemoFilterContentProvider implements ITreeContentProvider {

	private IDemoFilter filter;
	private Viewer viewer;
	private Job refreshJob;

	public DemoFilterContentProvider(IDemoFilter filter) {
		this.filter = filter;
	}

	public void setRefreshJob(Job refreshJob) {
		this.refreshJob = refreshJob;
		// The refresh runs later on the UI thread and is skipped if no input has been set yet or
		// the control is gone.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (viewer != null && !viewer.getControl().isDisposed()) {
					viewer.refresh();
				}
			}
		});

	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// With no filter the result stays null and the method returns an empty array.
		IDemoDescriptor[] filteredDemos = null;
		if (filter != null) {

			IDemoDescriptor[] demos = Demo.registry().getAllDescriptors();
			filteredDemos = filter.filter(demos);

		}
		// Job.getResult is null until the job finishes, so the placeholder holds for the whole
		// run.
		if (refreshJob != null && refreshJob.getResult() == null) {
			// Placeholder entry while the refresh job is still running
			return new Object[] { "Loading demos..." };
		}
		if (filteredDemos != null && filteredDemos.length != 0) {
			return filteredDemos;
		}
		return new Object[0];

	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return null;
	}

	@Override
	public Object getParent(Object element) {
		return Demo.registry();
	}

	@Override
	public boolean hasChildren(Object element) {
		// If we are a Demo registry then yes
		if (element == Demo.registry()) {
			return true;
		} else {
			return false;
		}
	}

	public void setFilter(IDemoFilter filter) {
		this.filter = filter;
	}

	public boolean hasItems() {
		// The argument is ignored by getElements, and while loading the one placeholder makes this
		// true.
		Object[] elements = getElements(null);
		if (elements == null) {
			return false;
		}
		if (elements.length > 0) {
			return true;
		}
		return false;
	}
}
