/*
 * Part group descriptor that makes up the group tree. Package code links it to its parent and
 * appends subgroups and parts, and the getters hand out array copies in the order the items were
 * added. It shares the part property scope and reads its architecture family from a property.
 */
package com.pelnelio.ide.internal.part.core;

import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * A part group read from a part database, with the groups and parts directly in it.
 */
public class PartGroupDescriptor extends BaseDescriptor implements IPartGroupDescriptor {

	private static final String ARCHITECTURE_FAMILY = "architectureFamily"; //$NON-NLS-1$

	private IPartGroupDescriptor parent;

	private final List<IPartGroupDescriptor> groups = new ArrayList<IPartGroupDescriptor>();

	private final List<IPartDescriptor> parts = new ArrayList<IPartDescriptor>();

	@Override
	protected String getDefaultPropertyScope() {
		return PartDescriptor.PROPERTY_SCOPE;
	}

	@Override
	public IPartGroupDescriptor getParent() {
		return parent;
	}

	void setParent(IPartGroupDescriptor parent) {
		this.parent = parent;
	}

	@Override
	public String getArchitectureFamily() {
		// Null when the group has no such property; the cast fails if the property is not a
		// string.
		return (String) getProperty(ARCHITECTURE_FAMILY);
	}

	@Override
	public IPartGroupDescriptor[] getGroups() {
		return groups.toArray(new IPartGroupDescriptor[groups.size()]);
	}

	void addGroup(IPartGroupDescriptor group) {
		// There is no duplicate check, so adding a group twice lists it twice.
		groups.add(group);
	}

	@Override
	public IPartDescriptor[] getParts() {
		return parts.toArray(new IPartDescriptor[parts.size()]);
	}

	void addPart(IPartDescriptor part) {
		// As with groups, parts keep their insertion order and are not checked for duplicates.
		parts.add(part);
	}

}
