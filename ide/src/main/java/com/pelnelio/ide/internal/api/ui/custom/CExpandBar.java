/*
 * Lays out and draws a vertical stack of expandable items by hand. Items join through createItem
 * and leave through destroyItem, and the bar keeps them in screen order. layoutItems recomputes
 * all geometry whenever an item, the size, the spacing or the scroll position changes. Each item
 * paints its own header from the Paint event. A click counts only when the button 1 press and
 * release land on the same header. Scrolling shifts everything by scrollY, which layoutItems keeps
 * within the content height.
 */
package com.pelnelio.ide.internal.api.ui.custom;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * A column of {@link CExpandItem}s. Each item has a header that the user clicks to show or hide
 * the item's control below it. With SWT.V_SCROLL the bar scrolls when the items are taller than
 * the bar. Clicking a header sends SWT.Expand or SWT.Collapse, with the item as the event's item,
 * before the item changes state.
 */
public class CExpandBar extends Composite {

	/**
	 * The order of this list is the order on screen.
	 */
	private final List<CExpandItem> items = new ArrayList<CExpandItem>();

	/**
	 * Used above the first item, between items, below the last item and at both sides.
	 */
	private int spacing = 4;

	/**
	 * Pixels of content scrolled off the top; always 0 without a vertical bar.
	 */
	private int scrollY;

	/**
	 * Header under the pointer at the last button 1 press; the release must hit the same header to
	 * toggle it.
	 */
	private CExpandItem pressedItem;

	/**
	 * Set while the bar itself is being disposed, so items that remove themselves do not start a
	 * layout of the dying bar.
	 */
	private boolean disposing;

