/*
 * Lays out toggle buttons in a single row of equal-width columns and tracks their on and off
 * states. setLabels rebuilds every button and sets one column per label. Each button's selection
 * listener calls buttonToggled, which in radio mode turns the others off and then notifies every
 * ButtonBarListener. Labels and states are read back by position, so index i of getLabels matches
 * index i of getStates. Changes made through clearSelection notify no one.
 */
package com.pelnelio.ide.internal.api.ui.custom;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A row of toggle buttons of equal width. With SWT.CHECK any number of buttons can be on; with
 * SWT.RADIO at most one: turning a button on turns the others off, and clicking the button that
 * is on turns it off.
 */
public class CButtonBar extends Composite {

	/**
	 * Told when the user turns a button of the bar on or off.
	 */
	public interface ButtonBarListener {
		void buttonChanged(CButtonBar buttonBar);
	}

	/**
	 * Decided once from the style: without the RADIO bit the bar behaves as a set of check
	 * buttons.
	 */
	private final boolean radio;

	/**
	 * Applies only when no width hint is given; see computeSize.
	 */
	private final int minWidth;

	private final List<Button> buttons = new ArrayList<Button>();

	/**
	 * Notified in the order they were added; a listener added twice is told twice.
	 */
	private final List<ButtonBarListener> listeners = new ArrayList<ButtonBarListener>();

	/**
	 * @param style
	 *            SWT.CHECK or SWT.RADIO
	 * @param minWidth
	 *            the smallest width of the bar in pixels
	 */
	public CButtonBar(Composite parent, int style, int minWidth) {
		super(parent, SWT.NONE);
		this.radio = (style & SWT.RADIO) != 0;
		this.minWidth = minWidth;
		// A true makeColumnsEqualWidth gives every button the same width, and zero horizontal
		// spacing makes the buttons touch.
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);
	}

	/**
	 * Replaces the buttons by one per label, all off.
	 */
	public void setLabels(String[] labels) {
		// The old buttons are disposed, so any references to them held elsewhere become unusable.
		for (Button button : buttons) {
			button.dispose();
		}
		buttons.clear();
		for (String label : labels) {
			final Button button = new Button(this, SWT.TOGGLE);
			button.setText(label);
			// The bar's current font is copied now, and setFont keeps the buttons in step later.
			button.setFont(getFont());
			// The buttons fill horizontally and grab space, so the columns share any extra width.
			button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					buttonToggled(button);
				}
			});
			buttons.add(button);
		}
		((GridLayout) getLayout()).numColumns = Math.max(1, labels.length);
		// numColumns has just been set to the label count, kept at least 1 for an empty array;
		// laying out again places the new buttons.
		layout(true);
	}

	public List<String> getLabels() {
		List<String> labels = new ArrayList<String>(buttons.size());
		for (Button button : buttons) {
			labels.add(button.getText());
		}
		return labels;
	}

	/**
	 * Returns whether each button is on, in the order of {@link #getLabels()}.
	 */
	public List<Boolean> getStates() {
		List<Boolean> states = new ArrayList<Boolean>(buttons.size());
		for (Button button : buttons) {
			states.add(button.getSelection());
		}
		return states;
	}

	/**
	 * Turns all buttons off. No listener is told.
	 */
	public void clearSelection() {
		for (Button button : buttons) {
			button.setSelection(false);
		}
	}

	public void addButtonBarListener(ButtonBarListener listener) {
		listeners.add(listener);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		for (Button button : buttons) {
			button.setFont(font);
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = super.computeSize(wHint, hHint, changed);
		// A given width hint wins. Otherwise, for example with buttons needing 120 px and a
		// minWidth of 200, the bar asks for 200.
		if (wHint == SWT.DEFAULT) {
			size.x = Math.max(size.x, minWidth);
		}
		return size;
	}

	private void buttonToggled(Button button) {
		// In radio mode only turning a button on clears the others; turning the lit button off
		// leaves all buttons off.
		if (radio && button.getSelection()) {
			for (Button other : buttons) {
				if (other != button) {
					other.setSelection(false);
				}
			}
		}
		// The list is copied, so a listener may add listeners while it is being told.
		for (ButtonBarListener listener : new ArrayList<ButtonBarListener>(listeners)) {
			listener.buttonChanged(this);
		}
	}
}
