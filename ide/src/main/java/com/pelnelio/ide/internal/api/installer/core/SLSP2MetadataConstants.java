/*
 * Names the p2 metadata the installer matches: eight category ids, the suffix that turns a
 * category into its optional-software namespace, the IU property holding part compatibility, a
 * fixed list of the categories and a namespace-to-label map built once in a static block. Both
 * collections are unmodifiable, so callers share them without copying.
 */
package com.pelnelio.ide.internal.api.installer.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The p2 metadata the installer reads from installable units: capability namespaces and IU properties.
 * <p>
 * A software category {@code c} (e.g. {@link #SDK}) gives the capability namespaces {@code c.addon} (optional
 * software), {@code c.base} (software installed with a part package) and, for parts and kits, {@code c.metadata}
 * (IUs carrying part/kit databases); {@code com.pelnelio.ide.p2.packages.addon} marks IUs carrying package catalogs
 * and {@code com.pelnelio.ide.p2.replaces.features} IUs replacing the features named by the capability name.
 */
public final class SLSP2MetadataConstants {

	private SLSP2MetadataConstants() {
	}

	/**
	 * These are category ids only; namespaces are formed from them by appending a suffix.
	 */
	public static final String PART = "com.pelnelio.ide.p2.part"; //$NON-NLS-1$
	public static final String KIT = "com.pelnelio.ide.p2.kit"; //$NON-NLS-1$
	public static final String DEBUG = "com.pelnelio.ide.p2.debug"; //$NON-NLS-1$
	public static final String DEBUG_UI = "com.pelnelio.ide.p2.debug.ui"; //$NON-NLS-1$
	public static final String DOCS = "com.pelnelio.ide.p2.docs"; //$NON-NLS-1$
	public static final String PACKAGES = "com.pelnelio.ide.p2.packages"; //$NON-NLS-1$
	public static final String SDK = "com.pelnelio.ide.p2.sdk"; //$NON-NLS-1$
	public static final String TOOLCHAIN = "com.pelnelio.ide.p2.toolchain"; //$NON-NLS-1$

	/**
	 * Appended to a category to form its optional-software namespace: SDK + ADDON_SUFFIX is
	 * com.pelnelio.ide.p2.sdk.addon.
	 */
	public static final String ADDON_SUFFIX = ".addon"; //$NON-NLS-1$

	/**
	 * IU property holding the part compatibility grammar string of the IU; no property means any part.
	 */
	public static final String PART_COMPATIBILITY_PROPERTY = "partCompatibility"; //$NON-NLS-1$

	/**
	 * Every software category.
	 */
	public static final Collection<String> allCategories = Collections.unmodifiableList(Arrays.asList(PART, KIT, DEBUG,
			DEBUG_UI, DOCS, PACKAGES, SDK, TOOLCHAIN));

	/**
	 * The optional-software namespace of each category, mapped to the label of its installer category.
	 */
	public static final Map<String, String> namespaceToLabelMap;

	static {
		// LinkedHashMap keeps insertion order, so iterating the map lists the namespaces in the
		// order written here, Part Support first and Toolchains last.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put(PART + ADDON_SUFFIX, "Part Support"); //$NON-NLS-1$
		map.put(KIT + ADDON_SUFFIX, "Kit Support"); //$NON-NLS-1$
		map.put(DEBUG + ADDON_SUFFIX, "Debugging"); //$NON-NLS-1$
		map.put(DEBUG_UI + ADDON_SUFFIX, "Debugging Tools"); //$NON-NLS-1$
		map.put(DOCS + ADDON_SUFFIX, "Documentation"); //$NON-NLS-1$
		map.put(PACKAGES + ADDON_SUFFIX, "Packages"); //$NON-NLS-1$
		map.put(SDK + ADDON_SUFFIX, "SDKs"); //$NON-NLS-1$
		map.put(TOOLCHAIN + ADDON_SUFFIX, "Toolchains"); //$NON-NLS-1$
		// Wrapped before it is published, so the map cannot be changed after class initialization.
		namespaceToLabelMap = Collections.unmodifiableMap(map);
	}
}
