/*
 * Holds an optional part, kit and connected device that are fixed at construction. Equality and
 * hashing treat describable objects with the same id as equal. toString picks one label by
 * priority.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import java.util.Objects;

import com.pelnelio.foundation.device.identifier.DeviceIdentifier;
import com.pelnelio.ide.core.IDescribable;
import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.part.core.IPartDescriptor;

/**
 * A ProductInfo is the description of a product made of a part, a kit and a
 * connected device, each of which may be missing (null).
 */
public class ProductInfo {

	private final IConnectedDevice connectedDevice;
	private final IPartDescriptor part;
	private final IKitDescriptor kit;

	public ProductInfo(IPartDescriptor part, final IKitDescriptor kit, IConnectedDevice connectedDevice) {
		super();
		this.part = part;
		this.kit = kit;
		this.connectedDevice = connectedDevice;
	}

	public IConnectedDevice getConnectedDevice() {
		return connectedDevice;
	}
	
	public IPartDescriptor getPart() {
		return part;
	}
	
	public IKitDescriptor getKit() {
		return kit;
	}
	
	/**
	 * A null device adds nothing to the hash; otherwise each of the device's identifiers is folded
	 * in, in order. The kit and part go through hashOf, so descriptors that share an id hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		if (connectedDevice != null){
			for (DeviceIdentifier id : connectedDevice.ids()){
				result = prime * result + id.hashCode();
			}
		}

		result = prime * result + hashOf(kit);
		result = prime * result + hashOf(part);

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProductInfo other = (ProductInfo) obj;
		if (!equalObjects(part,other.part))
			return false;
		if (!equalObjects(kit,other.kit))
			return false;
		if (!equalObjects(connectedDevice,other.connectedDevice))
			return false;
		return true;
	}

	/**
	 * Falls back to comparing ids only when plain equality fails and both objects are
	 * IDescribable; any other mismatch counts as unequal.
	 */
	private boolean equalObjects(Object o1, Object o2) {
		if (ObjectUtils.equals(o1, o2))
			return true;
		if (o1 instanceof IDescribable && o2 instanceof IDescribable)
			return ((IDescribable)o1).getId().equals(((IDescribable)o2).getId());
		return false;
	}

	/**
	 * Hash matching equalObjects: an IDescribable hashes by its id.
	 */
	private int hashOf(Object o) {
		if (o instanceof IDescribable)
			return Objects.hashCode(((IDescribable)o).getId());
		return (o == null) ? 0 : o.hashCode();
	}

	/**
	 * True only when the part, the kit and the device are all null.
	 */
	public boolean isEmpty() {
		if (part == null && kit == null && connectedDevice == null)
			return true;
		return false;
	}

	/**
	 * The connected device's label wins, then the kit's, then the part's; "none" is returned when
	 * all three are null.
	 */
	@Override
	public String toString() {
		if (connectedDevice != null)
			return connectedDevice.getLabel();
		if (kit != null)
			return kit.getLabel();
		if (part != null)
			return part.getLabel();
		return "none"; //$NON-NLS-1$
	}
}
