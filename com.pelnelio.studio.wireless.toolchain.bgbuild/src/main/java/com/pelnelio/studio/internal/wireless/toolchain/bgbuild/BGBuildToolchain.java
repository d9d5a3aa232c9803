/*
 * Defines the toolchain type for BgBuild: a BaseToolchain built from a descriptor and a providing
 * bundle id, plus the fixed id that the detector stamps onto its descriptors.
 */
package com.pelnelio.studio.internal.wireless.toolchain.bgbuild;

import com.pelnelio.ide.internal.api.toolchain.core.BaseToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;

public class BGBuildToolchain extends BaseToolchain implements IToolchain
{
	public static final String BGBUILD_TOOLCHAIN_ID = "com.pelnelio.ide.wireless.toolchain.bgbuild"; //$NON-NLS-1$

	public BGBuildToolchain(IToolchainDescriptor desc, String providingBundleId)
	{
		super(desc, providingBundleId);
	}
	
}
