/*
 * Lets the launcher start the Configuration Wizard 2 executable for c8051 parts that no other
 * configurator handles. The constructor collects the part group ids served by deviceDataProvider
 * extensions, records one excluded group, and resolves the install root to derive the executable
 * path. Under a PDE launch the root comes from the dev project map, otherwise from the install
 * path. isApplicable requires the executable to exist and the context's part to qualify. doLaunch
 * starts the executable, preparing Wine first on non-Windows hosts.
 */
package com.pelnelio.studio.internal.launcher.ui.config;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.platform.core.WineUtils;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;
import com.pelnelio.studio.internal.launcher.ui.Activator;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;

@SuppressWarnings("restriction")
public class Config2LaunchHelper implements IHWConfigurationLaunchHelper {

	/**
	 * Install root of the wizard; when it cannot be resolved it stays null, and programPath is
	 * then never set.
	 */
	private IPath rootPath;
	private IPath programPath;
	
	/**
	 * Group ids that have a deviceDataProvider extension; parts in these groups are left to that
	 * configurator.
	 */
	private Set<String> configuratorSupportedGroupIds = new HashSet<String>();
	/**
	 * Groups this helper declines even though they have no deviceDataProvider extension.
	 */
	private Set<String> unsupportedGroupIds = new HashSet<String>();
	
	public Config2LaunchHelper() {
	    IExtensionRegistry registry = Platform.getExtensionRegistry();
	    IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.pelnelio.ide.halconf.core", "deviceDataProvider");
	    for (IConfigurationElement element : elements) {
	    	configuratorSupportedGroupIds.add(element.getAttribute("partGroupId"));
	    }
	    unsupportedGroupIds = new HashSet<String>();
	    unsupportedGroupIds.add("com.pelnelio.mcu.si8051.c8051f970_g");
		// A failure while resolving paths is logged and leaves the paths unset, so isInstalled
		// then returns false.
		try {
			if (DevModeUtils.isPlatformPDELaunch()) {
		        Map<?, ?> projectMap = DevModeUtils.getProjectMap();
		        this.rootPath = (IPath) projectMap.get("com.pelnelio.studio.legacy.config2-feature");
		    } else {
		        this.rootPath = DevUtils.getInstallPath();
		    }
			if (rootPath != null) {
				this.programPath = this.rootPath.append("config2").append("Config2.exe");
			}
		} catch (Exception e) {
			Activator.reporter.logException(e);
		}
	}
	
    public boolean isInstalled() {
        // True only when the path was resolved and the file exists on disk at the time of the
        // call.
        if (programPath == null || !programPath.toFile().exists()) {
            return false;
        }
        return true;
    }
    
	@Override
	public void doLaunch(ILaunchContext context) {
		HostProcessLauncherFactory launcherFactory = new HostProcessLauncherFactory();
		ProcessLauncherParameters params=ProcessLauncherParameters.create(new String[]{programPath.toOSString()});

		// On non-Windows hosts the parameters are adjusted to run through Wine, the two MFC DLLs
		// are installed from Wine's win32 dlls directory, and the MSHFLXGD.OCX file in the config2
		// folder is registered before the process starts.
		if (!HostUtils.isWindows()) {
			WineUtils.updateLauncherParamsForWine(params);
			IPath winRootDir = WineUtils.getWineRootDirectory();
			IPath wineDllDir = winRootDir.append("win32").append("dlls");
			IPath mfc42d = wineDllDir.append("mfc42.dll");
			IPath mfc42ud = wineDllDir.append("mfc42u.dll");
			
			WineUtils.installDll(mfc42d);
			WineUtils.installDll(mfc42ud);
			// register mshflxgd.ocx
			IPath c2dir = rootPath.append("config2");
			IPath ocxPath = c2dir.append("MSHFLXGD.OCX");
			WineUtils.registerDll(ocxPath);
		}
	
		IProcessLauncher launcher = launcherFactory.createProcessLauncher(params);
		try {
			// The process output is not captured, and a launch failure is logged rather than
			// thrown.
			launcher.createProcess(new NullProgressMonitor()).runWithoutOutput();
		} catch (CoreException e) {
			Activator.reporter.logError("Could not launch process.", e);
		}
	}

	@Override
	public String getText() {
		return "Configuration Wizard 2";
	}

	@Override
	public String getTooltip() {
		return Messages.getString("Config2LaunchHelper.tooltip");
	}

	@Override
	public boolean isDefault() {
		return false;
	}

	@Override
	public boolean isApplicable(ILaunchContext context) {
		if (!isInstalled())
		    return false;
		// PART_NAME must be non-empty and contain "c8051" in any letter case. Only the first part
		// descriptor is examined: it must resolve to a known part, and its parent group must be in
		// neither set. For example, a c8051 part whose group has a deviceDataProvider extension
		// gets false.
		String partString = (String)context.get("PART_NAME");
		if (TextUtils.isEmpty(partString)) {
		    return false;
		}
		boolean handled = false;
		if (partString.toLowerCase().contains("c8051")) {
			IPartDescriptor[] parts = context.getParts();
			if (parts != null && parts.length > 0) {
				IPart part = Part.manager().find(parts[0]);
				if (part != null) {
					String partGroupId = parts[0].getParent().getId();
					if (!configuratorSupportedGroupIds.contains(partGroupId) && !unsupportedGroupIds.contains(partGroupId)) {
						handled = true;
					}
				}
			} 
		}
		return handled;
	}

}
