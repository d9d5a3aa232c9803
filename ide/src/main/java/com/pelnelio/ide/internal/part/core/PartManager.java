/*
 * Builds part descriptors from XML databases with the ".parts" extension by walking nested group
 * elements recursively, and keeps every group it meets in a map by id. A group is recorded first,
 * then its parts with their memory regions, then its subgroups, so the flat list doLoadDatabase
 * returns holds a group's own parts before those of its children. fetchDescriptorsFromDatabases
 * clears the group map under the instance lock before delegating. The group queries call
 * ensureSync first and then copy the map under that same lock, so callers get arrays detached from
 * later reloads.
 */
package com.pelnelio.ide.internal.part.core;

import com.pelnelio.ide.internal.api.core.manager.IDatabaseBackedRegistryConfig;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.ide.internal.api.part.core.IMemoryRegion;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The part manager. Its databases are XML files ("*.parts", by default those in the installation's
 * <code>configuration/parts/</code>) of nested part groups holding parts:
 * 
 * <pre>
 * &lt;parts&gt;
 *   &lt;group id="com.pelnelio.mcu.si32" name="si32" label="32-bit MCUs"&gt;
 *     &lt;property key="architectureFamily" value="ARM"/&gt;
 *     &lt;part id="com.pelnelio.mcu.si32.efm32gg990f1024" name="EFM32GG990F1024" label="EFM32GG990F1024"&gt;
 *       &lt;memory name="FLASH" size="1048576"/&gt;
 *       &lt;property key="keywords" value="Giant Gecko"/&gt;
 *     &lt;/part&gt;
 *   &lt;/group&gt;
 * &lt;/parts&gt;
 * </pre>
 */
public class PartManager extends BaseEnablementRegistry<IPartDescriptor, IPart> implements IPartManager {

	/**
	 * Bundle id handed to the registry config built by createConfig.
	 */
	private static final String BUNDLE_ID = "com.pelnelio.ide"; //$NON-NLS-1$

	/**
	 * Insertion order follows the walk, so top-level groups come first in document order with
	 * their subgroups after each. A later group with an id already present replaces the value, but
	 * LinkedHashMap keeps the key in its first position.
	 */
	private final Map<String, IPartGroupDescriptor> groups = new LinkedHashMap<String, IPartGroupDescriptor>();

	/**
	 * @return the part manager of the running installation
	 */
	public static IPartManager create() {
		// Uses the "parts" preference scope with staging off.
		return new PartManager(createConfig("parts"), false); //$NON-NLS-1$
	}

	/**
	 * @return a separate part manager whose enablement is kept in memory, e.g. to compare with the
	 *         current one during updates
	 */
	public static IPartManager createStaging() {
		// "parts/staging" keeps the staging manager's settings apart from those of the manager
		// made by create.
		return new PartManager(createConfig("parts/staging"), true); //$NON-NLS-1$
	}

	/**
	 * Names PartDescriptor as the implementation class, which is why loadGroups can cast the
	 * result of createDescriptor to PartDescriptor.
	 */
	private static IDatabaseBackedRegistryConfig<IPartDescriptor> createConfig(String preferenceScope) {
		return RegistryConfigFactory.forDescriptor(IPartDescriptor.class, PartDescriptor.class)
				.forBundle(BUNDLE_ID)
				.withPreferenceScope(preferenceScope)
				.createDatabaseBackedRegistryConfig();
	}

	protected PartManager(IDatabaseBackedRegistryConfig<IPartDescriptor> config, boolean staging) {
		super(config, IPart.class, "parts", staging); //$NON-NLS-1$
	}

	@Override
	protected String getDatabaseExtension() {
		return ".parts"; //$NON-NLS-1$
	}

	@Override
	protected synchronized void fetchDescriptorsFromDatabases() throws Exception {
		// Clearing first drops groups whose database is gone or whose id changed. Readers copy the
		// map under the same lock, so they never see it half-rebuilt.
		groups.clear();
		super.fetchDescriptorsFromDatabases();
	}

	@Override
	protected List<IPartDescriptor> doLoadDatabase(URI uri) throws Exception {
		List<IPartDescriptor> parts = new ArrayList<IPartDescriptor>();
		// The root's group children become top-level groups with a null parent.
		loadGroups(uri, MetadataFiles.readRoot(uri), null, parts);
		return parts;
	}

	private void loadGroups(URI uri, Element element, PartGroupDescriptor parent, List<IPartDescriptor> parts) {
		for (Element groupElement : MetadataFiles.getChildren(element, "group")) { //$NON-NLS-1$
			PartGroupDescriptor group = new PartGroupDescriptor();
			MetadataFiles.fill(group, groupElement);
			// The group's base URI is the database it came from; parts are given no base URI here.
			group.setBaseURI(uri);
			group.setParent(parent);
			if (parent != null) {
				parent.addGroup(group);
			}
			groups.put(group.getId(), group);
			for (Element partElement : MetadataFiles.getChildren(groupElement, "part")) { //$NON-NLS-1$
				// The cast holds only because the config from createConfig names PartDescriptor.
				PartDescriptor part = (PartDescriptor) createDescriptor();
				MetadataFiles.fill(part, partElement);
				part.setParent(group);
				List<IMemoryRegion> regions = new ArrayList<IMemoryRegion>();
				for (Element memory : MetadataFiles.getChildren(partElement, "memory")) { //$NON-NLS-1$
					// Long.decode accepts decimal, hex and octal forms, so "1048576" and
					// "0x100000" both give 1048576. A size that does not parse throws
					// NumberFormatException, which ends the whole load of this database.
					regions.add(new MemoryRegion(memory.getAttribute("name"), Long.decode(memory.getAttribute("size")))); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// A part with no memory elements gets an empty array, never null.
				part.setMemoryRegions(regions.toArray(new IMemoryRegion[regions.size()]));
				group.addPart(part);
				parts.add(part);
			}
			// Recursing after the parts gives the depth-first order described above.
			loadGroups(uri, groupElement, group, parts);
		}
	}

	@Override
	public IPart find(IPartDescriptor desc) {
		// Only the id is used, so any descriptor carrying the same id finds the same part.
		return find(desc.getId());
	}

	@Override
	public IPartGroupDescriptor[] getAllGroupDescriptors() {
		// ensureSync runs before the lock is taken; the copy is then made under the lock that
		// fetchDescriptorsFromDatabases holds while it clears and refills the map.
		ensureSync();
		synchronized (this) {
			return groups.values().toArray(new IPartGroupDescriptor[groups.size()]);
		}
	}

	@Override
	public String[] getAllGroupDescriptorIds() {
		ensureSync();
		synchronized (this) {
			return groups.keySet().toArray(new String[groups.size()]);
		}
	}

}
