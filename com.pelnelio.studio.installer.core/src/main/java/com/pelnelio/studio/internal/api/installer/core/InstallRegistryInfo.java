package com.pelnelio.studio.internal.api.installer.core;

import com.pelnelio.ide.internal.api.kit.core.IKitManager;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.kit.core.KitManager;
import com.pelnelio.ide.internal.part.core.PartManager;
import com.pelnelio.studio.internal.installer.core.PackageRegistry;

/**
 * Groups the registries involved in the installation process:
 * <ul>
 * <li>the package registry to keep track of the content of the SDK</li>
 * <li>the part manager to account for available and installed parts</li>
 * <li>the kit manager to account for available and installed kits</li>
 * </ul>
 * {@link #CURRENT} holds the registries in use, {@link #STAGING} holds a
 * separate set of staging registries.
 */
public class InstallRegistryInfo {
	/**
	 * Uses the registries already in use, so changes made through CURRENT affect the live SDK,
	 * parts and kits.
	 */
	public static InstallRegistryInfo CURRENT = new InstallRegistryInfo(IPackageRegistry.INSTANCE, 
			Part.manager(), Kit.manager());
	/**
	 * Built once when the class loads and shared by every caller until the JVM exits.
	 */
	public static InstallRegistryInfo STAGING = createStaging();

	private final IPackageRegistry pkgRegistry;
	private final IPartManager partManager;
	private final IKitManager kitManager;

	public InstallRegistryInfo(IPackageRegistry pkgRegistry, IPartManager partManager, IKitManager kitManager) {
		this.pkgRegistry = pkgRegistry;
		this.partManager = partManager;
		this.kitManager = kitManager;
	}

	/**
	 * The staging kit manager is given the staging part manager, so staged kits look up parts
	 * there and not in Part.manager().
	 */
	private static InstallRegistryInfo createStaging() {
		IPackageRegistry pkgRegistry = PackageRegistry.createStaging();
		IPartManager partManager = PartManager.createStaging();
		IKitManager kitManager = KitManager.createStaging(partManager);
		return new InstallRegistryInfo(pkgRegistry, partManager, kitManager);
	}

	public IPackageRegistry getPackageRegistry() {
		return pkgRegistry;
	}

	public IPartManager getPartManager() {
		return partManager;
	}

	public IKitManager getKitManager() {
		return kitManager;
	}

}
