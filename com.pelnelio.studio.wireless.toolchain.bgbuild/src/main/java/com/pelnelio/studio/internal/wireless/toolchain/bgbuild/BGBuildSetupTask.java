package com.pelnelio.studio.internal.wireless.toolchain.bgbuild;

import com.ember.workbench.core_rcp.RegistryUtil;
import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.core.ISetupTask;
import com.pelnelio.ide.internal.api.process.core.IAdminProcess;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Setup task that runs a bundled Microsoft runtime installer on Windows and records completion in
 * instance preferences under RUNTIME_VERSION.
 */
public class BGBuildSetupTask implements ISetupTask
{
	private static final String VERSION = "0.1"; //$NON-NLS-1$
	/**
	 * Compared with both the stored preference and the registry "Version" value, so changing it
	 * makes the task applicable again on hosts that recorded the old value.
	 */
	private static final String RUNTIME_VERSION = "v12.0.21005.01"; //$NON-NLS-1$
	private static final String SETUP_COMPLETE_PREFERENCE = "setupComplete"; //$NON-NLS-1$
	private static final String SETUP_PREFERENCE_NODE = "bgBuild"; //$NON-NLS-1$

	private static final String pluginPathToExe_64 = "developer/installers/vcredist_x64.exe";
	private static final String pluginPathToExe_32 = "developer/installers/vcredist_x86.exe";

	@Override
	public String getId()
	{
		return "bgbuildSetupTask." + VERSION; //$NON-NLS-1$
	}

	@Override
	public String getName()
	{
		return "BG Build"; //$NON-NLS-1$
	}
	
	@Override
	public String getLabel()
	{
		return "Install Microsoft Redistributable Libraries";//$NON-NLS-1$
	}

	@Override
	public String getDescription()
	{
		return "Install the Microsoft redistributable libraries. These are needed to run bgtool.exe under Windows";
	}

	@Override
	public void tryAutoSetup(IProgressMonitor monitor) throws CoreException
	{
		// do nothing
	}

	@Override
	public boolean isApplicable()
	{
		if (! HostUtils.isWindows())
		{
			return false;
		}
		
		// if the redist path is null, then don't allow running
		String vcRedistPath_32 = getToolPath(pluginPathToExe_32);
		String vcRedistPath_64 = getToolPath(pluginPathToExe_64);
		// The task is applicable only if at least one installer exists under the install location.
		if (vcRedistPath_32 == null && vcRedistPath_64 == null)
		{
			return false;
		}
		
		IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode(Activator.ID);
		Preferences bgBuildPreferenceNode = preferences.node(SETUP_PREFERENCE_NODE);
		
		// The empty default means setup was never completed; any stored value other than
		// RUNTIME_VERSION falls through to the registry check.
		String setupComplete = bgBuildPreferenceNode.get(SETUP_COMPLETE_PREFERENCE, "");
		if (RUNTIME_VERSION.equals(setupComplete))
		{
			return false;
		}

		boolean needsToBeRun = true;
		
		try
		{
			// check the actual components installed
			// there are two possible cases: x86 (32-bit development environment), and x64 (64-bit development environment)
			
			// first, see if the VC runtime shows as present
			// check the registry:
			// HKEY_LOCAL_MACHINE\SOFTWARE\Microsoft\VisualStudio\12.0\VC\Runtimes\x86
			// and look for version.
			// if 64 bit, then check here:
			// HKEY_LOCAL_MACHINE\SOFTWARE\Wow6432Node\Microsoft\VisualStudio\12.0\VC\Runtimes\x86
			
			boolean is64Bit = HostUtils.WindowsIsx64();
			String registryKeyBase_32 = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\VisualStudio\\12.0\\VC\\Runtimes\\x86";
			String registryKeyBase_64 = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Microsoft\\VisualStudio\\12.0\\VC\\Runtimes\\x86";
			
			String registryKeyFull = null;
			// On 64-bit hosts the Wow6432Node key is read instead of the plain one.
			if (is64Bit)
			{
				registryKeyFull = registryKeyBase_64;
			}
			else
			{
				registryKeyFull = registryKeyBase_32;
			}
			
			String key = "Version";
			String value = getValue(registryKeyFull, key);
			
			// now check to see if the versions match
			if (RUNTIME_VERSION.equals(value))
			{
				// if the expected runtime is installed, then do not run
				needsToBeRun = false;
			}
		}
		catch (IOException e)
		{
			// assume setup needs to be run if we could not obtain values
			Activator.reporter.logException(e);
		}

		
		// Stays true when the registry read throws or the version differs, so in both cases the
		// task is offered.
		if (needsToBeRun)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private String getValue(
			String key,
			String name) throws IOException
	{
		String values[] = RegistryUtil.getKeyValuePairs(key);
		// matches() needs the whole entry to match, and the greedy prefix takes the last
		// "Version=" in it; for example, "Version=v12.0.21005.01" yields "v12.0.21005.01". The
		// name is inserted into the pattern as given.
		Pattern p = Pattern.compile(".*" + name + "=(.*)$"); //$NON-NLS-1$ //$NON-NLS-2$
		for (String string : values)
		{
			Matcher m = p.matcher(string);
			if (m.matches())
			{
				return m.group(1);
			}
		}
		
		// The empty result never equals RUNTIME_VERSION, so a missing value counts as not
		// installed.
		return "";
	}

	@Override
	public boolean isProvided()
	{
		return HostUtils.isWindows();
	}


	@Override
	public void invoke(IProgressMonitor monitor) throws CoreException
	{
		// attempt to run the redistributable installer
		boolean is64Bit = false;
		boolean needsElevation = true;
		
		String exePath = null;
		List<String> argList = new ArrayList<String>();
		if (is64Bit)
		{
			exePath = getToolPath(pluginPathToExe_64);
		}
		else
		{
			exePath = getToolPath(pluginPathToExe_32);
		}
		argList.add(exePath);
		
		boolean monitorStreams = false;
		ProcessLauncherParameters params = ProcessLauncherParameters.create(argList);

		try
		{
			IAdminProcess process = ProcessLauncherUtils.launchAndReturnAdminProcess(needsElevation, params, monitorStreams);
			// Blocks until the installer exits, so the preference below is written only after the
			// process has ended, and only when the installer succeeded.
			int exitValue = process.waitForProcess(new NullProgressMonitor());
			process.dispose();
			if (exitValue == 0)
			{
				IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode(Activator.ID);
				Preferences bgBuildPreferenceNode = preferences.node(SETUP_PREFERENCE_NODE);
				bgBuildPreferenceNode.put(SETUP_COMPLETE_PREFERENCE, RUNTIME_VERSION);
				// Persists the node; a failure here is logged, not rethrown.
				preferences.flush();
			}
		}
		catch (CoreException e)
		{
			Activator.reporter.logError("Failed to create process", e);
		}
		catch (BackingStoreException e)
		{
			Activator.reporter.logError("Failed to save preferences", e);
		}
	}


	/**
	 * Get the full path to the desired installer, or null if it does not exist
	 */
	private String getToolPath(String pluginPathToExe) {
		// Installer paths are resolved against the file part of the platform install location URL.
		IPath root = new Path(Platform.getInstallLocation().getURL().getFile());
		IPath path = root.append(pluginPathToExe);
		if (path == null || ! path.toFile().isFile())
		{
			return null;
		}
		
		return path.toOSString();
	}

	@Override
	public int getPriority()
	{
		return 400;
	}
}
