/*
 * Writeable descriptor whose id is set in parts, an unversioned id plus a version, and which
 * records the bundle that provides it.
 */
package com.pelnelio.ide.core;

/**
 * A writeable descriptor whose id is made of an unversioned id and a version.
 */
public interface IWriteableVersionedDescriptor extends IWriteableDescriptor {

	void setUnversionedId(String id);

	/**
	 * @param version
	 *            an OSGi version string, e.g. "1.2.3.b45"
	 */
	void setVersion(String version);

	void setProvidingBundleId(String bundleId);

}
