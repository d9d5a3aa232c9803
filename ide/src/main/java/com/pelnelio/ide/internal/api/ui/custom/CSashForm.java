/*
 * Arranges the visible children along one axis and keeps a sash after each visible child but the
 * last, so sash i always lies between visible children i and i + 1. Each child's weight is stored
 * on the child itself as a Long under a private data key; a child that was never weighted counts
 * as 100. Layout splits the space left after the sashes by weight, and dragging a sash moves
 * weight between its two neighbours and lays out again. The sash count is matched to the visible
 * children on every layout, so adding, hiding or removing a child takes effect at the next layout.
 */
package com.pelnelio.ide.internal.api.ui.custom;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

/**
 * Lays out its children side by side (SWT.HORIZONTAL, the default) or one above the other
 * (SWT.VERTICAL), with a sash between each two that the user can drag. Each child gets a share of
 * the space in proportion to its weight. Unlike the SWT sash form, subclasses can change the sashes
 * ({@link #createSash()}) and the smallest size a drag leaves to a child ({@link #DRAG_MINIMUM}).
 * SWT.SMOOTH makes a drag resize the children while the sash moves.
 */
public class CSashForm extends Composite {

	/** Smallest width (or height) in pixels that dragging a sash leaves to a child. */
	protected int DRAG_MINIMUM = 20;

	/**
	 * Key for the Long weight each child carries in its data; any other value under it counts as
	 * the default weight.
	 */
	private static final String WEIGHT_KEY = "com.pelnelio.ide.CSashForm.weight"; //$NON-NLS-1$

	private static final long DEFAULT_WEIGHT = 100;

	private final boolean horizontal;

	private final int sashStyle;

	private int sashWidth = 3;

	private final List<Sash> sashes = new ArrayList<Sash>();

	/**
	 * One listener serves every sash; onDragSash finds which sash moved from the event's widget.
	 */
	private final Listener sashListener = new Listener() {
		@Override
		public void handleEvent(Event event) {
			onDragSash(event);
		}
	};

	public CSashForm(Composite parent, int style) {
		// Only the styles a plain composite needs are passed on; the orientation and SWT.SMOOTH
		// are kept for the sashes.
		super(parent, style & (SWT.BORDER | SWT.DOUBLE_BUFFERED | SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT));
		horizontal = (style & SWT.VERTICAL) == 0;
		// A form laid out horizontally needs vertical sashes between its children, and the other
		// way round.
		sashStyle = (horizontal ? SWT.VERTICAL : SWT.HORIZONTAL) | (style & SWT.SMOOTH);
		super.setLayout(new SashFormLayout());
	}

	/**
	 * Creates one sash. Subclasses may change its look; the caller places and sizes it.
	 */
	protected Sash createSash() {
		return new Sash(this, sashStyle);
	}

	public void setSashWidth(int width) {
		sashWidth = width;
		layout(false);
	}

	/**
	 * Returns the weights of all children that are not sashes, in child order.
	 */
	public int[] getWeights() {
		// Hidden children are included, so their weights survive while they are not shown; layout
		// and dragging use only the visible ones.
		Control[] controls = getControls(false);
		int[] weights = new int[controls.length];
		for (int i = 0; i < controls.length; i++) {
			weights[i] = (int) getWeight(controls[i]);
		}
		return weights;
	}

	/**
	 * Sets the weights of the children that are not sashes, in child order, and lays them out.
	 *
	 * @throws IllegalArgumentException
	 *             if the array's length differs from the number of such children
	 */
	public void setWeights(int[] weights) {
		Control[] controls = getControls(false);
		// SWT.error with ERROR_INVALID_ARGUMENT throws the IllegalArgumentException named above,
		// also for a null array.
		if (weights == null || weights.length != controls.length) {
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		}
		for (int i = 0; i < controls.length; i++) {
			// Negative weights are stored as 0.
			controls[i].setData(WEIGHT_KEY, Long.valueOf(Math.max(0, weights[i])));
		}
		layout(false);
	}

	private static long getWeight(Control control) {
		Object weight = control.getData(WEIGHT_KEY);
		return weight instanceof Long ? (Long) weight : DEFAULT_WEIGHT;
	}

	private Control[] getControls(boolean onlyVisible) {
		List<Control> result = new ArrayList<Control>();
		for (Control child : getChildren()) {
			if (!(child instanceof Sash) && (!onlyVisible || child.getVisible())) {
				result.add(child);
			}
		}
		return result.toArray(new Control[result.size()]);
	}

