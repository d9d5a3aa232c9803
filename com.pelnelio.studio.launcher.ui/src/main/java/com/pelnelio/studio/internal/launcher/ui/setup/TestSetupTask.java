/*
 * Setup task with a fixed id, label, description and priority; tryAutoSetup does nothing, and
 * isApplicable reports true until invoke runs.
 */
package com.pelnelio.studio.internal.launcher.ui.setup;

import com.pelnelio.ide.internal.api.core.ISetupTask;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class TestSetupTask implements ISetupTask {

	/**
	 * Package-private flag that invoke sets to false; nothing in this class sets it back to true.
	 */
	boolean applicable = true;

	@Override
	public String getId() {
		return "testSetupTask";
	}

	public String getName() {
		return "Test";
	}

	@Override
	public String getLabel() {
		return getName();
	}

	@Override
	public String getDescription() {
		return "test";
	}

	@Override
	public void tryAutoSetup(IProgressMonitor monitor) throws CoreException {
	}

	@Override
	public boolean isApplicable() {
		return applicable;
	}

	@Override
	public void invoke(IProgressMonitor monitor) throws CoreException {
		this.applicable = false;
	}

	@Override
	public int getPriority() {
		return 10000;
	}

	@Override
	public boolean isProvided() {
		return false;
	}

}
