/*
 * Fills a caller's variable map with three host values under fixed names, for use in variable
 * substitution. The one shared instance is reached through INSTANCE.
 */
package com.pelnelio.ide.internal.api.variables.core;

import com.pelnelio.ide.internal.api.core.DevUtils;

import java.util.Map;

import org.eclipse.core.runtime.Platform;

/**
 * Provides the variables every content description may use:
 * <ul>
 * <li><code>installDir</code> - the installation's root folder (holding plugins/), '/'-separated,</li>
 * <li><code>os</code> - the host OS as the platform names it (win32, linux, macosx),</li>
 * <li><code>arch</code> - the host architecture as the platform names it (e.g. x86_64).</li>
 * </ul>
 */
public class BaseStockVariableProvider {

	public static final BaseStockVariableProvider INSTANCE = new BaseStockVariableProvider();

	public static final String VAR_INSTALL_DIR = "installDir"; //$NON-NLS-1$

	public static final String VAR_OS = "os"; //$NON-NLS-1$

	public static final String VAR_ARCH = "arch"; //$NON-NLS-1$

	/**
	 * Protected, so subclasses can still be made, while other callers use INSTANCE.
	 */
	protected BaseStockVariableProvider() {
	}

	/**
	 * Puts the common variables into the map.
	 */
	public void setCommonVariables(Map<String, Object> variables) {
		// Existing entries under these names are overwritten, because put replaces the value. The
		// install path is stored as the string its toString gives.
		variables.put(VAR_INSTALL_DIR, DevUtils.getInstallPath().toString());
		variables.put(VAR_OS, Platform.getOS());
		variables.put(VAR_ARCH, Platform.getOSArch());
	}
}