	private void onDragSash(Event event) {
		// Visible children are taken because layout placed each sash after the visible child with
		// its index.
		int index = sashes.indexOf(event.widget);
		Control[] controls = getControls(true);
		if (index < 0 || index + 1 >= controls.length) {
			return;
		}
		Control c1 = controls[index];
		Control c2 = controls[index + 1];
		Rectangle b1 = c1.getBounds();
		Rectangle b2 = c2.getBounds();
		Rectangle sashBounds = ((Sash) event.widget).getBounds();
		int size1;
		int size2;
		if (horizontal) {
			int total = b1.width + b2.width;
			// Clamps the first child's new size so both keep at least DRAG_MINIMUM. Example: b1.x
			// 0 and widths 200 and 100 (total 300) with event.x 290 give max(290, 20) = 290 and
			// min(290, 280) = 280, so size1 is 280, size2 is 20 and the sash is held at 280.
			size1 = Math.min(Math.max(event.x - b1.x, DRAG_MINIMUM), total - DRAG_MINIMUM);
			size2 = total - size1;
			// Writing the clamped position back into the event makes the sash's feedback stop at
			// the limit.
			event.x = b1.x + size1;
			if (event.x == sashBounds.x) {
				// The sash would not move, so the event is cancelled and nothing is laid out.
				event.doit = false;
				return;
			}
		} else {
			int total = b1.height + b2.height;
			size1 = Math.min(Math.max(event.y - b1.y, DRAG_MINIMUM), total - DRAG_MINIMUM);
			size2 = total - size1;
			event.y = b1.y + size1;
			if (event.y == sashBounds.y) {
				event.doit = false;
				return;
			}
		}
		if (event.detail == SWT.DRAG || size1 + size2 <= 0) {
			// only the sash's drag feedback moves until the mouse is released
			return;
		}
		// The two children share their old total weight in proportion to their new sizes.
		long weight = getWeight(c1) + getWeight(c2);
		// Example: weights 100 and 100 with sizes 280 and 20 give weight1 = 200 * 280 / 300 = 186
		// and weight2 = 14. Keeping the pair's sum leaves every other child's share unchanged.
		long weight1 = weight * size1 / (size1 + size2);
		c1.setData(WEIGHT_KEY, Long.valueOf(weight1));
		c2.setData(WEIGHT_KEY, Long.valueOf(weight - weight1));
		layout(false);
	}

	/**
	 * Sizes the children along the form's orientation by weight, with the sashes between them.
	 */
	private class SashFormLayout extends Layout {

		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			// Preferred size adds up the visible children's sizes along the axis plus one sash
			// width per gap and takes the largest cross size; a hint replaces its dimension.
			Control[] controls = getControls(true);
			int along = 0;
			int across = 0;
			for (Control control : controls) {
				Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
				along += horizontal ? size.x : size.y;
				across = Math.max(across, horizontal ? size.y : size.x);
			}
			if (controls.length > 1) {
				along += sashWidth * (controls.length - 1);
			}
			Point size = horizontal ? new Point(along, across) : new Point(across, along);
			if (wHint != SWT.DEFAULT) {
				size.x = wHint;
			}
			if (hHint != SWT.DEFAULT) {
				size.y = hHint;
			}
			return size;
		}

		@Override
		protected void layout(Composite composite, boolean flushCache) {
			Rectangle area = getClientArea();
			Control[] controls = getControls(true);
			// Sashes are added or disposed before the early return, so their count is right even
			// while there is no room to place anything.
			updateSashes(Math.max(0, controls.length - 1));
			if (controls.length == 0 || area.width <= 1 || area.height <= 1) {
				return;
			}
			long total = 0;
			for (Control control : controls) {
				total += getWeight(control);
			}
			// Example: width 303, two children, sash width 3 and weights 100 and 200 give space
			// 300 and total 300. The first child gets 100, the sash covers 100 to 103 and the last
			// child takes 303 - 103 = 200.
			int space = (horizontal ? area.width : area.height) - sashWidth * (controls.length - 1);
			int pos = horizontal ? area.x : area.y;
			for (int i = 0; i < controls.length; i++) {
				int size;
				if (i == controls.length - 1) {
					// The last child takes whatever is left up to the far edge, so the rounding
					// losses of the integer divisions end up there and the children always reach
					// the edge.
					size = (horizontal ? area.x + area.width : area.y + area.height) - pos;
				} else {
					// The product is computed as a long, since getWeight returns long. With all
					// weights 0 the space is shared equally.
					size = total > 0 ? (int) (getWeight(controls[i]) * space / total) : space / controls.length;
				}
				// Keeps a size from going below zero when the area is smaller than the sashes
				// need.
				size = Math.max(0, size);
				if (horizontal) {
					controls[i].setBounds(pos, area.y, size, area.height);
				} else {
					controls[i].setBounds(area.x, pos, area.width, size);
				}
				pos += size;
				if (i < controls.length - 1) {
					Sash sash = sashes.get(i);
					if (horizontal) {
						sash.setBounds(pos, area.y, sashWidth, area.height);
					} else {
						sash.setBounds(area.x, pos, area.width, sashWidth);
					}
					pos += sashWidth;
				}
			}
		}

		private void updateSashes(int count) {
			while (sashes.size() > count) {
				// Extra sashes are taken from the end and disposed, which also removes them as
				// children.
				sashes.remove(sashes.size() - 1).dispose();
			}
			while (sashes.size() < count) {
				Sash sash = createSash();
				// Each new sash gets the shared drag listener before layout places it.
				sash.addListener(SWT.Selection, sashListener);
				sashes.add(sash);
			}
		}
	}
}
