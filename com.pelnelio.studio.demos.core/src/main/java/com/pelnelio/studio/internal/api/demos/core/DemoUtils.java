/*
 * Static helpers for demo handlers and for flashing a demo's binary onto a device. Handlers are
 * loaded once from the demoHandler extension point when the class initialises and are kept sorted
 * by descending priority. updateDemoHandlerProperty uses them to record which handlers apply to a
 * demo. createFlashDemoJob opens a device session and builds a FlashJob, leaving session cleanup
 * to the job's completion listener. Callers must therefore schedule the returned job, or the
 * session is never disposed.
 */
package com.pelnelio.studio.internal.api.demos.core;

import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.tcf.agent.FlashJob;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;
import com.pelnelio.studio.internal.demos.core.Activator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class DemoUtils {

	public static final String DEMO_HANDLER_CS0_ID = "com.pelnelio.studio.analysis.cs0.ui.CS0DemoHandler";

	private static final String ATTRIBUTE_CLASS = "class";
	private static final String EXTENSION_DEMO_HANDLER = "demoHandler";

	/**
	 * Filled by the static block below before any method can use it.
	 */
	private static List<IDemoHandler> demoHandlers;
	static {
		loadDemoHandlerExtensions();
	}

	/**
	 * Read-only view of the shared list.
	 */
	public static List<IDemoHandler> getDemoHandlers() {
		return Collections.unmodifiableList(demoHandlers);
	}

	/**
	 * Returns the first handler with the given id, or null if none matches.
	 */
	public static IDemoHandler getDemoHandlerById(String id) {
		for (IDemoHandler handler : demoHandlers) {
			if (handler.getId().equals(id)) {
				return handler;
			}
		}
		return null;
	}

	private static void loadDemoHandlerExtensions() {
		demoHandlers = Collections.synchronizedList(new ArrayList<IDemoHandler>());
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				Activator.ID, EXTENSION_DEMO_HANDLER)) {
			try {
				IDemoHandler extObject = (IDemoHandler) element.createExecutableExtension(ATTRIBUTE_CLASS);
				demoHandlers.add(extObject);
			} catch (Exception e) {
				Activator.reporter.logError("Unable to load demoHandler extension from "
						+ element.getContributor().getName(), e);
			}
		}

		sortDemoHandlers(demoHandlers);
	}

	public static FlashJob createFlashDemoJob(IDemoDescriptor demo, final IDevice device, final boolean resume)
			throws CoreException {
		IPath binaryPath;
		try {
			binaryPath = demo.getBinaryPath();
		} catch (IOException e) {
			throw Activator.reporter.newCoreException("Could not find the demo binary", e);
		}

		final IDeviceAgentSession session = IDeviceAgentSessionManager.INSTANCE.createSession("Launching demo", device);
		Map<String, Object> connectProperties = new HashMap<String, Object>();
		final IDeviceConnectionClient client;
		IDeviceMCUContext mcuContext = null;

		// Connects for flashing only, with debugging off. If connecting fails, the session is
		// disposed before the exception propagates.
		try {
			connectProperties.put("connectMethod", "normal");
			connectProperties.put("noDebugging", true);

			client = session.connect("flash", "Flashing " + binaryPath, device, connectProperties);

			mcuContext = client.getMCUContext();

		} catch (CoreException e) {
			IDeviceAgentSessionManager.INSTANCE.disposeSession(session);
			throw e;
		}
		
		// Default flash options
		Map<String, Object> flashOptions = new HashMap<String, Object>();
		// Flash options: erase by page, verify after writing, no lock.
		flashOptions.put("eraseMode", "page");
		flashOptions.put("verify", true);
		flashOptions.put("lock", false);

		FlashJob flashJob = new FlashJob(session, mcuContext, device, binaryPath, flashOptions);

		flashJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Runs on completion whether or not flashing succeeded. The device is optionally
				// resumed, the finally block then always disconnects and disposes the session, and
				// a non-OK result is logged.
				try {
					// Resume runs only when requested and when a run-control context exists. A
					// failed resume is logged with a hint to reset the device manually.
					if (resume && client.getRunControlContext() != null) {
						try {
							session.getTaskFactory().createRunControlResumeTask(client.getRunControlContext(), 0, 0)
									.get();
						} catch (InterruptedException e) {
							// Ignore
						} catch (ExecutionException e) {
							Activator.reporter.logError("Could not reset device (try resetting manually)",
									e.getCause());
						}
					}
				} finally {
					try {
						session.disconnectAll();
					} catch (CoreException e1) {
						// Ignore
					}
					IDeviceAgentSessionManager.INSTANCE.disposeSession(session);
				}

				if (!event.getResult().isOK()) {
					Activator.reporter.log(event.getResult());
				}
			}
		});

		return flashJob;
	}

	public static void flashAndRunDemo(IDemoDescriptor demo, IDevice device)
			throws CoreException {
		FlashJob flashJob = createFlashDemoJob(demo, device, true);
		// Marked as a user job and scheduled asynchronously, so this method returns before
		// flashing finishes.
		flashJob.setUser(true);
		flashJob.schedule();
	}

	public static String getWrappedScenarioId(IDemoDescriptor demo) {
		return (String) demo.getProperty(DemoProperties.SCENARIO_ID);
	}
	
	public static boolean hasWrappedScenario(IDemoDescriptor demo) {
		String scenarioId = getWrappedScenarioId(demo);
		return !TextUtils.isEmpty(scenarioId);
	}

	/**
	 * A demo counts as multi-node exactly when it has a non-empty scenario id.
	 */
	public static boolean isMultiNodeDemo(IDemoDescriptor demo) {
		return hasWrappedScenario(demo);
	}

	public static boolean isDemoHandlerInList(IDemoHandler handler, IDemoDescriptor demo) {
		Object property = demo.getProperty(DemoProperties.HANDLER_LIST);
		// A missing or non-list property counts as an empty list.
		if (property instanceof List<?>) {
			for (String id : (List<String>) property) {
				if (id.equals(handler.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	public static void updateDemoHandlerProperty(IDemoDescriptor desc) {
		List<IDemoHandler> handlers = new ArrayList<IDemoHandler>();
		List<String> existingHandlers = null;

		Object property = desc.getProperty(DemoProperties.HANDLER_LIST);
		if (property instanceof List<?>) {
			existingHandlers = (List<String>)property;
		} else {
			existingHandlers = Collections.emptyList();
		}

		// Handlers already in the demo's list are kept without asking isDemoSupported; others join
		// only if they support the demo. Listed ids with no loaded handler are dropped. For
		// example, list [x, y] with only x loaded and a loaded z that supports the demo gives [x,
		// z] before sorting.
		for (IDemoHandler handler : getDemoHandlers()) {
			if (!existingHandlers.contains(handler.getId())) {
				if (!handler.isDemoSupported(desc)) {
					continue;
				}
			}
			
			handlers.add(handler);
		}

		// Sort the demo handlers
		sortDemoHandlers(handlers);

		List<String> handlerIds = new ArrayList<String>();
		for (IDemoHandler handler : handlers) {
			handlerIds.add(handler.getId());
		}

		((IWriteableDescriptor) desc).setProperty(DemoProperties.HANDLER_LIST, handlerIds);

	}

	private static void sortDemoHandlers(List<IDemoHandler> handlers) {
		// Sort in reverse order so the highest priority handler is first
		Collections.sort(handlers, new Comparator<IDemoHandler>() {

			@Override
			public int compare(IDemoHandler o1, IDemoHandler o2) {
				// Subtracting o1 from o2 orders by descending priority, so priorities 1 and 5 put
				// the 5 first. Equal priorities keep their existing order because Collections.sort
				// is stable.
				return o2.getPriority() - o1.getPriority();
			}

		});
	}
}
