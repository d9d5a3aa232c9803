/*
 * Declares the kit registry. The registry it extends holds every known kit descriptor, while these
 * methods deal with the enabled subset, handed out as IKit: looking kits up, enabling or disabling
 * them now or at a p2 profile's next startup, and keeping a default selection. Lookups of kits
 * that are not enabled return null rather than failing.
 */
package com.pelnelio.ide.internal.api.kit.core;

import com.pelnelio.ide.internal.api.core.manager.IDatabaseBackedRegistry;

import java.util.Collection;

import org.eclipse.core.runtime.CoreException;

/**
 * The registry of known kits, read from kit databases ("*.kits" files), and the kits among them
 * that are enabled.
 */
public interface IKitManager extends IDatabaseBackedRegistry<IKitDescriptor> {

	/**
	 * @return the enabled kits
	 */
	IKit[] getAll();

	/**
	 * @return the enabled kit with that id, or null
	 */
	IKit find(String id);

	/**
	 * @return the enabled kit of the descriptor, or null
	 */
	IKit find(IKitDescriptor desc);

	/**
	 * IKit extends IKitDescriptor, so kits and descriptors describe the same kits here.
	 */
	IKitDescriptor[] getAllDescriptorsFor(IKit[] kits);

	/**
	 * @return the descriptors of the known ids, in the order of the ids
	 */
	IKitDescriptor[] findAllDescriptorsFor(String[] ids);

	/**
	 * Enabling takes descriptors, since a kit that is not yet enabled has no IKit; both changes
	 * can fail with a CoreException.
	 */
	void enable(IKitDescriptor[] descs) throws CoreException;

	void disable(IKitDescriptor[] descs) throws CoreException;

	/**
	 * Enables the kits when the installation of the given p2 profile next starts.
	 */
	void addEnablementForNextStartup(String profileId, Collection<IKitDescriptor> descs) throws CoreException;

	/**
	 * Sets the kits chosen by default, e.g. for new projects; none clears the choice.
	 */
	void setDefaultSelection(IKitDescriptor... descs);

	/**
	 * @return the known kits chosen by default, possibly none
	 */
	IKitDescriptor[] getDefaultSelection();

}
