/*
 * Wraps a product descriptor as a package configuration whose installer listener runs a
 * post-install application after the product's own profile finishes the boundary stage without
 * error. getInstallerListener combines an optional subclass listener with this check, and calls
 * the subclass listener first at both stages. The post-install step starts the product's launcher
 * with the application named by the descriptor's "postInstallApplication" property. It echoes and
 * collects the launcher's output, and logs an error when the launch fails or the exit code is
 * non-zero.
 */
package com.pelnelio.studio.internal.api.installer.core.config;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerListener;
import com.pelnelio.ide.internal.api.process.core.BaseProcessStreamLineMonitor;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.ITaskStreamMonitor;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherUtils;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfigurationProvider;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationState;
import com.pelnelio.studio.internal.api.installer.core.IProductDescriptor;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;
import com.pelnelio.studio.internal.installer.core.Activator;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ProductPackageConfiguration extends BasePackageConfiguration
{
	public ProductPackageConfiguration(IPackageInstallationState state, IPackageConfigurationProvider confProvider, IProductDescriptor pkg) 
	{
		super(state, confProvider, pkg);
	}

	@Override
	public IPackageConfiguration copy() 
	{
		// The copy shares the same state, provider and descriptor objects rather than duplicating
		// them.
		return new ProductPackageConfiguration(state, confProvider, (IProductDescriptor) pkg);
	}

	@Override
	public IPackageConfiguration copy(InstallRegistryInfo regInfo)
	{
		// The registry info argument is not used, so this gives the same result as copy().
		return new ProductPackageConfiguration(state, confProvider, (IProductDescriptor) pkg);
	}
	
	@Override
	public final ICoreInstallerListener getInstallerListener() 
	{
		// Read once when the listener is built, so a later change in the subclass hook does not
		// affect a listener already handed out.
		final ICoreInstallerListener specific = getSpecificInstallerListener();
		
		return new ICoreInstallerListener() 
		{
			
			@Override
			public void preStage(PreInstallEvent event) throws CoreException {
				if (specific != null)
					specific.preStage(event);
			}

			@Override
			public void postStage(PostInstallEvent event) throws CoreException {
				if (specific != null)
					specific.postStage(event);
				
				// Pre-stage events and non-boundary stages never trigger the post-install run.
				if (event.stage != Stage.BOUNDARY)
					return;
				
				if (event.exception != null)
					return;
				
				IProductDescriptor product = (IProductDescriptor) pkg;
				
				// Events for any profile other than the product's own are ignored.
				if (!event.profileId.equals(product.getProductProfileId()))
					return;
				
				String application = (String) pkg.getProperty("postInstallApplication");
				if (TextUtils.isEmpty(application))
					return;
				
				IPath launcherPath = product.getLauncherPath(true);
				
				// Without a launcher there is nothing to start, so the step is skipped silently.
				if (launcherPath == null) {
					return;
				}
				
				
				runPostInstallActions(product, application, launcherPath);
			}
		};
	}
	
	/**
	 * Subclasses override this to receive stage events before the post-install check; null means
	 * no extra listener.
	 */
	protected ICoreInstallerListener getSpecificInstallerListener()
	{
		return null;
	}

	private void runPostInstallActions(IProductDescriptor product, String application, IPath launcherPath) 
	{
		try 
		{
			String profile = product.getProductProfileId();
			
			final StringBuilder sb = new StringBuilder();
			
			// The installation directory is the launcher's parent, e.g. launcher /opt/app/studio
			// gives -installation=/opt/app.
			int exit = ProcessLauncherUtils.launchAndMonitorStandardStreams(
				new HostProcessLauncherFactory().createProcessLauncher(
					ProcessLauncherParameters.create(
							launcherPath.toOSString(),
							"-nosplash",
							"--launcher.suppressErrors",
							"-application",
							application,
							"-installation=" + launcherPath.removeLastSegments(1).toOSString(),
							"-profile=" + profile
						)
				), new NullProgressMonitor(), new ITaskStreamMonitor[] {
						new BaseProcessStreamLineMonitor() {
							public void handleLine(String text,
									boolean standardError)
									throws InterruptedException {
								System.out.println(text);
								// Lines from both standard output and standard error are collected
								// so a failure log can include the full output.
								sb.append(text).append('\n');
							}
					}
				});
			
			if (exit != 0)
				Activator.reporter.logError(MessageFormat.format(
					"Non-zero exit code ({0}) running {1} in {2}:\n{3}", 
					exit,
					application,
					launcherPath.toOSString(),
					sb.toString()
						));
		}
		catch (CoreException e)
		{
			// Launch failures are logged and not rethrown, so postStage completes normally.
			Activator.reporter.logError(MessageFormat.format(
					"Failed to launch post-install application {0} in {1} for {2}", 
					application,
					launcherPath,
					product.getLabel()), e);
		}
		
	}
}
