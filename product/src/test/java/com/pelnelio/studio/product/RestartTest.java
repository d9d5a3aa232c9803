/*
 * Builds a minimal program layout and a shell script named java in a temporary directory. It
 * points the start script at them through STUDIO_HOME and JAVA_HOME, runs the start script once,
 * and then checks its exit code and the command lines the java script recorded.
 */
package com.pelnelio.studio.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The start script starts the program again, with the same arguments, when it ends with the workbench's restart
 * exit code (23), and otherwise ends with the program's own exit code. A Java that records its arguments and ends
 * with 23 once, then with 7, stands for the program.
 */
public class RestartTest {

	@Test
	public void theScriptStartsTheProgramAgainWhenItAsksForARestart() throws Exception {
		Path dir = Files.createTempDirectory("studio-restart-test");
		Path layout = Files.createDirectories(dir.resolve("studio"));
		Files.createDirectories(layout.resolve("configuration"));
		Files.createFile(layout.resolve("configuration/config.ini"));
		Files.createDirectories(layout.resolve("plugins"));
		// These jars are empty files named like the OSGi framework and launcher jars; the java
		// script never loads them.
		Files.createFile(layout.resolve("plugins/org.eclipse.osgi-1.jar"));
		Files.createFile(layout.resolve("plugins/org.eclipse.equinox.launcher-1.jar"));
		Path starts = dir.resolve("starts.txt");
		Path java = Files.createDirectories(dir.resolve("jdk/bin")).resolve("java");
		// The java script appends its arguments as one line to starts.txt, exits 23 when the file
		// then has one line and 7 otherwise, so the first start asks for a restart and the second
		// ends it.
		Files.writeString(java, "#!/bin/sh\necho \"$*\" >> " + starts + "\n[ $(wc -l < " + starts + ") -eq 1 ] && exit 23\nexit 7\n");
		// The start script can only run the java script if it is executable, which requires a
		// POSIX file system.
		Files.setPosixFilePermissions(java, PosixFilePermissions.fromString("rwxr-xr-x"));

		ProcessBuilder builder = new ProcessBuilder(Path.of("..", "studio").toAbsolutePath().normalize().toString(),
				dir.resolve("ws").toString(), "-console");
		builder.environment().put("STUDIO_HOME", layout.toString());
		builder.environment().put("JAVA_HOME", dir.resolve("jdk").toString());
		builder.redirectErrorStream(true);
		builder.redirectOutput(dir.resolve("output.txt").toFile());
		Process process = builder.start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));

		// 7 is the second start's exit code, which the script passed on instead of restarting
		// again.
		assertEquals(7, process.exitValue());
		List<String> lines = Files.readAllLines(starts, StandardCharsets.UTF_8);
		// Exactly two starts: one restart and no loop.
		assertEquals(2, lines.size());
		// The restart repeats the first command line exactly.
		assertEquals(lines.get(0), lines.get(1));
		// The line ends with the workspace after -data, then the -consoleLog and -nosplash the
		// script adds, then the caller's -console.
		assertTrue(lines.get(0).endsWith("-data " + dir.resolve("ws") + " -consoleLog -nosplash -console"), lines.get(0));
	}
}
