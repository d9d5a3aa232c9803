/*
 * Declares the configuration of a package built from selectable parts and kits. It has getters and
 * setters for the current part and kit selections, getters for the relevant and all-relevant sets
 * of each, and a way to add a part group by id together with its kits.
 */
package com.pelnelio.studio.internal.api.installer.core.config;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;

import java.util.Collection;

public interface IPartKitPackageConfiguration extends IPackageConfiguration {

	Collection<IPartDescriptor> getSelectedParts();

	void setSelectedParts(Collection<IPartDescriptor> selectedParts);

	Collection<IPartDescriptor> getRelevantParts();

	Collection<IPartDescriptor> getAllRelevantParts();

	Collection<IKitDescriptor> getSelectedKits();

	void setSelectedKits(Collection<IKitDescriptor> selectedKits);

	Collection<IKitDescriptor> getRelevantKits();

	Collection<IKitDescriptor> getAllRelevantKits();

	void addPartGroupAndKitsFor(String partGroupId);
}
