/*
 * Callback contract for a CoreInstaller run on one profile: each stage is bracketed by a
 * PreInstallEvent and a PostInstallEvent carrying the profile id, and the post event also carries
 * any failure. A listener can stop a stage from preStage but not from postStage.
 */
package com.pelnelio.ide.internal.api.installer.core;

import org.eclipse.core.runtime.CoreException;

/**
 * Told before and after each stage a {@link CoreInstaller} runs on a profile.
 */
public interface ICoreInstallerListener {

	/**
	 * The stages of an installation run on one profile. {@link #BOUNDARY} opens and closes the run; the
	 * others follow in the order REMOVAL, INSTALL, UPDATE.
	 */
	public enum Stage {
		/**
		 * The declared order differs from the run order given above, so ordinal or compareTo
		 * cannot be used to sort stages by when they run.
		 */
		INSTALL, REMOVAL, UPDATE, BOUNDARY
	}

	/**
	 * Sent before a stage starts.
	 */
	public static class PreInstallEvent {
		public final String profileId;
		public final Stage stage;

		public PreInstallEvent(String profileId, Stage stage) {
			this.profileId = profileId;
			this.stage = stage;
		}
	}

	/**
	 * Sent after a stage ends; {@link #exception} is null when the stage succeeded.
	 */
	public static class PostInstallEvent {
		public final String profileId;
		public final Stage stage;
		public final Throwable exception;

		public PostInstallEvent(String profileId, Stage stage, Throwable exception) {
			this.profileId = profileId;
			this.stage = stage;
			this.exception = exception;
		}
	}

	/**
	 * A CoreException thrown here stops the run before the stage starts.
	 */
	public void preStage(PreInstallEvent event) throws CoreException;

	/**
	 * A CoreException thrown here is logged; the run goes on.
	 */
	public void postStage(PostInstallEvent event) throws CoreException;
}
