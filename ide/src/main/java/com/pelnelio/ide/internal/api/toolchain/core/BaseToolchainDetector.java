/*
 * Gives detectors a shared check of a candidate install: every listed tool is launched through the
 * subclass's launchAndGetToolStreamMonitor, whose returned monitor reports a version, description
 * and status. fetchInfo stops at the first tool that cannot be launched or reports an error
 * status, and logs why. Otherwise it accepts the install only if the descriptor ends up with a
 * version.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.core.IWriteableVersionedDescriptor;
import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.manager.BaseDetector;
import com.pelnelio.ide.internal.api.process.core.BaseProcessStreamLineMonitor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.FrameworkUtil;

/**
 * Base of toolchain detectors that learn about a toolchain by running its tools, e.g. with a
 * version option.
 */
public abstract class BaseToolchainDetector extends BaseDetector<IToolchainDescriptor> {

	private static final StatusReporter reporter = new StatusReporter(FrameworkUtil.getBundle(BaseToolchainDetector.class));

	public BaseToolchainDetector(String label, Class<IToolchainDescriptor> descriptorClass) {
		super(label, descriptorClass);
	}

	/**
	 * Runs each tool of the toolchain with {@link #launchAndGetToolStreamMonitor}.
	 * 
	 * @return true if every tool ran without an error status and the toolchain has a version
	 */
	protected boolean fetchInfo(IWriteableVersionedDescriptor toolchain, IPath installPath, String toolchainLabel, String[] tools) {
		// With an empty tools array nothing runs, so the result depends only on whether the
		// version was already set.
		for (String tool : tools) {
			ToolInfoStreamMonitor info;
			try {
				info = launchAndGetToolStreamMonitor(toolchain, installPath, tool);
			} catch (CoreException e) {
				reporter.logError("Could not run " + tool + " of the " + toolchainLabel + " at " + installPath, e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return false;
			}
			// A null status counts as success; only a status that is present and not OK stops the
			// loop, and any later tools are left unrun.
			if (info.status != null && !info.status.isOK()) {
				reporter.log(info.status);
				return false;
			}
		}
		// The version is read from the descriptor, not from the monitors' version fields, so the
		// install is accepted only if the subclass has set it on the toolchain.
		return toolchain.getVersion() != null;
	}

	/**
	 * Runs the tool and reads what it tells about itself; may set the toolchain's version.
	 */
	protected abstract ToolInfoStreamMonitor launchAndGetToolStreamMonitor(IWriteableVersionedDescriptor toolchain, IPath installPath, String tool) throws CoreException;

	/**
	 * Gathers what a tool prints about itself.
	 */
	protected static abstract class ToolInfoStreamMonitor extends BaseProcessStreamLineMonitor {

		/**
		 * The version the tool printed, or null.
		 */
		public String version;

		/**
		 * The text the tool printed with its version, or null.
		 */
		public String description;

		/**
		 * An error status if the tool failed, or null.
		 */
		public IStatus status;

	}

}
