/*
 * Adds the shared perspective listener instance to the update manager once, during workbench early
 * startup, so update results fired afterwards reach it.
 */
package com.pelnelio.studio.internal.installer.ui.update;

import com.pelnelio.studio.internal.api.installer.core.updates.IUpdateManager;

import org.eclipse.ui.IStartup;

/**
 * Registers {@link SLSPerspectiveUpdateSequenceListener#INSTANCE} with the update manager when the workbench starts,
 * so that updates found while another perspective is shown are announced over its menu bar.
 */
public class UpdateSequenceListenerStartup implements IStartup {

	@Override
	public void earlyStartup() {
		IUpdateManager.INSTANCE.addUpdateSequenceListener(SLSPerspectiveUpdateSequenceListener.INSTANCE);
	}
}
