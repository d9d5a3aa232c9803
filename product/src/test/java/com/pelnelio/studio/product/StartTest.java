/*
 * Runs the built program as a child process in a new temporary workspace and drives its OSGi
 * console through the process's standard input, reading replies back from a file that collects all
 * of its output. Commands are sent one after another with fixed sleeps, and states parses only the
 * text appended since it was called. The output, workspace log and model are inspected only after
 * the application is stopped, which saves the window model.
 */
package com.pelnelio.studio.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Starts the laid-out program (target/studio) with the start script and an OSGi console on its standard input,
 * and checks that every project bundle resolves and starts without an error entry in the log, and that the
 * launcher view is created.
 */
public class StartTest {

	/**
	 * Both paths are resolved against the working directory, so the test expects to run in the
	 * product module with the start script one level up.
	 */
	private static final Path STUDIO_SCRIPT = Path.of("..", "studio").toAbsolutePath().normalize();

	private static final Path PLUGINS = Path.of("target", "studio", "plugins");

	private static final Pattern LAUNCHER_VIEW_PART = Pattern.compile("<sharedElements xsi:type=\"basic:Part\"[^>]* elementId=\"com.pelnelio.studio.launcher.ui.view\"");

	/**
	 * The name is split from the version at the last underscore, since the first \S+ is greedy:
	 * "12 ACTIVE com.pelnelio.x_1.0.0" gives id 12, state ACTIVE and name com.pelnelio.x.
	 */
	private static final Pattern BUNDLE_LINE = Pattern.compile("^(\\d+)\\s+(\\w+)\\s+(\\S+)_(\\S+)\\s*$", Pattern.MULTILINE);

	@Test
	public void everyProjectBundleStartsWithoutErrors() throws Exception {
		List<String> projectBundles = projectBundles();
		assertFalse(projectBundles.isEmpty(), "no project bundle in " + PLUGINS);

		Path workspace = Files.createTempDirectory("studio-start-test");
		Path output = workspace.resolveSibling(workspace.getFileName() + ".out");
		ProcessBuilder builder = new ProcessBuilder(STUDIO_SCRIPT.toString(), workspace.toString(), "-console");
		// With both streams going to a file, replies can be read back by position and the child
		// never blocks on an unread pipe.
		builder.redirectErrorStream(true);
		builder.redirectOutput(output.toFile());
		Process process = builder.start();
		try (OutputStream console = process.getOutputStream()) {
			waitForWorkbench(console, output, 180);
			// Give the workbench time to open its window and start what it starts.
			Thread.sleep(20_000);
			Map<String, String[]> states = states(console, output);
			for (String bundle : projectBundles) {
				String[] state = states.get(bundle);
				assertTrue(state != null, bundle + " is not installed");
				// An installed bundle that is not yet ACTIVE is started by its numeric id and
				// checked again by the second listing.
				if (!"ACTIVE".equals(state[1])) {
					send(console, "start " + state[0]);
				}
			}
			states = states(console, output);
			for (String bundle : projectBundles) {
				assertEquals("ACTIVE", states.get(bundle)[1], bundle + " did not start");
			}
			// Stopping the application closes the workbench in its UI thread, which saves the window's model,
			// and the program exits.
			send(console, "stopApp org.eclipse.ui.ide.workbench.0");
			// The waitFor result is not checked; a program still running after 60 s is killed in
			// the finally block.
			process.waitFor(60, TimeUnit.SECONDS);
		} finally {
			process.destroyForcibly();
		}
		String log = Files.readString(output, StandardCharsets.UTF_8);
		File metadataLog = workspace.resolve(".metadata/.log").toFile();
		if (metadataLog.exists()) {
			log += Files.readString(metadataLog.toPath(), StandardCharsets.UTF_8);
		}
		List<String> errors = new ArrayList<>();
		// In an Eclipse log entry, the 4 after the plug-in id is the ERROR severity, and the
		// message must be on the next line: "!ENTRY org.x 4 0 …" then "!MESSAGE boom" is collected
		// as "org.x: boom".
		Matcher m = Pattern.compile("^!ENTRY (\\S+) 4 .*\\R!MESSAGE (.*)$", Pattern.MULTILINE).matcher(log);
		while (m.find()) {
			errors.add(m.group(1) + ": " + m.group(2));
		}
		assertTrue(errors.isEmpty(), "error entries in the log:\n" + String.join("\n", errors));
		// The window's saved model holds the launcher view's part once the view has been created.
		String model = Files.readString(workspace.resolve(".metadata/.plugins/org.eclipse.e4.workbench/workbench.xmi"), StandardCharsets.UTF_8);
		assertTrue(LAUNCHER_VIEW_PART.matcher(model).find(), "the launcher view was not created");
	}

	/** Symbolic names of the project's own bundles in the layout (their jar names start with the group's ids). */
	private static List<String> projectBundles() throws IOException {
		List<String> names = new ArrayList<>();
		try (var files = Files.list(PLUGINS)) {
			// Strips a hyphen-version suffix, so "com.pelnelio.foo-1.2.0-SNAPSHOT.jar" becomes
			// "com.pelnelio.foo"; a name without that suffix stays whole and must then equal the
			// symbolic name.
			files.map(p -> p.getFileName().toString()).filter(n -> n.startsWith("com.pelnelio.") || n.startsWith("org.eclipse.tcf"))
					.forEach(n -> names.add(n.replaceFirst("-[0-9][^-]*(-SNAPSHOT)?\\.jar$", ""))); //$NON-NLS-1$
		}
		return names;
	}

	/** Lists the bundles through the console: symbolic name to {id, state}. */
	private static Map<String, String[]> states(OutputStream console, Path output) throws Exception {
		// The size before the command marks where this reply starts; with the 1 s pause in send
		// and 3 s more here, a reply slower than about 4 s is missed.
		long before = Files.size(output);
		send(console, "ss");
		Thread.sleep(3000);
		String text = Files.readString(output, StandardCharsets.UTF_8).substring((int) before);
		Map<String, String[]> states = new LinkedHashMap<>();
		Matcher m = BUNDLE_LINE.matcher(text);
		while (m.find()) {
			// A name listed twice keeps the id and state of its last line.
			states.put(m.group(3), new String[] { m.group(1), m.group(2) });
		}
		return states;
	}

	private static void send(OutputStream console, String command) throws IOException, InterruptedException {
		console.write((command + "\n").getBytes(StandardCharsets.UTF_8));
		console.flush();
		Thread.sleep(1000);
	}

	/** Lists the bundles every few seconds until the workbench bundle is active. */
	private static Map<String, String[]> waitForWorkbench(OutputStream console, Path output, int seconds) throws Exception {
		// Each round sleeps 5 s and the listing takes about 4 s more, so 180 s allows about 20
		// rounds.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(5000);
			Map<String, String[]> states = states(console, output);
			String[] workbench = states.get("org.eclipse.ui.workbench"); //$NON-NLS-1$
			if (workbench != null && "ACTIVE".equals(workbench[1])) { //$NON-NLS-1$
				return states;
			}
		}
		throw new AssertionError("the workbench did not start within " + seconds + " s");
	}
}
