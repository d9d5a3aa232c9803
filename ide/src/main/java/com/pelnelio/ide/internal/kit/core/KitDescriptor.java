/*
 * Kit descriptor whose labels come from its properties and whose allowed parts are worked out on
 * each call. It picks the part manager of its registry, builds a compatibility query for itself,
 * and keeps the ids of the parts that pass.
 */
package com.pelnelio.ide.internal.kit.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * A kit read from a kit database. Its allowed parts are the parts of its kit manager's part
 * manager that its part compatibility accepts.
 */
public class KitDescriptor extends BaseDescriptor implements IKit {

	/**
	 * Default scope of the properties of kits.
	 */
	public static final String PROPERTY_SCOPE = "com.pelnelio.ide.kit"; //$NON-NLS-1$

	/**
	 * Property keys as written in the property elements of the kit databases.
	 */
	private static final String SHORT_LABEL = "shortLabel"; //$NON-NLS-1$

	private static final String CATEGORY = "category"; //$NON-NLS-1$

	public KitDescriptor() {
		super();
	}

	public KitDescriptor(MDescriptor desc) {
		super(desc);
	}

	@Override
	protected String getDefaultPropertyScope() {
		return PROPERTY_SCOPE;
	}

	@Override
	public String getShortLabel() {
		// Falls back to the full label when no short label is set.
		String shortLabel = (String) getProperty(SHORT_LABEL);
		return shortLabel != null ? shortLabel : getLabel();
	}

	@Override
	public String getCategoryLabel() {
		// Null when the kit has no category property.
		return (String) getProperty(CATEGORY);
	}

	@Override
	public String[] getAllowedPartIds() {
		IRegistry<? extends IDescriptor> registry = getRegistry();
		// A kit registered with a KitManager uses that manager's part manager, e.g. a staging one.
		// Any other registry, or none, falls back to Part.manager().
		IPartManager partManager = registry instanceof KitManager ? ((KitManager) registry).getPartManager() : Part.manager();
		ICompatibilityQuery<IPartDescriptor> query = PartCompatibility.from(this, partManager);
		List<String> ids = new ArrayList<String>();
		for (IPartDescriptor part : partManager.getAllDescriptors()) {
			if (query.isCompatibleWith(part)) {
				ids.add(part.getId());
			}
		}
		// Ids keep the order of getAllDescriptors. The array is empty when no part is accepted.
		return ids.toArray(new String[ids.size()]);
	}

}
