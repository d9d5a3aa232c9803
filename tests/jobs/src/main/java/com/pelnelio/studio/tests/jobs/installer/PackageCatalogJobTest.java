/*
 * Reads the registry's category descriptors into a map from id to page type and checks three of
 * them. It then checks the packages the installer module lists on each page and their install
 * states. The package lists are compared as sets of ids, so order and duplicates do not matter.
 */
package com.pelnelio.studio.tests.jobs.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnelio.studio.installer.core.scripting.ISLSInstallerModule;
import com.pelnelio.studio.internal.api.installer.core.EPageType;
import com.pelnelio.studio.internal.api.installer.core.ICategoryDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;
import com.pelnelio.studio.internal.api.installer.core.PackageInstallState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The installation's package catalog (configuration/packages) lists its categories, and the scripting module
 * 'installer' lists its packages by page with their install state in the installation's profile.
 */
public class PackageCatalogJobTest {

	@Test
	public void packagesAndCategoriesAreListedWithTheirInstallState() throws Exception {
		Map<String, EPageType> categories = new HashMap<>();
		// A later category with the same id overwrites an earlier one in the map.
		for (ICategoryDescriptor category : IPackageRegistry.INSTANCE.getAllCategoryDescriptors()) {
			categories.put(category.getId(), category.getPageType());
		}
		assertEquals(EPageType.FIRST_TIME, categories.get("category.firsttime")); //$NON-NLS-1$
		assertEquals(EPageType.PART_SUPPORT, categories.get("category.parts")); //$NON-NLS-1$
		assertEquals(EPageType.TOOLS, categories.get("category.tools")); //$NON-NLS-1$

		ISLSInstallerModule module = Installer.module();
		assertEquals(Set.of("package.full"), ids(module.getFirstTimePackages())); //$NON-NLS-1$
		assertEquals(Set.of("package.standin.efm32"), ids(module.getPartPackages())); //$NON-NLS-1$
		assertEquals(Set.of(Installer.TOOLS, "package.standin.debugger", "package.standin.docs", "product.ide"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				ids(module.getToolPackages()));
		Map<String, PackageInstallState> states = new HashMap<>();
		// Each descriptor is keyed by its id. states.get returns null for a package the module did
		// not report, and null fails the equality checks below.
		module.getPackageStates().forEach((pkg, state) -> states.put(pkg.getId(), state));
		assertEquals(PackageInstallState.INSTALLED, states.get(Installer.TOOLS));
		// product.studio is on none of the pages checked above, so the states cover more than
		// those lists.
		assertEquals(PackageInstallState.INSTALLED, states.get("product.studio")); //$NON-NLS-1$
		assertEquals(PackageInstallState.NOT_INSTALLED, states.get("package.standin.debugger")); //$NON-NLS-1$
		assertEquals(PackageInstallState.NOT_INSTALLED, states.get("package.standin.efm32")); //$NON-NLS-1$
	}

	private static Set<String> ids(List<IPackageDescriptor> packages) {
		// Collecting to a set drops duplicate ids; a list naming the same package twice still
		// equals a one-element set.
		return packages.stream().map(IPackageDescriptor::getId).collect(Collectors.toSet());
	}
}
