/*
 * Runs this bundle's job tests inside the live workbench and then shuts the workbench down.
 * earlyStartup first lets the launcher's start-up jobs finish (settle), then runs a JUnit Platform
 * launcher limited to the Jupiter engine over the classes that selectors() finds, while an
 * anonymous listener turns finished nodes into report lines and counts failures. Whatever
 * happened, a closing DONE line with the count goes to reportFile(), and the workbench is closed
 * on the UI thread once its child shells are gone. The thread's context class loader is swapped
 * for the run and always restored.
 */
package com.pelnelio.studio.tests.jobs;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.LauncherDiscoveryRequest;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs every *JobTest class of this bundle once the workbench has started, writes the report to
 * &lt;workspace&gt;/jobs-report.txt (or the file named by the system property studio.jobs.report) and closes the
 * workbench. This bundle is laid out only in the test layout.
 */
public class JobTestsStartup implements IStartup {

	@Override
	public void earlyStartup() {
		List<String> lines = Collections.synchronizedList(new ArrayList<>());
		// The listener can only capture effectively final locals, so the failure count lives in a
		// one-element array that it can increment.
		int[] failures = new int[1];
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		// JUnit loads test classes through the context class loader, so it must be this bundle's
		// loader for the names from selectors() to resolve; the finally block puts the old one
		// back.
		thread.setContextClassLoader(getClass().getClassLoader());
		try {
			settle();
			// With every auto-registration off, the Jupiter engine passed here is the only engine,
			// and no listeners or filters are picked up from the class path.
			Launcher launcher = LauncherFactory.create(LauncherConfig.builder().enableTestEngineAutoRegistration(false)
					.enableLauncherSessionListenerAutoRegistration(false).enableLauncherDiscoveryListenerAutoRegistration(false)
					.enablePostDiscoveryFilterAutoRegistration(false).enableTestExecutionListenerAutoRegistration(false)
					.addTestEngines(new JupiterTestEngine()).build());
			// A test that hangs (e.g. on a modal dialog) fails after its timeout instead of stopping the run.
			LauncherDiscoveryRequest request = LauncherDiscoveryRequestBuilder.request().selectors(selectors())
					.configurationParameter("junit.jupiter.execution.timeout.default", "240 s") //$NON-NLS-1$ //$NON-NLS-2$
					.configurationParameter("junit.jupiter.execution.timeout.thread.mode.default", "SEPARATE_THREAD") //$NON-NLS-1$ //$NON-NLS-2$
					.build();
			launcher.execute(request, new TestExecutionListener() {
				@Override
				public void executionFinished(TestIdentifier id, TestExecutionResult result) {
					// Successful containers (the engine, the classes) are skipped, but a container
					// that fails, such as a class whose set-up throws, is still counted and
					// reported.
					if (!id.isTest() && result.getStatus() == TestExecutionResult.Status.SUCCESSFUL) {
						return;
					}
					// Any status other than SUCCESSFUL counts, so an ABORTED test (a failed
					// assumption) is a failure too; successful tests are still listed, e.g.
					// "SUCCESSFUL [engine:junit-jupiter]/[class:...]/[method:...]".
					if (result.getStatus() != TestExecutionResult.Status.SUCCESSFUL) {
						failures[0]++;
					}
					StringBuilder line = new StringBuilder(result.getStatus() + " " + id.getUniqueId());
					result.getThrowable().ifPresent(t -> {
						StringWriter trace = new StringWriter();
						t.printStackTrace(new PrintWriter(trace));
						line.append('\n').append(trace);
					});
					lines.add(line.toString());
				}
			});
		} catch (Throwable e) {
			failures[0]++;
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			lines.add("FAILED to run the job tests\n" + trace); //$NON-NLS-1$
		} finally {
			thread.setContextClassLoader(previous);
		}
		// Appended after every outcome, so the report always ends with the total, e.g. "DONE
		// failures=0" when nothing was found or everything passed.
		lines.add("DONE failures=" + failures[0]); //$NON-NLS-1$
		try {
			// A report that cannot be written is only printed; the workbench still closes.
			Files.write(reportFile().toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// earlyStartup runs off the UI thread, so the closing is queued onto it.
		Display.getDefault().asyncExec(() -> {
			// Dialogs a failed test left open would keep the workbench from closing.
			for (Shell shell : Display.getDefault().getShells()) {
				// Only shells with a parent, such as dialogs, are closed here; top-level shells
				// like the workbench window are left to close().
				if (shell.getParent() != null) {
					shell.close();
				}
			}
			PlatformUI.getWorkbench().close();
		});
	}

	/**
	 * Waits for the launcher's start-up jobs ("Launching initial setup", "Launching setup tasks"), closing the dialogs
	 * they open, so that no test meets them half-way.
	 */
	private static void settle() throws InterruptedException {
		// The 60 s limit bounds the wait even if a "Launching" job never ends, and running out is
		// not an error. The first 3 s sleep gives those jobs time to be scheduled; otherwise the
		// loop could see none and return at once.
		long end = System.currentTimeMillis() + 60_000;
		Thread.sleep(3000);
		// find(null) returns every job the job manager knows; a single job whose name starts with
		// "Launching" keeps the loop going.
		while (System.currentTimeMillis() < end && Arrays.stream(Job.getJobManager().find(null))
				.anyMatch(job -> job.getName().startsWith("Launching"))) { //$NON-NLS-1$
			// syncExec because shells can only be touched on the UI thread; hidden shells and
			// top-level ones are left alone.
			Display.getDefault().syncExec(() -> {
				for (Shell shell : Display.getDefault().getShells()) {
					if (shell.getParent() != null && shell.isVisible()) {
						shell.close();
					}
				}
			});
			Thread.sleep(500);
		}
	}

	/** One class selector per *JobTest class in this bundle. */
	private DiscoverySelector[] selectors() {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		List<DiscoverySelector> selectors = new ArrayList<>();
		// Searches the whole bundle recursively. A null result (no match) leaves the array empty,
		// so nothing runs and the report holds only the DONE line.
		Enumeration<URL> entries = bundle.findEntries("/", "*JobTest.class", true); //$NON-NLS-1$ //$NON-NLS-2$
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			// Drops the leading slash and ".class" and turns slashes into dots, e.g.
			// "/a/b/FooJobTest.class" becomes "a.b.FooJobTest".
			String name = path.substring(1, path.length() - ".class".length()).replace('/', '.'); //$NON-NLS-1$
			selectors.add(DiscoverySelectors.selectClass(name));
		}
		return selectors.toArray(new DiscoverySelector[0]);
	}

	private static File reportFile() {
		String path = System.getProperty("studio.jobs.report"); //$NON-NLS-1$
		if (path != null) {
			return new File(path);
		}
		// Without the property, the file goes into the directory of the instance location, that is
		// the workspace.
		return new File(Platform.getInstanceLocation().getURL().getFile(), "jobs-report.txt"); //$NON-NLS-1$
	}
}
