/*
 * Loads the locator classes contributed to the extension point once, when the singleton is first
 * requested, and runs them either directly or through one reusable background job. runLocatorsOnce
 * and refresh synchronize on the manager, so a refresh waits for a running locate pass and two
 * passes never overlap. Locators are called in turn and report their findings to DeviceManager
 * themselves; a locator that throws CoreException is logged and the others still run.
 */
package com.pelnelio.foundation.device.locator;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.ide.internal.api.core.StatusReporter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs the device locators contributed to {@value #EXTENSION_POINT_ID}, either now in the calling
 * thread or in a background job. Only one run takes place at a time.
 */
public class DeviceLocatorManager {

	public static final String EXTENSION_POINT_ID = "com.pelnelio.foundation.device.locators"; //$NON-NLS-1$

	private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$

	private static final StatusReporter reporter = new StatusReporter(FrameworkUtil.getBundle(DeviceLocatorManager.class));

	private static DeviceLocatorManager instance;

	private final List<IDeviceLocator> locators = new ArrayList<IDeviceLocator>();

	/**
	 * One job instance serves all requests: scheduling a job that is already waiting has no
	 * effect, which is how repeated requests fold into one pass.
	 */
	private final Job locatorJob = new Job("Detecting hardware") { //$NON-NLS-1$
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			runLocatorsOnce();
			// Failures are logged per locator, so the job itself always ends OK.
			return Status.OK_STATUS;
		}
	};

	private DeviceLocatorManager() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Without an extension registry there is nothing to load, and the manager runs no
		// locators.
		if (registry == null) {
			return;
		}
		for (IConfigurationElement element : registry.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			try {
				locators.add((IDeviceLocator) element.createExecutableExtension(ATTRIBUTE_CLASS));
			} catch (CoreException e) {
				// A locator that cannot be created is skipped; the others still run.
				reporter.logError("Unable to load device locator from " + element.getContributor().getName(), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls create the manager, and load the locators, only
	 * once.
	 */
	public static synchronized DeviceLocatorManager instance() {
		if (instance == null) {
			instance = new DeviceLocatorManager();
		}
		return instance;
	}

	/**
	 * Runs every locator once in the calling thread. A failing locator is logged.
	 */
	public synchronized void runLocatorsOnce() {
		for (IDeviceLocator locator : locators) {
			try {
				locator.locate();
			} catch (CoreException e) {
				reporter.logException(e);
			}
		}
	}

	/**
	 * Runs the locators in a background job; a request while a run is pending adds nothing.
	 */
	public void scheduleLocators() {
		// System jobs are not shown in the progress views.
		locatorJob.setSystem(true);
		locatorJob.schedule();
	}

	/**
	 * Has the locator of the device read it again, in the calling thread.
	 */
	public synchronized void refresh(IDevice device) {
		for (IDeviceLocator locator : locators) {
			try {
				locator.refresh(device);
			} catch (CoreException e) {
				reporter.logException(e);
			}
		}
	}
}
