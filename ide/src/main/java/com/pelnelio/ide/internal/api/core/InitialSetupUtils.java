/*
 * Creates each helper contributed to the initial setup extension point, asks whether it needs
 * setup and, if so or when forced, runs its setup on the UI thread while the caller waits. Helpers
 * run one at a time in registry order, each wrapped in SafeRunner so a failing helper is logged
 * and the rest still run.
 */
package com.pelnelio.ide.internal.api.core;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Runs the initial setup helpers ({@link IInitialSetupHelper}) contributed to the extension point
 * <code>com.pelnelio.ide.core.initialSetupHelper</code> (any element with a <code>class</code>
 * attribute).
 */
public class InitialSetupUtils {

	public static final String INITIAL_SETUP_HELPER_EXTENSION = "com.pelnelio.ide.core.initialSetupHelper"; //$NON-NLS-1$

	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$

	private InitialSetupUtils() {
	}

	/**
	 * Asks every helper whether it needs setup and lets those that do perform it, one after the
	 * other, in the UI thread. Returns when all are done.
	 *
	 * @param force
	 *            true to invoke every helper whether it needs setup or not
	 */
	public static void ensureSetup(final boolean force) {
		IConfigurationElement[] elements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(INITIAL_SETUP_HELPER_EXTENSION);
		for (final IConfigurationElement element : elements) {
			SafeRunner.run(new ISafeRunnable() {
				@Override
				public void run() throws Exception {
					// A helper instance is created on every ensureSetup call, so needsSetup is
					// always asked of a fresh object.
					IInitialSetupHelper helper = (IInitialSetupHelper) element.createExecutableExtension(ATTR_CLASS);
					if (force || helper.needsSetup()) {
						invokeInUIThread(helper);
					}
				}
			});
		}
	}

	private static void invokeInUIThread(final IInitialSetupHelper helper) {
		Runnable invoke = new Runnable() {
			@Override
			public void run() {
				SafeRunner.run(new ISafeRunnable() {
					@Override
					public void run() throws Exception {
						helper.invokeSetup();
					}
				});
			}
		};
		Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : null;
		if (display != null && !display.isDisposed()) {
			// syncExec blocks until the UI thread has run the setup; with no usable display, as
			// when headless, the setup runs on the calling thread instead.
			display.syncExec(invoke);
		} else {
			invoke.run();
		}
	}
}
