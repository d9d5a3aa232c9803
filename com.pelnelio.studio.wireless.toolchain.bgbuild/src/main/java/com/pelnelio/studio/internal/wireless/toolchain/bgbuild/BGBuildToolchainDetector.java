/*
 * Finds BgBuild executables on disk and turns each one into a toolchain descriptor. quickScan
 * picks the bundled folder, and detectInDirectory checks any other folder; both go through
 * detectBgBuild. The version comes from running the tool with -v: launchAndGetToolStreamMonitor
 * launches it, and BGOutputStreamMonitor parses its output. detectBgBuild adds a descriptor only
 * when fetchInfo reports success.
 */
package com.pelnelio.studio.internal.wireless.toolchain.bgbuild;

import com.pelnelio.ide.core.IWriteableVersionedDescriptor;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherUtils;
import com.pelnelio.ide.internal.api.toolchain.core.BaseToolchainDetector;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDetector;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Version;

public class BGBuildToolchainDetector extends BaseToolchainDetector implements IToolchainDetector
{
	private static final String BGBUILD_FEATURE_ID = "com.pelnelio.ide.build.bgbuild-feature";
	private static final String TOOL_BGBUILD = "bgbuild"; //$NON-NLS-1$
	
	public BGBuildToolchainDetector()
	{
		super("Detecting BGBuild Toolchain...", IToolchainDescriptor.class);
	}

	static class BGOutputStreamMonitor extends ToolInfoStreamMonitor {
		/**
		 * Matches a first word, whitespace, a dotted number and an optional dash suffix. For
		 * example, "bgbuild 1.2.3-45 built" gives group 1 "1.2.3" and group 2 "45".
		 */
		private static final Pattern versionLinePattern = Pattern.compile("\\S+\\s+([0-9.]+)(?:-(\\S+))?.*");

		@Override
		public void handleLine(String text, boolean errorStream) throws InterruptedException {
			// Once a version is set, every later line, stderr included, is ignored, so only the
			// first matching stdout line fills version and description.
			if (version != null) {
				return;
			}
			if (!errorStream) {
				Matcher matcher = versionLinePattern.matcher(text);
				if (matcher.matches()) {
					String main = matcher.group(1);
					String spec = matcher.group(2);
					if (spec != null) {
						version = main + "." + spec;
					} else {
						version = main;
					}
					description = text;
					return;
				}
			} else {
				// Each stderr line seen before a version is found is logged as an error with a
				// short stack, but parsing goes on.
				Activator.reporter.logError("Error input from BgBuild:\n"
						+ text, ExceptionUtils.newMinimalStackException());
			}
		}
	}

	@Override
	protected ToolInfoStreamMonitor launchAndGetToolStreamMonitor(IWriteableVersionedDescriptor toolchain, IPath installPath, String tool) throws CoreException {
		IPath pathToTool = installPath.append(tool);

		BGOutputStreamMonitor infoMonitor = new BGOutputStreamMonitor();
		// Runs the tool with -v and feeds both of its streams to the monitor, then gets back the
		// exit code.
		int exit = ProcessLauncherUtils.launchAndMonitorStandardStreams( // 
		new HostProcessLauncherFactory().createProcessLauncher( //
			ProcessLauncherParameters.create(pathToTool.toOSString(), "-v")),
					new NullProgressMonitor(), infoMonitor);
		// Only a zero exit, for bgbuild itself and with a parsed version, sets the descriptor
		// version. A non-zero exit puts an error status on the monitor instead, and the monitor is
		// returned either way.
		if (exit == 0) {
			if (tool.equals(TOOL_BGBUILD) && infoMonitor.version != null) {
				toolchain.setVersion(infoMonitor.version);
			}
		} else {
			infoMonitor.status = Activator.reporter.newErrorStatus("got exit code " + exit + " from " + tool + " when checking settings", null);
		}

		return infoMonitor;
	}

