/*
 * Receives the part or the kit that a user picks from the product search results.
 */
package com.pelnelio.studio.internal.api.product;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.part.core.IPartDescriptor;

public interface IProductMatchesListener {
	void partSelected(final IPartDescriptor partDescriptor);

	void kitSelected(final IKitDescriptor kitDescriptor);
}
