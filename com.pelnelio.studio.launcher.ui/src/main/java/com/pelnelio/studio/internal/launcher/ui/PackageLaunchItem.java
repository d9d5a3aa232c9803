/*
 * Starts a product package's installed executable as a separate host process. launch(context)
 * builds the path from the install root, the product's optional relative path and the host
 * executable name, and fails if no file is found there. It then passes that path and the package's
 * optional argument string to the private launch, which splits the arguments and runs the process.
 * The argument string first has its variables resolved against the launch context. Descriptors
 * that are not product descriptors make launch do nothing.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.process.core.CommandLineArguments;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.api.variables.core.IVariableLookup;
import com.pelnelio.ide.internal.api.variables.core.VariableSubstitutionEngine;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IProductDescriptor;
import com.pelnelio.studio.internal.api.launcher.AbstractPackageLaunchItem;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.launcher.core.Activator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Item implementation that starts the installed executable of a product package when launched.
 *
 */
public class PackageLaunchItem extends AbstractPackageLaunchItem {

  public PackageLaunchItem(final IPackageDescriptor descriptor) {
    super(descriptor);
  }

  @Override
  public void launch(final ILaunchContext context) {
    IPath installPath = null;
    // Only product descriptors carry a launcher name and installation path, so any other
    // descriptor is silently skipped.
    if (descriptor instanceof IProductDescriptor) {
      final IProductDescriptor productDescriptor = (IProductDescriptor) descriptor;
      // The launcher name is turned into the host's executable file name before it is appended to
      // the path.
      final String executableName =
        HostUtils.createExecutableName(productDescriptor.getLauncherName());
      // Arguments are resolved before the path is checked, so substitution runs even when the
      // executable later turns out to be missing.
      final String launchArguments = getLaunchArguments(context);
      installPath = DevUtils.getInstallPath();
      final IPath relativePath = productDescriptor.getInstallationRelativePath();
      // A product without a relative path sits directly under the install root; root R, relative
      // path tools and launcher name tool give R/tools/tool, with any host-specific executable
      // naming applied to the last part.
      if (relativePath != null) {
        installPath = installPath.append(relativePath);
      }
      installPath = installPath.append(executableName);
      // Anything that is not an existing regular file aborts with IllegalStateException instead of
      // trying to start it.
      if (installPath == null || !installPath.toFile().isFile()) {
        throw new IllegalStateException("Could not find executable to launch: " + installPath);
      }
      launch(installPath, launchArguments);
    }
  }

  /**
   * Get the arguments for an item launching as a single string.
   *
   * @param context
   * @return Launch arguments or null to not provide arguments.
   */
  private String getLaunchArguments(final ILaunchContext context) {
    // The raw argument text comes from the descriptor's launchItemArguments property; an absent or
    // empty value means the executable gets no arguments.
    final String property = (String) descriptor.getProperty("launchItemArguments");
    if (property == null || property.isEmpty()) {
      return null;
    } else {
      // The lookup lists no variable names and answers each requested name with the matching value
      // from the launch context.
      return new VariableSubstitutionEngine().substitute(property, new IVariableLookup() {
        @Override
        public Collection<String> getVariableNames() {
          return Collections.emptySet();
        }

        @Override
        public Object getValue(final String name) {
          return context.get(name);
        }
      });
    }
  }

  /**
   * Launch the item using the given executable path and string of arguments.
   *
   * @param executablePath
   * @param launchArguments
   */
  private void launch(final IPath executablePath, final String launchArguments) {
    final List<String> paramStrings = new ArrayList<String>();
    // The executable path is the first element of the command array, followed by the arguments
    // produced by CommandLineArguments.createFromCommandLine.
    paramStrings.add(executablePath.toOSString());
    if (launchArguments != null) {
      paramStrings.addAll(CommandLineArguments.createFromCommandLine(launchArguments));
    }

    final HostProcessLauncherFactory factory = new HostProcessLauncherFactory();
    final ProcessLauncherParameters params =
      ProcessLauncherParameters.create(paramStrings.toArray(new String[paramStrings.size()]));
    final IProcessLauncher launcher = factory.createProcessLauncher(params);
    try {
      // The process runs with a no-op progress monitor and without its output; a CoreException
      // from starting it is only logged, so the caller of launch sees no failure.
      launcher.createProcess(new NullProgressMonitor()).runWithoutOutput();
    } catch (final CoreException e) {
      Activator.reporter.logError("Could not launch process.", e);
    }
  }

  @Override
  public boolean hasNewContent() {
    return false;
  }

  @Override
  public String getId() {
    // The display text doubles as the identifier, so two items with the same text share an id.
    return getText();
  }
}
