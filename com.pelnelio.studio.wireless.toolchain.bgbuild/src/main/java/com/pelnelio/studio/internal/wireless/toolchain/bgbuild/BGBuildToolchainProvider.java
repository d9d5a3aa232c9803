/*
 * Supplies BgBuild toolchains to the toolchain framework: StockToolchainProvider hands
 * createEntity a descriptor and a bundle id, and this override returns a BGBuildToolchain built
 * from them.
 */
package com.pelnelio.studio.internal.wireless.toolchain.bgbuild;

import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainProvider;
import com.pelnelio.ide.internal.api.toolchain.core.StockToolchainProvider;

import org.eclipse.core.runtime.CoreException;

public class BGBuildToolchainProvider extends StockToolchainProvider implements IToolchainProvider
{
	@Override
	protected IToolchain createEntity(IToolchainDescriptor desc, String providingBundleId) throws CoreException
	{
		return new BGBuildToolchain(desc, providingBundleId);
	}
}
