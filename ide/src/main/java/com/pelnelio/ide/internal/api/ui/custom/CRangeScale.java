/*
 * Shows a title, a direction button and the current value on one row, with a scale on the row
 * below. Its state is the scale's selected index and the greater-than flag. The scale and the
 * button both go through updateLabels to refresh the texts and then tell the listeners, while the
 * public setters only refresh the texts. The value label gets a fixed width computed from all
 * values and the current font, so the row does not reflow as its text changes.
 */
package com.pelnelio.ide.internal.api.ui.custom;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;

/**
 * A titled scale over an ordered list of values, with a choice between "greater than or equal"
 * and "less than or equal": the selection stands for the selected value and all values after it
 * (greater than) or before it (less than). The current choice is shown beside the title, e.g.
 * "\u2265 64 kB".
 */
public class CRangeScale extends Composite {

	/**
	 * Told when the user moves the scale or switches between greater than and less than.
	 */
	public interface RangeScaleListener {
		/**
		 * Called after the labels show the new state, so getSelection and isGreaterThan already
		 * return the new values.
		 */
		void valueChanged(CRangeScale rangeScale);
	}

	private static final String GREATER_THAN = "\u2265"; //$NON-NLS-1$

	private static final String LESS_THAN = "\u2264"; //$NON-NLS-1$

	private final String[] values;

	private final Label titleLabel;

	private final Button directionButton;

	private final Label valueLabel;

	private final Scale scale;

	private boolean greaterThan = true;

	private final List<RangeScaleListener> listeners = new ArrayList<RangeScaleListener>();

	/**
	 * Creates the scale at the first value, in greater-than mode, so every value is in range.
	 */
	public CRangeScale(Composite parent, String label, String[] values) {
		super(parent, SWT.NONE);
		// Cloned so later changes to the caller's array cannot put the scale's range out of step
		// with the values; getValues clones again on the way out.
		this.values = values.clone();
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);

		titleLabel = new Label(this, SWT.NONE);
		titleLabel.setText(label);
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		directionButton = new Button(this, SWT.PUSH);
		directionButton.setToolTipText("Switch between greater than and less than"); //$NON-NLS-1$
		directionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// setGreaterThan does not notify, so the flip is reported here.
				setGreaterThan(!greaterThan);
				fireValueChanged();
			}
		});

		valueLabel = new Label(this, SWT.RIGHT);
		valueLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		scale = new Scale(this, SWT.HORIZONTAL);
		scale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		scale.setMinimum(0);
		// A scale needs a minimum below its maximum, so with one value or none it is disabled and
		// stays at index 0.
		if (this.values.length > 1) {
			scale.setMaximum(this.values.length - 1);
		} else {
			scale.setEnabled(false);
		}
		// Keys and page keys both step by one value, so every index can be reached.
		scale.setIncrement(1);
		scale.setPageIncrement(1);
		scale.setSelection(0);
		scale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateLabels();
				fireValueChanged();
			}
		});
		updateLabels();
		updateValueLabelWidth();
	}

	public void addRangeScaleListener(RangeScaleListener listener) {
		listeners.add(listener);
	}

	/**
	 * Returns the values, in scale order.
	 */
	public String[] getValues() {
		return values.clone();
	}

	/**
	 * Returns the index of the selected value.
	 */
	public int getSelection() {
		return scale.getSelection();
	}

	public boolean isGreaterThan() {
		return greaterThan;
	}

	/**
	 * Sets greater-than or less-than mode. No listener is told.
	 */
	public void setGreaterThan(boolean greaterThan) {
		this.greaterThan = greaterThan;
		updateLabels();
	}

	/**
	 * Moves the scale to the first value, or to the last one. No listener is told.
	 */
	public void clearSelection(boolean toFirst) {
		// With values.length 0 the last index would be -1, so Math.max keeps it at 0. In
		// greater-than mode index 0 puts every value in range; in less-than mode the last index
		// does.
		scale.setSelection(toFirst ? 0 : Math.max(0, values.length - 1));
		updateLabels();
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		for (Control child : getChildren()) {
			child.setFont(font);
		}
		// Text width depends on the font, so the value label's width hint is computed again.
		updateValueLabelWidth();
	}

	private void updateLabels() {
		directionButton.setText(greaterThan ? GREATER_THAN : LESS_THAN);
		// An empty value list leaves only the sign. Example: with values {"1 kB", "64 kB", "1
		// MB"}, index 1 and less-than mode, the label reads "≤ 64 kB", standing for 1 kB and 64
		// kB.
		String value = values.length > 0 ? values[scale.getSelection()] : ""; //$NON-NLS-1$
		valueLabel.setText((greaterThan ? GREATER_THAN : LESS_THAN) + " " + value); //$NON-NLS-1$
	}

	/**
	 * Makes the value label wide enough for the longest value, so the layout does not change when
	 * the scale moves.
	 */
	private void updateValueLabelWidth() {
		GC gc = new GC(valueLabel);
		gc.setFont(valueLabel.getFont());
		int width = 0;
		for (String value : values) {
			// Each value is measured with the sign and a space in front, like the text
			// updateLabels shows, and the widest one sets the width.
			width = Math.max(width, gc.textExtent(GREATER_THAN + " " + value).x); //$NON-NLS-1$
		}
		gc.dispose();
		((GridData) valueLabel.getLayoutData()).widthHint = width;
		// layout(true) flushes cached sizes so the new width hint takes effect.
		layout(true);
	}

	private void fireValueChanged() {
		// Iterates over a copy, so a listener may add or remove listeners while being told.
		for (RangeScaleListener listener : new ArrayList<RangeScaleListener>(listeners)) {
			listener.valueChanged(this);
		}
	}
}
