/*
 * Loads every setup task contributed to the extension point by instantiating its class attribute,
 * then checks the bgbuild task's priority and host-dependent availability.
 */
package com.pelnelio.studio.tests.jobs.toolchain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.core.ISetupTask;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

/**
 * The setup tasks contributed at com.pelnelio.ide.core.setupTask are found and made from their
 * class, as the launcher's setup-task list reads them; the bgbuild runtime task is provided only on
 * Windows.
 */
public class SetupTasksJobTest {

	@Test
	public void contributedSetupTasksAreFound() throws Exception {
		List<ISetupTask> tasks = new ArrayList<ISetupTask>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("com.pelnelio.ide.core.setupTask")) { //$NON-NLS-1$
			// A contribution whose class does not implement ISetupTask fails here with a
			// ClassCastException.
			tasks.add((ISetupTask) element.createExecutableExtension("class")); //$NON-NLS-1$
		}
		// Yields null when no task has this id, so the next assertion's message lists every task
		// that was loaded.
		ISetupTask bgbuild = tasks.stream().filter(t -> "bgbuildSetupTask.0.1".equals(t.getId())).findFirst().orElse(null); //$NON-NLS-1$
		assertNotNull(bgbuild, tasks.toString());
		assertEquals(400, bgbuild.getPriority());
		// The task must be provided on a Windows host and not provided on any other host.
		assertEquals(HostUtils.isWindows(), bgbuild.isProvided());
		// Applicability is asserted only on non-Windows hosts.
		if (!HostUtils.isWindows()) {
			assertFalse(bgbuild.isApplicable());
		}
	}

}
