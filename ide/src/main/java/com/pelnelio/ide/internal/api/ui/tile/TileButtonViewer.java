/*
 * Shows the viewer's input as a stack with two pages: a wrapping message label, and a scrollable
 * expand bar with one item per category, each holding a row-wrapped composite of canvas tiles. A
 * new input or a refresh of the root disposes all items and rebuilds them from the content
 * provider's grouping. Refreshing a single element only repaints its tile. Each tile keeps its
 * element as widget data, so lookup, reveal and clicks all go through the tiles list.
 */
package com.pelnelio.ide.internal.api.ui.tile;

import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.api.ui.custom.CExpandBar;
import com.pelnelio.ide.internal.api.ui.custom.CExpandItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

/**
 * Shows {@link ITileObject}s as tile buttons, grouped under one expandable header per category.
 * Clicking a tile selects it and tells the open listeners. The content provider must be a
 * {@link TileButtonViewerContentProvider}; the label provider gives each tile's text and image (and,
 * if it is a {@link TileButtonViewerLabelProvider}, its tool tip). Without any tile a message is
 * shown instead.
 */
public class TileButtonViewer extends StructuredViewer {

	private final Composite control;

	private final StackLayout stackLayout;

	private final Label noItemsLabel;

	private final CExpandBar expandBar;

	/**
	 * Header look shared by every expand item: not opaque, drawn with the launcher title colour.
	 */
	private final Map<String, Object> headerAttributes = new HashMap<String, Object>();

	/**
	 * Every tile built by the last rebuild, in display order; doFindItem searches this list from
	 * the start.
	 */
	private final List<TileButton> tiles = new ArrayList<TileButton>();

	private boolean autoExpand;

	private Object selectedElement;

	/**
	 * Width the item heights were last computed for; -1 makes the next updateItemHeights recompute
	 * them.
	 */
	private int laidOutWidth = -1;

