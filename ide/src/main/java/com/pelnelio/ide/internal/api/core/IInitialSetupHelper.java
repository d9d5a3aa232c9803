package com.pelnelio.ide.internal.api.core;

/**
 * Performs a step of the program's initial setup when needed. Contributed through the extension
 * point <code>com.pelnelio.ide.core.initialSetupHelper</code> (attribute <code>class</code>), see
 * {@link InitialSetupUtils}.
 */
public interface IInitialSetupHelper {

	/**
	 * Tells whether the setup step has to be done now; called outside the UI thread.
	 */
	boolean needsSetup();

	/**
	 * Does the setup step; called in the UI thread.
	 */
	void invokeSetup();
}