	public CExpandBar(Composite parent, int style) {
		super(parent, style);
		Listener listener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Paint:
					onPaint(event.gc);
					break;
				case SWT.Resize:
					layoutItems();
					break;
				case SWT.MouseDown:
					// A press with any other button clears the pressed header, so a right press
					// followed by a left release toggles nothing.
					pressedItem = event.button == 1 ? findHeader(event.x, event.y) : null;
					break;
				case SWT.MouseUp:
					onMouseUp(event);
					break;
				case SWT.Dispose:
					disposing = true;
					// getItems returns a copy, so each item can remove itself from the list during
					// this loop.
					for (CExpandItem item : getItems()) {
						item.dispose();
					}
					break;
				default:
					break;
				}
			}
		};
		addListener(SWT.Paint, listener);
		addListener(SWT.Resize, listener);
		addListener(SWT.MouseDown, listener);
		addListener(SWT.MouseUp, listener);
		addListener(SWT.Dispose, listener);
		// Null unless the bar was created with SWT.V_SCROLL.
		ScrollBar bar = getVerticalBar();
		if (bar != null) {
			bar.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					scrollY = getVerticalBar().getSelection();
					layoutItems();
				}
			});
		}
	}

	/**
	 * Adds a listener told when the user expands or collapses an item.
	 */
	public void addExpandListener(final ExpandListener listener) {
		Listener typed = new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Only Expand and Collapse are registered, so any other event type here is a
				// collapse.
				if (event.type == SWT.Expand) {
					listener.itemExpanded(new ExpandEvent(event));
				} else {
					listener.itemCollapsed(new ExpandEvent(event));
				}
			}
		};
		addListener(SWT.Expand, typed);
		addListener(SWT.Collapse, typed);
	}

	public CExpandItem[] getItems() {
		// Returns a copy, so changing the array does not change the bar.
		return items.toArray(new CExpandItem[items.size()]);
	}

	public int getItemCount() {
		return items.size();
	}

	/**
	 * Returns the space in pixels around and between the items.
	 */
	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
		layoutItems();
	}

	/**
	 * Moves the item to the given position in the bar.
	 */
	public void moveItem(CExpandItem item, int index) {
		if (items.remove(item)) {
			// The index is capped at the end, so an index that is too large appends; an item not
			// in the bar is ignored.
			items.add(Math.min(index, items.size()), item);
			layoutItems();
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int width = 0;
		// A GC on the bar measures the header texts in the bar's font, and it is disposed right
		// after.
		GC gc = new GC(this);
		for (CExpandItem item : items) {
			width = Math.max(width, item.getPreferredHeaderWidth(gc));
		}
		gc.dispose();
		// The width is the widest header plus the spacing on both sides, and the controls' widths
		// are not considered; the height is the full unscrolled content height.
		Point size = new Point(width + 2 * spacing, getContentHeight());
		if (wHint != SWT.DEFAULT) {
			size.x = wHint;
		}
		if (hHint != SWT.DEFAULT) {
			size.y = hHint;
		}
		// computeTrim adds the space for borders and scroll bars to the client size.
		Rectangle trim = computeTrim(0, 0, size.x, size.y);
		return new Point(trim.width, trim.height);
	}

	void createItem(CExpandItem item) {
		items.add(item);
		layoutItems();
	}

	void destroyItem(CExpandItem item) {
		items.remove(item);
		// A pending press on the removed item is dropped, so the next release cannot toggle it.
		if (pressedItem == item) {
			pressedItem = null;
		}
		if (!disposing) {
			layoutItems();
		}
	}

	private int getContentHeight() {
		int height = spacing;
		for (CExpandItem item : items) {
			// Example: spacing 4 and two headers of 24, the first expanded with height 100, give 4
			// + (24 + 100 + 4) + (24 + 4) = 160.
			height += item.getHeaderHeight() + (item.getExpanded() ? item.getHeight() : 0) + spacing;
		}
		return height;
	}

	/**
	 * Places every header and the controls of expanded items, updates the scroll bar and redraws.
	 */
	void layoutItems() {
		Rectangle area = getClientArea();
		ScrollBar bar = getVerticalBar();
		if (bar != null) {
			int contentHeight = getContentHeight();
			// Keeps scrolling within 0 to content height minus visible height. Example: content of
			// 160 in a 100 px area allows 0 to 60, and content shorter than the area forces 0.
			scrollY = Math.max(0, Math.min(scrollY, contentHeight - area.height));
			// Maximum and thumb are kept at least 1, even when there are no items.
			bar.setMaximum(Math.max(contentHeight, 1));
			bar.setThumb(Math.max(1, Math.min(area.height, contentHeight)));
			bar.setSelection(scrollY);
			bar.setVisible(contentHeight > area.height);
			// Showing or hiding the bar changes the client width, so the area is read again.
			area = getClientArea();
		} else {
			scrollY = 0;
		}
		int width = Math.max(0, area.width - 2 * spacing);
		// Content starts scrollY pixels above the top spacing, which moves every item up while
		// scrolled.
		int y = area.y + spacing - scrollY;
		for (CExpandItem item : items) {
			item.setHeaderBounds(area.x + spacing, y, width);
			y += item.getHeaderHeight();
			Control control = item.getControl();
			if (control != null && !control.isDisposed()) {
				// a collapsed item's control keeps its width, so its height can be computed
				control.setBounds(area.x + spacing, y, width, item.getHeight());
				// Collapsed controls are hidden rather than moved away.
				control.setVisible(item.getExpanded());
			}
			if (item.getExpanded()) {
				y += item.getHeight();
			}
			y += spacing;
		}
		// Headers are painted in onPaint, so the bar is redrawn after they move.
		redraw();
	}

	private CExpandItem findHeader(int x, int y) {
		for (CExpandItem item : items) {
			if (item.getHeaderBounds().contains(x, y)) {
				return item;
			}
		}
		return null;
	}

	private void onMouseUp(Event event) {
		CExpandItem item = pressedItem;
		pressedItem = null;
		// A release with another button, outside every header, or on a different header than the
		// press does nothing.
		if (item == null || event.button != 1 || findHeader(event.x, event.y) != item) {
			return;
		}
		Event expandEvent = new Event();
		expandEvent.item = item;
		// Listeners get the event before the state flips, so they see the old state; a listener
		// may dispose the item, hence the check below.
		notifyListeners(item.getExpanded() ? SWT.Collapse : SWT.Expand, expandEvent);
		if (!item.isDisposed()) {
			item.setExpanded(!item.getExpanded());
		}
	}

	private void onPaint(GC gc) {
		// Only the headers are painted here; the items' controls draw themselves.
		for (CExpandItem item : items) {
			item.paintHeader(gc);
		}
	}
}
