/*
 * Declares the part registry. The registry it extends holds every known part descriptor, while
 * these methods deal with the enabled subset, handed out as IPart, now or at a p2 profile's next
 * startup, and with the default selection. Part groups are reached through the group methods;
 * PartCompatibility searches them when findDescriptor finds nothing for an id.
 */
package com.pelnelio.ide.internal.api.part.core.manager;

import com.pelnelio.ide.internal.api.core.manager.IDatabaseBackedRegistry;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.util.Collection;

import org.eclipse.core.runtime.CoreException;

/**
 * The registry of known parts and part groups, read from part databases ("*.parts" files), and
 * the parts among them that are enabled.
 */
public interface IPartManager extends IDatabaseBackedRegistry<IPartDescriptor> {

	/**
	 * @return the enabled parts
	 */
	IPart[] getAll();

	/**
	 * @return the enabled part with that id, or null
	 */
	IPart find(String id);

	/**
	 * @return the enabled part of the descriptor, or null
	 */
	IPart find(IPartDescriptor desc);

	/**
	 * Maps enabled parts to their descriptors.
	 */
	IPartDescriptor[] getAllDescriptorsFor(IPart[] parts);

	/**
	 * @return the descriptors of the known ids, in the order of the ids
	 */
	IPartDescriptor[] findAllDescriptorsFor(String[] ids);

	/**
	 * Takes descriptors, since a part that is not yet enabled has no IPart; can fail with a
	 * CoreException.
	 */
	void enable(IPartDescriptor[] descs) throws CoreException;

	void disable(IPartDescriptor[] descs) throws CoreException;

	/**
	 * Enables the parts when the installation of the given p2 profile next starts.
	 */
	void addEnablementForNextStartup(String profileId, Collection<IPartDescriptor> descs) throws CoreException;

	/**
	 * Sets the parts chosen by default, e.g. for new projects; none clears the choice.
	 */
	void setDefaultSelection(IPartDescriptor... descs);

	/**
	 * @return the known parts chosen by default, possibly none
	 */
	IPartDescriptor[] getDefaultSelection();

	/**
	 * The groups that the part tree and PartCompatibility walk.
	 */
	IPartGroupDescriptor[] getAllGroupDescriptors();

	String[] getAllGroupDescriptorIds();

}
