/*
 * Uses the describable label when an element has one; any other element goes to LabelProvider's
 * default text, which is an empty string for null.
 */
package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.core.IDescribable;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Font;

/**
 * Labels elements by their {@link IDescribable} label; other elements by their string form. It
 * gives no image and the viewer's font; subclasses may change that.
 */
public class DescribableLabelProvider extends LabelProvider implements IFontProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof IDescribable) {
			return ((IDescribable) element).getLabel();
		}
		return super.getText(element);
	}

	@Override
	public Font getFont(Object element) {
		// Null tells a font-aware viewer to use its own font.
		return null;
	}
}
