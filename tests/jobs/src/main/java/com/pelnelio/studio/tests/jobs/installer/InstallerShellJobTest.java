/*
 * Runs installer commands through a Felix command session taken from the OSGi CommandProcessor
 * service. Each string goes through the shell's parser, and the results come back as Java objects.
 * The profile's root units are recorded before any change. In finally they are restored, the extra
 * update site is removed, the session is closed, and the service reference is released.
 */
package com.pelnelio.studio.tests.jobs.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.PackageInstallState;
import com.pelnelio.studio.tests.jobs.installerui.AddRemoveJobTest;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.felix.service.command.CommandProcessor;
import org.apache.felix.service.command.CommandSession;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * The scripting module 'installer' as the shell of the OSGi console offers it: typed commands list the update sites
 * and add and remove one, list the tool packages and their install states, create a session, name the id that no
 * package or feature has, and mark Stand-in Tools for removal and apply it with the updates. The test puts the
 * profile's root units back.
 */
public class InstallerShellJobTest {

	@Test
	public void installerCommandsRunInTheShell() throws Exception {
		BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
		ServiceReference<CommandProcessor> reference = context.getServiceReference(CommandProcessor.class);
		// The session reads and writes the process's standard streams.
		CommandSession shell = context.getService(reference).createSession(System.in, System.out, System.err);
		// The site is the file: URI of the other-site folder under the install path.
		String site = DevUtils.getInstallPath().append("other-site").toFile().toURI().toString(); //$NON-NLS-1$
		Set<IInstallableUnit> before = AddRemoveJobTest.roots();
		try {
			// The list from before the add is kept, so the removal can be checked as giving back
			// exactly that list.
			List<?> sites = (List<?>) shell.execute("installer:getUpdateSites"); //$NON-NLS-1$
			shell.execute("installer:addUpdateSite " + site); //$NON-NLS-1$
			assertTrue(((List<?>) shell.execute("installer:getUpdateSites")).contains(site)); //$NON-NLS-1$
			shell.execute("installer:removeUpdateSite " + site); //$NON-NLS-1$
			assertEquals(sites, shell.execute("installer:getUpdateSites")); //$NON-NLS-1$

			assertTrue(((List<?>) shell.execute("installer:getToolPackages")).stream() //$NON-NLS-1$
					.anyMatch(pkg -> Installer.TOOLS.equals(((IPackageDescriptor) pkg).getId())));
			// The keys are package descriptors, mapped to their ids so the states can be looked up
			// by string. toMap throws if two descriptors share an id.
			Map<String, Object> states = ((Map<?, ?>) shell.execute("installer:getPackageStates")).entrySet().stream() //$NON-NLS-1$
					.collect(Collectors.toMap(e -> ((IPackageDescriptor) e.getKey()).getId(), Map.Entry::getValue));
			assertEquals(PackageInstallState.INSTALLED, states.get(Installer.TOOLS));
			assertEquals(PackageInstallState.NOT_INSTALLED, states.get("package.standin.debugger")); //$NON-NLS-1$

			// The session is stored in the shell variable s, and later commands call its methods
			// as $s.
			shell.execute("s = installer:createSession null"); //$NON-NLS-1$
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
					() -> shell.execute("$s markInstall [no.such.feature]")); //$NON-NLS-1$
			assertEquals("no such package or feature: no.such.feature", e.getMessage()); //$NON-NLS-1$
			// Stand-in Tools 1.0.0 is installed and its update 1.1.0 offered: the removal also applies the updates
			shell.execute("$s markRemove [" + Installer.TOOLS + "]"); //$NON-NLS-1$ //$NON-NLS-2$
			shell.execute("installer:updateInstallationMetadata null"); //$NON-NLS-1$
			shell.execute("installer:updateInstallation $s null"); //$NON-NLS-1$
			assertEquals(Set.of(), Installer.installedVersions(Installer.TOOLS_IU));
		} finally {
			// Removing the site again in finally also covers a failure between the add and the
			// remove above.
			shell.execute("installer:removeUpdateSite " + site); //$NON-NLS-1$
			shell.close();
			context.ungetService(reference);
			// restore puts back the root units recorded in before, which undoes the removal of the
			// tools package.
			AddRemoveJobTest.restore(before);
		}
	}
}