	@Override
	protected void quickScan(List<IToolchainDescriptor> descs, IProgressMonitor monitor, String partId) {
		// Logs each descriptor already in the list, without changing it.
		for (IToolchainDescriptor aDesc : descs) {
			Activator.reporter.logInfo("ToolchainDescriptor: " + aDesc.toString());
		}
		
		File bgFolder = null;
		// In a PDE launch the tool is taken from the feature project's location plus an OS suffix.
		// Hosts that are neither Windows nor macOS get the linux suffix.
		if (DevModeUtils.isPlatformPDELaunch()) {
			String osSuffix;
			if (HostUtils.isWindows()) {
				osSuffix = "win32/x86";
			} else if (HostUtils.isOSX()) {
				osSuffix = "macosx/x86_64";
			} else {
				osSuffix = "linux/x86";
			}

			IPath bgFeature = null;
			Exception except = null;
			try {
				bgFeature = DevModeUtils.getProjectMap().get(BGBUILD_FEATURE_ID);
			} catch (IOException e) {
				except = e;
			}
			// If the project map lacks the feature, or reading it threw, the error is logged (with
			// a null cause in the first case). bgFolder then stays null, so the install path below
			// is used.
			if (bgFeature != null) {
				bgFolder = bgFeature.append(TOOL_BGBUILD).append(osSuffix).append("bgbuild").toFile();
			} else {
				Activator.reporter.logError("Failed to get the developer mode bgbuild toolchain location", except);
			}
		}

		if (bgFolder == null) {
			bgFolder = DevUtils.getInstallPath().append("developer/toolchains/bgbuild").toFile();
		}
		// Folders found by quickScan are marked builtin, which also makes them preferred and
		// auto-enabled.
		detectBgBuild(descs, bgFolder, true);
	}

	@Override
	protected boolean detectInDirectory(List<IToolchainDescriptor> descs, File dir) {
		detectBgBuild(descs, dir, false);
		// Returns true whether or not a BgBuild executable was found in dir.
		return true;
	} 

	private void detectBgBuild(List<IToolchainDescriptor> descs, File dir, boolean builtin) {
		String bgbuild = HostUtils.createExecutableName(TOOL_BGBUILD);
		File file = new File(dir, bgbuild);

		// A missing executable ends detection with no descriptor and no log.
		if (!file.isFile()) {
			return;
		}

		IToolchainDescriptor toolchainRO = Toolchain.manager().createDescriptor();
		// The setters below need the writeable type, so the cast relies on the manager returning
		// one.
		IWriteableVersionedDescriptor toolchain = (IWriteableVersionedDescriptor) toolchainRO;
		toolchain.setProvidingBundleId(Activator.ID);
		toolchain.setUnversionedId(BGBuildToolchain.BGBUILD_TOOLCHAIN_ID);

		String label = "BgBuild"; //$NON-NLS-1$
		toolchain.setLabel(label);
		toolchain.setDescription("BgBuild from Silicon Labs");

		if (fetchInfo(toolchain, dir)) {
			Version version = toolchain.getVersion();
			
			// The label shows only major.minor.micro, for example "BgBuild v1.2.3".
			toolchain.setLabel(label + " v" + version.getMajor() + "." + version.getMinor() + "." + version.getMicro());

			toolchain.setProperty("category", "Bluetooth Tools");
			toolchain.setProperty("installationPath", dir.toURI());
			toolchain.setProperty("builtin", builtin);
			// bundled is true only for the builtin folder during a PDE launch.
			toolchain.setProperty("bundled", builtin && DevModeUtils.isPlatformPDELaunch());
			toolchain.setProperty("toolExecutablePath", bgbuild);
			toolchain.setProperty("partCompatibility", "com.pelnelio.mcu.si32.efr32");
			toolchain.setProperty("preferred", builtin);
			toolchain.setProperty("autoEnable", builtin);
			descs.add(toolchainRO);
		} else {
			Activator.reporter.logWarning("Failed to detect bgbuild toolchain version at " + file.getAbsolutePath(), ExceptionUtils.newMinimalStackException());
		}
	}
	
	private boolean fetchInfo(IWriteableVersionedDescriptor toolchain, File installPath) {
		IPath path = Path.fromOSString(installPath.getAbsolutePath());
		// Passes the one-tool array, so the base fetchInfo checks only bgbuild.
		return fetchInfo(toolchain, path, "Blue Gecko toolchain", new String[] { TOOL_BGBUILD });
	}
}
