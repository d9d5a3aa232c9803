/*
 * Runs one scenario against the update manager in a fixed order. It first gets fresh update info
 * and checks which packages and units it reports and their old and new versions. It then reads
 * release notes for the installed tools unit, applies the updates through an installer built on
 * the same profile, and checks the installed versions. Last, in a finally block, it queues a
 * reinstall of every unit that was installed before. Installer supplies the ids, the
 * installed-version lookup and the runner for queued work.
 */
package com.pelnelio.studio.tests.jobs.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.installer.core.CoreInstallerProvider;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.installer.core.releasenotes.P2ReleaseNotesReader;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.updates.IUpdateManager;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;
import org.junit.jupiter.api.Test;

/**
 * Checking for updates finds the newer Stand-in Tools of the update site with its release notes, and classes the
 * updated program feature that no package holds as a core product unit; applying the updates installs the newer
 * versions. The test puts the older versions back.
 */
public class UpdatesJobTest {

	private static final String CORE_IU = "com.pelnelio.standin.core.feature.group"; //$NON-NLS-1$

	@Test
	public void findsAndAppliesTheNewerVersion() throws Exception {
		// Resets before querying so that the info checked below comes from this call alone and not
		// from an earlier check.
		IUpdateManager.INSTANCE.resetLatestPackageUpdatesInfo();
		PackageUpdatesInfo info = IUpdateManager.INSTANCE.updatePackageMetadata(new NullProgressMonitor());
		// Re-keys the map by package id so that lookups can use plain strings. Each value pairs
		// the installed version (first, 1.0.0) with the available one (second, 1.1.0).
		// Collectors.toMap throws IllegalStateException if two descriptors share an id.
		Map<String, Pair<Version, Version>> versions = info.getPackageVersionMap().entrySet().stream()
				.collect(Collectors.toMap(e -> e.getKey().getId(), Map.Entry::getValue));
		assertEquals(Set.of(Installer.TOOLS), info.getUpdatedPackages().stream().map(IPackageDescriptor::getId)
				.collect(Collectors.toSet()));
		assertEquals("1.0.0", versions.get(Installer.TOOLS).first.toString()); //$NON-NLS-1$
		assertEquals("1.1.0", versions.get(Installer.TOOLS).second.toString()); //$NON-NLS-1$
		// The updated feature must be counted as a core product unit, and the external set must
		// stay empty, so it is not counted twice.
		assertEquals(Set.of(CORE_IU), ids(info.getUpdatedCoreProductIUs()));
		assertEquals(Set.of(), ids(info.getUpdatedExternalIUs()));

		// The keys of the updates map are the units installed now, so this finds the 1.0.0 tools
		// unit. orElse(null) lets assertNotNull report a readable failure instead of
		// NoSuchElementException.
		IInstallableUnit installedTools = info.getUpdatesMap().keySet().stream()
				.filter(iu -> iu.getId().equals(Installer.TOOLS_IU)).findFirst().orElse(null);
		assertNotNull(installedTools);
		// Only one unit is passed in, so only the first notes entry is read.
		P2ReleaseNotesReader.ReleaseNotes notes = new P2ReleaseNotesReader(Set.of(installedTools), info.getUpdatesMap(),
				new NullProgressMonitor()).getReleaseNotes().get(0);
		assertTrue(notes.getNotes().contains("1.1.0"), notes.getNotes()); //$NON-NLS-1$
		assertTrue(notes.getChanges().contains("1.0.0 to 1.1.0"), notes.getChanges()); //$NON-NLS-1$

		// The rollback runs in finally, so it also happens when applying the updates or an
		// assertion fails.
		try {
			IUpdateManager.INSTANCE.applyUpdates(info, new CoreInstallerProvider(
					P2InstallerUtils.getProvisioningAgent(), info.getProfileId(), false), new NullProgressMonitor());
			assertEquals(Set.of("1.1.0"), Installer.installedVersions(Installer.TOOLS_IU)); //$NON-NLS-1$
			assertEquals(Set.of("1.1.0"), Installer.installedVersions(CORE_IU)); //$NON-NLS-1$
		} finally {
			// Each unit is removed by id and then queued again pinned to its old version as
			// id/version, e.g. the tools unit at 1.0.0. Nothing changes until Installer.run
			// executes the queue.
			CoreInstaller installer = new CoreInstaller();
			for (IInstallableUnit iu : info.getUpdatesMap().keySet()) {
				installer.queueRemoveIUs(info.getProfileId(), new String[] { iu.getId() });
				installer.queueInstallIUs(info.getProfileId(), new String[] { iu.getId() + '/' + iu.getVersion() });
			}
			Installer.run(installer);
		}
		// Checks that the rollback worked; this line is reached only when the try block succeeded.
		assertEquals(Set.of("1.0.0"), Installer.installedVersions(Installer.TOOLS_IU)); //$NON-NLS-1$
	}

	/**
	 * Reduces units to their ids in a set, so order and duplicate ids do not affect the equality
	 * checks.
	 */
	private static Set<String> ids(java.util.Collection<IInstallableUnit> ius) {
		return ius.stream().map(IInstallableUnit::getId).collect(Collectors.toSet());
	}
}