	public TileButtonViewer(Composite parent) {
		control = new Composite(parent, SWT.NONE);
		stackLayout = new StackLayout();
		control.setLayout(stackLayout);
		noItemsLabel = new Label(control, SWT.WRAP);
		expandBar = new CExpandBar(control, SWT.V_SCROLL);
		expandBar.setSpacing(6);
		// Because the rows wrap, a narrower bar needs taller items, so the heights follow every
		// resize.
		expandBar.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				updateItemHeights();
			}
		});
		headerAttributes.put("FLAG_OPAQUE", Boolean.FALSE); //$NON-NLS-1$
		headerAttributes.put("COLOR_TITLE_FOREGROUND", ColorConstants.launcherExpanderForeground); //$NON-NLS-1$
		stackLayout.topControl = noItemsLabel;
		hookControl(control);
	}

	/**
	 * Sets the message shown while there is no tile.
	 */
	public void setNoItemsMessage(String message) {
		noItemsLabel.setText(message);
	}

	/**
	 * Sets whether the categories are shown expanded each time the tiles are built.
	 */
	public void setAutoExpand(boolean autoExpand) {
		this.autoExpand = autoExpand;
	}

	@Override
	public Control getControl() {
		return control;
	}

	@Override
	protected void inputChanged(Object input, Object oldInput) {
		rebuild();
	}

	@Override
	protected void internalRefresh(Object element) {
		// Null or the root leads to a full rebuild. Any other element only refreshes its existing
		// tile, and an element with no tile is ignored.
		if (element == null || element.equals(getRoot())) {
			rebuild();
		} else {
			Widget tile = doFindItem(element);
			if (tile != null) {
				doUpdateItem(tile, element, true);
			}
		}
	}

	@Override
	protected Widget doFindInputItem(Object element) {
		if (element != null && element.equals(getRoot())) {
			return control;
		}
		return null;
	}

	@Override
	protected Widget doFindItem(Object element) {
		for (TileButton tile : tiles) {
			// Tiles already disposed along with their parent are skipped. A match uses equals on
			// the element stored as widget data.
			if (!tile.isDisposed() && element != null && element.equals(tile.getData())) {
				return tile;
			}
		}
		return null;
	}

	@Override
	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
		if (!(item instanceof TileButton)) {
			return;
		}
		TileButton tile = (TileButton) item;
		ILabelProvider labelProvider = (ILabelProvider) getLabelProvider();
		tile.setData(element);
		tile.text = labelProvider.getText(element);
		tile.image = labelProvider.getImage(element);
		// Only an ITileObject can carry the new-content mark.
		tile.newContent = element instanceof ITileObject && ((ITileObject) element).hasNewContent();
		// With any other label provider the tile keeps whatever tool tip it had.
		if (labelProvider instanceof TileButtonViewerLabelProvider) {
			tile.setToolTipText(((TileButtonViewerLabelProvider) labelProvider).getToolTipText(element));
		}
		tile.redraw();
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected List getSelectionFromWidget() {
		if (selectedElement == null) {
			return Collections.EMPTY_LIST;
		}
		return Collections.singletonList(selectedElement);
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected void setSelectionToWidget(List list, boolean reveal) {
		selectedElement = list == null || list.isEmpty() ? null : list.get(0);
		if (reveal && selectedElement != null) {
			reveal(selectedElement);
		}
	}

	/**
	 * Expands the category of the element's tile.
	 */
	@Override
	public void reveal(Object element) {
		Widget tile = doFindItem(element);
		if (tile == null) {
			return;
		}
		// A tile's parent is the composite set as its category item's control, and that is how the
		// item is found.
		Composite tileComposite = ((TileButton) tile).getParent();
		for (CExpandItem item : expandBar.getItems()) {
			if (item.getControl() == tileComposite && !item.getExpanded()) {
				item.setExpanded(true);
			}
		}
	}

	/**
	 * Builds one expand item per category, holding the tiles of that category.
	 */
	private void rebuild() {
		// Items and their controls are disposed separately; disposing a control also disposes the
		// tiles inside it.
		for (CExpandItem item : expandBar.getItems()) {
			Control itemControl = item.getControl();
			item.dispose();
			if (itemControl != null) {
				itemControl.dispose();
			}
		}
		tiles.clear();
		// The rebuilt tiles are new widgets, so the old selection is dropped here without any
		// event being fired.
		selectedElement = null;

		// Sorted children have already passed the viewer's filters and sorter. Within each
		// category the content provider then sorts again by priority.
		Object[] elements = getRoot() != null ? getSortedChildren(getRoot()) : new Object[0];
		Map<String, List<ITileObject>> categories =
				((TileButtonViewerContentProvider) getContentProvider()).getCategories(elements);
		for (Map.Entry<String, List<ITileObject>> category : categories.entrySet()) {
			CExpandItem item = new CExpandItem(expandBar, SWT.NONE);
			item.setText(category.getKey() != null ? category.getKey() : ""); //$NON-NLS-1$
			item.setAttributes(headerAttributes);
			Composite tileComposite = new Composite(expandBar, SWT.NONE);
			RowLayout layout = new RowLayout(SWT.HORIZONTAL);
			layout.wrap = true;
			layout.spacing = 8;
			layout.marginWidth = 4;
			layout.marginHeight = 4;
			tileComposite.setLayout(layout);
			for (ITileObject element : category.getValue()) {
				TileButton tile = new TileButton(tileComposite);
				doUpdateItem(tile, element, true);
				tiles.add(tile);
			}
			item.setControl(tileComposite);
			item.setExpanded(autoExpand);
		}
		stackLayout.topControl = categories.isEmpty() ? noItemsLabel : expandBar;
		control.layout(true);
		// Resetting the width makes updateItemHeights size the new items even when the bar's width
		// has not changed.
		laidOutWidth = -1;
		updateItemHeights();
	}

	/**
	 * Gives each item the height its tiles need at the bar's current width.
	 */
	private void updateItemHeights() {
		// a second pass when the scroll bar came or went, which changes the width
		for (int pass = 0; pass < 2; pass++) {
			// The spacing is taken off both sides: a 400 pixel client area with spacing 6 leaves
			// 388 pixels for the tiles.
			int width = expandBar.getClientArea().width - 2 * expandBar.getSpacing();
			// Stops when the bar has no width yet or the heights already match this width. This is
			// also how the second pass ends when the first pass did not change the width.
			if (width <= 0 || width == laidOutWidth) {
				return;
			}
			laidOutWidth = width;
			for (CExpandItem item : expandBar.getItems()) {
				Control itemControl = item.getControl();
				if (itemControl != null) {
					// The composite's height at this width, with its rows wrapped, becomes the
					// item's height.
					item.setHeight(itemControl.computeSize(width, SWT.DEFAULT, true).y);
				}
			}
		}
	}

	private void open(Object element) {
		// The selection is set first so that the open event carries this tile's element.
		setSelection(new StructuredSelection(element));
		fireOpen(new OpenEvent(this, getSelection()));
	}

	/**
	 * One tile: an image above up to two lines of text, highlighted under the pointer.
	 */
	private class TileButton extends Canvas {

		private static final int PADDING = 6;

		/**
		 * Text width in average characters; a tile is at least this wide, or as wide as its image
		 * if that is wider.
		 */
		private static final int TEXT_CHARS = 14;

		private static final int MAX_LINES = 2;

		private static final int MARK_SIZE = 8;

		private String text = ""; //$NON-NLS-1$

		private Image image;

		private boolean newContent;

		private boolean hover;

		TileButton(Composite parent) {
			super(parent, SWT.DOUBLE_BUFFERED);
			setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
			Listener listener = new Listener() {
				@Override
				public void handleEvent(Event event) {
					switch (event.type) {
					case SWT.Paint:
						paint(event.gc);
						break;
					case SWT.MouseEnter:
					case SWT.MouseExit:
						hover = event.type == SWT.MouseEnter;
						redraw();
						break;
					case SWT.MouseUp:
						// Only a left-button release inside the tile opens it, so pressing and
						// then dragging off the tile cancels the click.
						if (event.button == 1 && getClientArea().contains(event.x, event.y)) {
							open(getData());
						}
						break;
					default:
						break;
					}
				}
			};
			addListener(SWT.Paint, listener);
			addListener(SWT.MouseEnter, listener);
			addListener(SWT.MouseExit, listener);
			addListener(SWT.MouseUp, listener);
		}

		@Override
		public Point computeSize(int wHint, int hHint, boolean changed) {
			int textWidth = FontUtils.getApproxWidth(this, TEXT_CHARS);
			int imageHeight = 0;
			if (image != null) {
				Rectangle bounds = image.getBounds();
				textWidth = Math.max(textWidth, bounds.width);
				imageHeight = bounds.height + PADDING;
			}
			// Room for two text lines is always reserved so that tiles in a row line up. For
			// example, a 32 pixel image with 15 pixel rows gives 6 + 38 + 30 + 6 = 80.
			int height = PADDING + imageHeight + MAX_LINES * FontUtils.getRowHeight(this) + PADDING;
			// A given hint wins; otherwise the width is the text or image width plus padding on
			// both sides.
			return new Point(wHint != SWT.DEFAULT ? wHint : textWidth + 2 * PADDING, hHint != SWT.DEFAULT ? hHint : height);
		}

		private void paint(GC gc) {
			Rectangle area = getClientArea();
			if (hover) {
				gc.setBackground(ColorConstants.launcherIconBackground);
				gc.fillRoundRectangle(area.x, area.y, area.width, area.height, 8, 8);
			}
			int y = area.y + PADDING;
			if (image != null) {
				Rectangle bounds = image.getBounds();
				gc.drawImage(image, area.x + (area.width - bounds.width) / 2, y);
				y += bounds.height + PADDING;
			}
			gc.setForeground(getForeground());
			int lineHeight = gc.getFontMetrics().getHeight();
			for (String line : wrap(gc, text, area.width - 2 * PADDING)) {
				int lineWidth = gc.textExtent(line).x;
				gc.drawText(line, area.x + (area.width - lineWidth) / 2, y, true);
				y += lineHeight;
			}
			if (newContent) {
				gc.setBackground(ColorConstants.red);
				gc.fillOval(area.x + area.width - MARK_SIZE - 2, area.y + 2, MARK_SIZE, MARK_SIZE);
			}
		}

		/**
		 * Breaks the text into at most two lines at spaces; what does not fit ends with "...".
		 */
		private List<String> wrap(GC gc, String text, int width) {
			List<String> lines = new ArrayList<String>();
			String line = ""; //$NON-NLS-1$
			String[] words = text.split(" "); //$NON-NLS-1$
			for (int i = 0; i < words.length; i++) {
				String candidate = line.isEmpty() ? words[i] : line + " " + words[i]; //$NON-NLS-1$
				// A line always takes its first word, even when that word is wider than the tile.
				if (line.isEmpty() || gc.textExtent(candidate).x <= width) {
					line = candidate;
				} else if (lines.size() < MAX_LINES - 1) {
					lines.add(line);
					line = words[i];
				} else {
					// Once on the last line, every further word is appended regardless of width,
					// and shorten cuts the overflow with an ellipsis.
					line = candidate;
				}
			}
			lines.add(shorten(gc, line, width));
			return lines;
		}

		private String shorten(GC gc, String line, int width) {
			if (gc.textExtent(line).x <= width) {
				return line;
			}
			String shortened = line;
			// Drops one character at a time until the text plus "..." fits. At least one character
			// is kept, so a very narrow tile may still overflow.
			while (shortened.length() > 1 && gc.textExtent(shortened + "...").x > width) { //$NON-NLS-1$
				shortened = shortened.substring(0, shortened.length() - 1);
			}
			return shortened + "..."; //$NON-NLS-1$
		}
	}
}
