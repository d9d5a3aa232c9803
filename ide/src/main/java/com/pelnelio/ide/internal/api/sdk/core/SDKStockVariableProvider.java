/*
 * Fills a caller's variable map with the common variables plus the id, version and folder of one
 * SDK; INSTANCE is the shared provider.
 */
package com.pelnelio.ide.internal.api.sdk.core;

import com.pelnelio.ide.internal.api.variables.core.BaseStockVariableProvider;

import java.util.Map;

import org.eclipse.core.runtime.IPath;

/**
 * Provides the common variables and those of an SDK, for the content the SDK describes:
 * <ul>
 * <li><code>sdkId</code> - the SDK's id,</li>
 * <li><code>sdkVersion</code> - its version, if known,</li>
 * <li><code>sdkInstallDir</code> - its folder, '/'-separated.</li>
 * </ul>
 */
public class SDKStockVariableProvider extends BaseStockVariableProvider {

	public static final SDKStockVariableProvider INSTANCE = new SDKStockVariableProvider();

	private static final String VAR_SDK_ID = "sdkId"; //$NON-NLS-1$

	private static final String VAR_SDK_VERSION = "sdkVersion"; //$NON-NLS-1$

	private static final String VAR_SDK_INSTALL_DIR = "sdkInstallDir"; //$NON-NLS-1$

	protected SDKStockVariableProvider() {
	}

	/**
	 * Puts the common variables and the SDK's variables into the map.
	 */
	public void setSDKVariables(ISDK sdk, Map<String, Object> variables) {
		// Common variables go in first, so an SDK variable with the same name replaces a common
		// one.
		setCommonVariables(variables);
		variables.put(VAR_SDK_ID, sdk.getId());
		// A missing version or path leaves its key out, and any value the map already held under
		// that key stays.
		if (sdk.getVersion() != null) {
			variables.put(VAR_SDK_VERSION, sdk.getVersion().toString());
		}
		IPath path = sdk.getInstallationPath();
		if (path != null) {
			variables.put(VAR_SDK_INSTALL_DIR, path.toString());
		}
	}

}
