/*
 * Kit registry built on the enablement registry. It reads every .kits file found in its folder
 * into KitDescriptor objects, and gives its part manager to those kits for their compatibility
 * checks. After fetching the databases, the current manager also registers a built-in none kit
 * with compatibility ALL. It treats that kit as enabled whatever the stored enablement says. Two
 * factories choose between the current manager, kept in the configuration preferences, and a
 * staging one whose enablement lives in memory.
 */
package com.pelnelio.ide.internal.kit.core;

import com.pelnelio.ide.internal.api.core.manager.IDatabaseBackedRegistryConfig;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKitManager;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.part.core.BaseEnablementRegistry;
import com.pelnelio.ide.internal.part.core.MetadataFiles;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The kit manager. Its databases are XML files ("*.kits", by default those in the installation's
 * <code>configuration/kits/</code>):
 * 
 * <pre>
 * &lt;kits&gt;
 *   &lt;kit id="com.pelnelio.kit.si32.efm32.efm32gg.stk3700" label="EFM32 Giant Gecko Starter Kit"&gt;
 *     &lt;property key="shortLabel" value="EFM32GG-STK3700"/&gt;
 *     &lt;property key="category" value="EFM32"/&gt;
 *     &lt;property key="partCompatibility" value="com.pelnelio.mcu.si32.efm32.efm32gg_g.efm32gg990f1024"/&gt;
 *   &lt;/kit&gt;
 * &lt;/kits&gt;
 * </pre>
 * 
 * The current kit manager also holds the kit "none", for work without a kit, which accepts every
 * part and is always enabled.
 */
public class KitManager extends BaseEnablementRegistry<IKitDescriptor, IKit> implements IKitManager {

	private static final String BUNDLE_ID = "com.pelnelio.ide"; //$NON-NLS-1$

	private static final String NONE_KIT_ID = "com.pelnelio.ide.kit.none"; //$NON-NLS-1$

	/**
	 * The part manager against which the kits check their allowed parts.
	 */
	private final IPartManager partManager;

	/**
	 * @return the kit manager of the running installation, whose kits have their parts in the
	 *         given part manager
	 */
	public static IKitManager create(IPartManager partManager) {
		// Not staging, so the base class reads and stores enablement in the configuration
		// preferences and registers the installed databases.
		return new KitManager(createConfig("kits"), partManager, false); //$NON-NLS-1$
	}

	/**
	 * @return a separate kit manager whose enablement is kept in memory, and whose kits have their
	 *         parts in the given part manager
	 */
	public static IKitManager createStaging(IPartManager partManager) {
		// Staging means no preference node, and no installed databases are registered again after
		// a reset.
		return new KitManager(createConfig("kits/staging"), partManager, true); //$NON-NLS-1$
	}

	private static IDatabaseBackedRegistryConfig<IKitDescriptor> createConfig(String preferenceScope) {
		return RegistryConfigFactory.forDescriptor(IKitDescriptor.class, KitDescriptor.class)
				.forBundle(BUNDLE_ID)
				.withPreferenceScope(preferenceScope)
				.createDatabaseBackedRegistryConfig();
	}

	protected KitManager(IDatabaseBackedRegistryConfig<IKitDescriptor> config, IPartManager partManager, boolean staging) {
		// "kits" is both the folder under configuration/ read for databases and the name of the
		// preference node.
		super(config, IKit.class, "kits", staging); //$NON-NLS-1$
		this.partManager = partManager;
	}

	public IPartManager getPartManager() {
		return partManager;
	}

	@Override
	protected String getDatabaseExtension() {
		return ".kits"; //$NON-NLS-1$
	}

	@Override
	protected synchronized boolean isEnabled(IKitDescriptor desc) {
		// The none kit counts as enabled even when the stored ids leave it out, so disabling it
		// does not hide it from find or getAll.
		return (desc != null && NONE_KIT_ID.equals(desc.getId())) || super.isEnabled(desc);
	}

	@Override
	protected synchronized void fetchDescriptorsFromDatabases() throws Exception {
		super.fetchDescriptorsFromDatabases();
		// Only the current manager gets the none kit; a staging manager holds only what its
		// databases give.
		if (!isStaging()) {
			registerContributedDescriptor(createNoneKit());
		}
	}

	private IKitDescriptor createNoneKit() {
		// The cast holds because the config names KitDescriptor as the implementation class.
		KitDescriptor kit = (KitDescriptor) createDescriptor();
		kit.setId(NONE_KIT_ID);
		kit.setLabel("None"); //$NON-NLS-1$
		kit.setDescription("No kit"); //$NON-NLS-1$
		kit.setProperty("category", "Other"); //$NON-NLS-1$ //$NON-NLS-2$
		// The values mirror the keys a kit database would carry, with ALL as the compatibility
		// value.
		kit.setProperty("partCompatibility", "ALL"); //$NON-NLS-1$ //$NON-NLS-2$
		// keywords gets an empty list, unlike properties read from files, which are always
		// strings.
		kit.setProperty("keywords", new ArrayList<String>()); //$NON-NLS-1$
		return kit;
	}

	@Override
	protected List<IKitDescriptor> doLoadDatabase(URI uri) throws Exception {
		List<IKitDescriptor> kits = new ArrayList<IKitDescriptor>();
		// Only direct kit children of the root are read; other elements are ignored.
		for (Element element : MetadataFiles.getChildren(MetadataFiles.readRoot(uri), "kit")) { //$NON-NLS-1$
			KitDescriptor kit = (KitDescriptor) createDescriptor();
			// fill sets the id, name, label and description, and each property key and value.
			MetadataFiles.fill(kit, element);
			kits.add(kit);
		}
		return kits;
	}

	@Override
	public IKit find(IKitDescriptor desc) {
		// Looks up by id, so the result is the registered entity with that id, or null if it is
		// disabled or unknown.
		return find(desc.getId());
	}

}
