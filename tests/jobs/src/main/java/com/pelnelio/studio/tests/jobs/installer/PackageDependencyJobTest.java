/*
 * Creates a session of the installer module and marks only package.standin.debugger for install.
 * It then builds a workload from the current installation state. The features to install are read
 * for the effective profile's id and compared as a set of ids, which must include the docs feature
 * group as well.
 */
package com.pelnelio.studio.tests.jobs.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnelio.studio.installer.core.scripting.ISLSInstallerModule;
import com.pelnelio.studio.installer.core.scripting.ISLSInstallerModule.Feature;
import com.pelnelio.studio.installer.core.scripting.ISLSInstallerModule.Session;
import com.pelnelio.studio.installer.core.scripting.ISLSInstallerModule.Workload;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * Marking a package for install in a session of the scripting module 'installer' also selects the package it
 * includes: the workload installs the features of both.
 */
public class PackageDependencyJobTest {

	@Test
	public void selectingAPackageSelectsWhatItIncludes() throws Exception {
		ISLSInstallerModule module = Installer.module();
		Session session = module.createSession(new NullProgressMonitor());
		session.markInstall(List.of("package.standin.debugger")); //$NON-NLS-1$
		Workload workload = module.getCurrentInstallationState().createWorkload(session, new NullProgressMonitor());
		// The workload is split by profile id, and the entry for the effective profile is used. A
		// missing entry would throw NullPointerException here.
		List<Feature> toInstall = workload.getProductWorkloads().get(Installer.profile().getProfileId())
				.getFeaturesToInstall();
		assertEquals(Set.of("com.pelnelio.standin.debugger.feature.group", "com.pelnelio.standin.docs.feature.group"), //$NON-NLS-1$ //$NON-NLS-2$
				toInstall.stream().map(Feature::getId).collect(Collectors.toSet()));
	}
}
