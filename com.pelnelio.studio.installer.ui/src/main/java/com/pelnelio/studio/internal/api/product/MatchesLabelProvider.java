/*
 * Supplies the tree's text: a group header shows its title, a part shows its name in upper case
 * and a kit shows its label; any other element gets null.
 */
package com.pelnelio.studio.internal.api.product;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.part.core.IPartDescriptor;

import org.eclipse.jface.viewers.LabelProvider;

final class MatchesLabelProvider extends LabelProvider {
	@Override
	public String getText(final Object element) {
		if (element instanceof MatchType) {
			return ((MatchType) element).getTitle();
		} else if (element instanceof IPartDescriptor) {
			final IPartDescriptor part = (IPartDescriptor) element;
			return part.getName().toUpperCase();
		} else if (element instanceof IKitDescriptor) {
			return ((IKitDescriptor) element).getLabel();
		}
		return null;
	}
}
