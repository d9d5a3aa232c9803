/*
 * Renders a describable into one read-only, wrapping StyledText. Every setter stores its value and
 * then rebuilds the whole text through showContent, so the order of setter calls does not matter.
 * The label is styled bold; the description and the suffix follow, each after a blank line, and
 * are left out when null or empty.
 */
package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.core.IDescribable;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows the label (in bold) and the description of an {@link IDescribable}, followed by an
 * optional suffix text; or a message while there is nothing to describe.
 */
public class DescriptionComposite extends Composite {

	private final StyledText text;

	private IDescribable describable;

	private String nothingSelectedMessage = ""; //$NON-NLS-1$

	private String suffixText;

	/**
	 * @param style
	 *            SWT.BORDER gives a border; other bits are ignored
	 */
	public DescriptionComposite(Composite parent, int style) {
		// Masking keeps only the BORDER bit, so SWT.BORDER | SWT.H_SCROLL reaches Composite as
		// just SWT.BORDER.
		super(parent, style & SWT.BORDER);
		GridLayoutFactory.fillDefaults().applyTo(this);
		text = new StyledText(this, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		text.setMargins(4, 4, 4, 4);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(text);
		// Renders once, so the nothing-selected message, empty until set, is in place before any
		// setter is called.
		showContent();
	}

	/**
	 * Sets what is described; null shows the nothing-selected message.
	 */
	public void setDescribable(IDescribable describable) {
		this.describable = describable;
		showContent();
	}

	public void setNothingSelectedMessage(String message) {
		this.nothingSelectedMessage = message != null ? message : ""; //$NON-NLS-1$
		showContent();
	}

	/**
	 * Sets a text shown after the description, or null for none.
	 */
	public void setSuffixText(String suffixText) {
		this.suffixText = suffixText;
		showContent();
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		text.setBackground(color);
	}

	private void showContent() {
		if (describable == null) {
			// The message is shown alone, with no bold range applied.
			text.setText(nothingSelectedMessage);
			return;
		}
		String label = describable.getLabel() != null ? describable.getLabel() : ""; //$NON-NLS-1$
		StringBuilder content = new StringBuilder(label);
		String description = describable.getDescription();
		if (description != null && !description.isEmpty()) {
			content.append("\n\n").append(description); //$NON-NLS-1$
		}
		if (suffixText != null && !suffixText.isEmpty()) {
			content.append("\n\n").append(suffixText); //$NON-NLS-1$
		}
		text.setText(content.toString());
		// The bold range covers exactly the label: a label "Kit" with a description gives
		// "Kit\n\n..." with bold on offsets 0 to 2. A null label becomes empty, so the range has
		// length zero.
		text.setStyleRange(new StyleRange(0, label.length(), null, null, SWT.BOLD));
	}
}
