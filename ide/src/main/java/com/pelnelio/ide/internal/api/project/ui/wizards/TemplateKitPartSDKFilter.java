package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.kit.core.KitCompatibility;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.part.core.IPartDescriptor;

/**
 * Accepts the templates made for the part and the kit of the project descriptor: a template with
 * a part (or kit) compatibility must accept the chosen part (or kit); one without accepts any.
 */
public class TemplateKitPartSDKFilter implements ITypedFilter<IDescriptor> {

	protected final INewProjectDescriptor projectDescriptor;

	public TemplateKitPartSDKFilter(INewProjectDescriptor projectDescriptor) {
		this.projectDescriptor = projectDescriptor;
	}

	@Override
	public boolean accept(IDescriptor template) {
		String partId = projectDescriptor.getPartId();
		if (partId != null) {
			IPartDescriptor part = Part.manager().findDescriptor(partId);
			ICompatibilityQuery<IPartDescriptor> query = PartCompatibility.from(template);
			if (part != null && !query.isNull() && !query.isCompatibleWith(part)) {
				return false;
			}
		}
		String kitId = projectDescriptor.getKitId();
		if (kitId != null) {
			IKitDescriptor kit = Kit.manager().findDescriptor(kitId);
			ICompatibilityQuery<IKitDescriptor> query = KitCompatibility.from(template);
			if (kit != null && !query.isNull() && !query.isCompatibleWith(kit)) {
				return false;
			}
		}
		return true;
	}
}
