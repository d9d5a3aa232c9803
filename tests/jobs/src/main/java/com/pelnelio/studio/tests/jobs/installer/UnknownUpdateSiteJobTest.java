/*
 * Adds a file: URI for a folder that does not exist under the install path to the static
 * studioRepos list of SLSP2UpdateSites, using reflection. It then expects Installer.apply to throw
 * a CoreException with an ERROR status that has a child naming that URI. In finally the URI is
 * taken out of the list and out of the p2 metadata and artifact repository managers, so later
 * tests do not meet it there.
 */
package com.pelnelio.studio.tests.jobs.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.installer.core.SLSP2UpdateSites;
import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;
import com.pelnelio.studio.internal.api.installer.core.PackageInstallState;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.junit.jupiter.api.Test;

/**
 * With an update site that does not exist among the installation's update sites, installing a package fails with
 * the installer's error status naming that site, and nothing is installed. The installation reads its update sites
 * from server.properties once; the test adds the unknown site to that list for its duration.
 */
public class UnknownUpdateSiteJobTest {

	private static final String DEBUGGER = "package.standin.debugger"; //$NON-NLS-1$

	@Test
	@SuppressWarnings("unchecked")
	public void installingFailsWithTheInstallersErrorStatus() throws Exception {
		// getDeclaredField with setAccessible reaches the field even if it is not public.
		// get(null) reads it as a static field.
		Field field = SLSP2UpdateSites.class.getDeclaredField("studioRepos"); //$NON-NLS-1$
		field.setAccessible(true);
		List<URI> sites = (List<URI>) field.get(null);
		URI unknown = DevUtils.getInstallPath().append("no-such-site").toFile().toURI(); //$NON-NLS-1$
		// The list is changed in place, so every later reader of the field sees the extra site
		// until finally removes it.
		sites.add(unknown);
		try {
			CoreException e = assertThrows(CoreException.class,
					() -> Installer.apply(DEBUGGER, PackageWorkState.INSTALL));
			IStatus status = e.getStatus();
			assertEquals(IStatus.ERROR, status.getSeverity());
			assertEquals("Could not load the update sites", status.getMessage()); //$NON-NLS-1$
			// Only the child statuses are searched; the top-level message is the general one
			// checked above.
			assertTrue(Arrays.stream(status.getChildren()).anyMatch(s -> s.getMessage().contains(unknown.toString())),
					status.toString());
			// The package still counts as not installed, read from an installation state created
			// after the failure.
			assertEquals(PackageInstallState.NOT_INSTALLED, IPackageRegistry.INSTANCE
					.createPackageInstallationState(new NullProgressMonitor())
					.getInstallState(IPackageRegistry.INSTANCE.findDescriptor(DEBUGGER)));
		} finally {
			sites.remove(unknown);
			IProvisioningAgent agent = P2InstallerUtils.getProvisioningAgent();
			((IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME))
					.removeRepository(unknown);
			((IArtifactRepositoryManager) agent.getService(IArtifactRepositoryManager.SERVICE_NAME))
					.removeRepository(unknown);
		}
	}
}
