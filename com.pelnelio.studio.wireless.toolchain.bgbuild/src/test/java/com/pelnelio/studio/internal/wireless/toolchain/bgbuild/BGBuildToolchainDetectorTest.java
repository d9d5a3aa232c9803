/*
 * Tests how the bgbuild detector reads a tool's version output and reacts to its exit value. The
 * first test feeds lines straight into a BGOutputStreamMonitor through handleLine. The second
 * writes small shell scripts into the temporary directory and launches them with
 * launchAndGetToolStreamMonitor. All three launches share one ToolchainDescriptor, so the test can
 * show that the version appears on it only after the successful bgbuild run.
 */
package com.pelnelio.studio.internal.wireless.toolchain.bgbuild;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.toolchain.core.ToolchainDescriptor;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Version;

/**
 * How the detector reads "bgbuild -v": the first standard-output line "&lt;name&gt; &lt;digits and
 * dots&gt;[-&lt;build&gt;]" gives the version (the build becomes its qualifier), and only a bgbuild
 * that exits with 0 sets it; another exit value gives the detector's error status.
 */
public class BGBuildToolchainDetectorTest {

	/**
	 * A fresh directory for each test; the scripts written by script() are placed in it.
	 */
	@TempDir
	File dir;

	/**
	 * Runs once, before any test, because Activator.reporter is a static field that the detector
	 * code reaches.
	 */
	@BeforeAll
	public static void reporter() {
		Activator.reporter = new StatusReporter(null);
	}

	@Test
	public void firstVersionLineOfStandardOutputGivesTheVersion() throws Exception {
		BGBuildToolchainDetector.BGOutputStreamMonitor monitor = new BGBuildToolchainDetector.BGOutputStreamMonitor();
		// This line has no digits-and-dots version after the name, so it sets nothing. The next
		// line is passed with true and is ignored too, so true marks a line that is not standard
		// output.
		monitor.handleLine("bgbuild version unknown", false); //$NON-NLS-1$
		monitor.handleLine("bgbuild 3.0.0", true); //$NON-NLS-1$
		assertNull(monitor.version);
		// The dash before b91 becomes a dot, giving the qualifier. The trailing " (linux)" is
		// dropped from the version but kept in the description, which holds the whole line.
		monitor.handleLine("bgbuild 1.4.2-b91 (linux)", false); //$NON-NLS-1$
		// A later version line does not replace the first one.
		monitor.handleLine("bgbuild 9.9", false); //$NON-NLS-1$
		assertEquals("1.4.2.b91", monitor.version); //$NON-NLS-1$
		assertEquals("bgbuild 1.4.2-b91 (linux)", monitor.description); //$NON-NLS-1$

		// Without a build part, the version is the digits and dots alone.
		BGBuildToolchainDetector.BGOutputStreamMonitor plain = new BGBuildToolchainDetector.BGOutputStreamMonitor();
		plain.handleLine("bgbuild 2.0", false); //$NON-NLS-1$
		assertEquals("2.0", plain.version); //$NON-NLS-1$
	}

	@Test
	public void onlyABgbuildThatSucceedsSetsTheVersion() throws Exception {
		// Both scripts print "<name> 2.1.0-b7", but bgbuild exits with 3 and bgtool exits with 0.
		script("bgbuild", 3); //$NON-NLS-1$
		script("bgtool", 0); //$NON-NLS-1$
		BGBuildToolchainDetector detector = new BGBuildToolchainDetector();
		ToolchainDescriptor toolchain = new ToolchainDescriptor();
		Path path = new Path(dir.getAbsolutePath());

		// The cast holds because the launch returns the detector's own monitor, and the error
		// status is kept in it.
		IStatus status = ((BGBuildToolchainDetector.BGOutputStreamMonitor) detector.launchAndGetToolStreamMonitor(toolchain, path, "bgbuild")).status; //$NON-NLS-1$
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals("got exit code 3 from bgbuild when checking settings", status.getMessage()); //$NON-NLS-1$
		assertNull(toolchain.getVersion());

		// bgtool prints the same output and exits with 0, yet its name is not bgbuild. It gets no
		// status and leaves the descriptor's version unset.
		status = ((BGBuildToolchainDetector.BGOutputStreamMonitor) detector.launchAndGetToolStreamMonitor(toolchain, path, "bgtool")).status; //$NON-NLS-1$
		assertNull(status);
		assertNull(toolchain.getVersion());

		// Rewrites the bgbuild script to exit with 0, so the same descriptor now gets 2.1.0 with
		// qualifier "b7".
		script("bgbuild", 0); //$NON-NLS-1$
		detector.launchAndGetToolStreamMonitor(toolchain, path, "bgbuild"); //$NON-NLS-1$
		assertEquals(new Version(2, 1, 0, "b7"), toolchain.getVersion()); //$NON-NLS-1$
	}

	/** A tool in the temporary directory that prints a version line and exits with the given value. */
	private void script(String name, int exit) throws Exception {
		java.nio.file.Path file = new File(dir, name).toPath();
		// The #!/bin/sh line means these scripts need a POSIX shell to run.
		Files.writeString(file, "#!/bin/sh\necho \"" + name + " 2.1.0-b7\"\nexit " + exit + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Without the executable bit the launch could not start the file directly.
		file.toFile().setExecutable(true);
	}

}
