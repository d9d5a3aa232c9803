/*
 * Keeps the descriptor's id in step with its unversioned id and its "version" property: both
 * setters store their part, then rebuild the id from the two. The version is kept as an OSGi
 * Version parsed from the string, not as the raw text.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.core.IWriteableVersionedDescriptor;
import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import org.osgi.framework.Version;

/**
 * A toolchain descriptor made by a detector. Setting the unversioned id or the version sets the id
 * to "unversioned id:version".
 */
public class ToolchainDescriptor extends BaseDescriptor implements IToolchainDescriptor, IWriteableVersionedDescriptor {

	/**
	 * Default scope of the properties of toolchains.
	 */
	public static final String PROPERTY_SCOPE = "com.pelnelio.ide.toolchain"; //$NON-NLS-1$

	private static final String VERSION = "version"; //$NON-NLS-1$

	private String unversionedId;

	public ToolchainDescriptor() {
		super();
	}

	public ToolchainDescriptor(MDescriptor desc) {
		super(desc);
	}

	@Override
	protected String getDefaultPropertyScope() {
		return PROPERTY_SCOPE;
	}

	@Override
	public void setUnversionedId(String id) {
		unversionedId = id;
		updateId();
	}

	@Override
	public void setVersion(String version) {
		// Parsing normalizes the text: with unversioned id "tc", setVersion("4.8") stores 4.8.0
		// and the id becomes "tc:4.8.0". A malformed string throws IllegalArgumentException before
		// the id is rebuilt.
		setProperty(VERSION, Version.parseVersion(version));
		updateId();
	}

	private void updateId() {
		Version version = getVersion();
		// Without a version the id is just the unversioned id.
		setId(version != null ? unversionedId + ':' + version : unversionedId);
	}

}
