/*
 * Runs the start script as a child process on a new workspace and the test layout, waits for it to
 * end, then reads the report the program wrote to decide the result.
 */
package com.pelnelio.studio.product;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Starts the test layout (target/studio-tests: the program plus the job-test bundle), in which the job tests run
 * inside the started program and write their report, and fails unless every job test passed.
 */
public class JobsTest {

	@Test
	public void everyJobTestPassesInsideTheProgram() throws Exception {
		Path workspace = Files.createTempDirectory("studio-jobs-test");
		Path output = Path.of("target", "jobs-output.txt").toAbsolutePath();
		Path report = Path.of("target", "jobs-report.txt").toAbsolutePath();
		// An old report left by an earlier run would let the checks pass on stale results.
		Files.deleteIfExists(report);
		// Runs the studio start script next to this module, with the workspace as its only
		// argument.
		ProcessBuilder builder = new ProcessBuilder(Path.of("..", "studio").toAbsolutePath().normalize().toString(),
				workspace.toString());
		builder.environment().put("STUDIO_HOME", Path.of("target", "studio-tests").toAbsolutePath().toString());
		// The report path reaches the program as a system property through STUDIO_VMARGS.
		builder.environment().put("STUDIO_VMARGS", "-Dstudio.jobs.report=" + report);
		builder.redirectErrorStream(true);
		// Standard output and error, merged, go to a file that the failure message names.
		builder.redirectOutput(output.toFile());
		Process process = builder.start();
		try {
			assertTrue(process.waitFor(30, TimeUnit.MINUTES), "the program did not finish its job tests in time");
		} finally {
			// Kills the program whether or not it finished, so a timeout never leaves it running
			// after the test.
			process.destroyForcibly();
		}
		assertTrue(Files.exists(report), "no job-test report; program output in " + output);
		String text = Files.readString(report, StandardCharsets.UTF_8);
		System.out.println(text);
		// The program marks a clean run with "DONE failures=0"; any other result fails the test.
		assertTrue(text.contains("DONE failures=0"), "job tests failed:\n" + text);
	}
}
