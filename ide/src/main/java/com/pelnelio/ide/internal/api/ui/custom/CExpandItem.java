/*
 * Holds the state and drawing of one header in a CExpandBar and ties the item's control to the
 * bar's layout. Construction registers the item with the bar. Every setter that changes size or
 * content calls parent.layoutItems, which calls setHeaderBounds, so headerBounds always matches
 * the last layout. The bar has the item paint its header in paintHeader, which reads colours,
 * alphas and flags from the attributes map with typed fallbacks. A value of the wrong type
 * therefore acts like a missing key.
 */
package com.pelnelio.ide.internal.api.ui.custom;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;

/**
 * One item of a {@link CExpandBar}: a header with an expand indicator, an image and a text, and a
 * control (a child of the bar) shown below the header while the item is expanded. The header is
 * styled by attributes (see {@link #setAttributes(Map)}). Disposing the item leaves its control
 * alive but hidden.
 */
public class CExpandItem extends Item {

	/** Colour of the text and the indicator; default the bar's foreground. */
	private static final String COLOR_TITLE_FOREGROUND = "COLOR_TITLE_FOREGROUND"; //$NON-NLS-1$

	/** Colour painted first under an opaque header; default the bar's background. */
	private static final String COLOR_TITLE_BACKGROUND = "COLOR_TITLE_BACKGROUND"; //$NON-NLS-1$

	/** Colour filled over the header with {@link #ALPHA_TITLE_BACKGROUND_FILL}; default none. */
	private static final String COLOR_TITLE_BACKGROUND_FILL = "COLOR_TITLE_BACKGROUND_FILL"; //$NON-NLS-1$

	/** Alpha (0-255) of the fill colour; default 255. */
	private static final String ALPHA_TITLE_BACKGROUND_FILL = "ALPHA_TITLE_BACKGROUND_FILL"; //$NON-NLS-1$

	/** Alpha (0-255) of the header border, drawn in the foreground colour; default 64. */
	private static final String ALPHA_TITLE_BORDER = "ALPHA_TITLE_BORDER"; //$NON-NLS-1$

	/** Boolean: the indicator is at the right end of the header instead of the left; default true. */
	private static final String FLAG_INDICATOR_RIGHT = "FLAG_INDICATOR_RIGHT"; //$NON-NLS-1$

	/** Boolean: the header paints its background instead of letting the bar show through; default true. */
	private static final String FLAG_OPAQUE = "FLAG_OPAQUE"; //$NON-NLS-1$

	/**
	 * Pixels between the header border and its contents, and between the indicator, the image and
	 * the text.
	 */
	private static final int MARGIN = 4;

	/**
	 * Width and height in pixels of the chevron's box.
	 */
	private static final int INDICATOR_SIZE = 8;

	/**
	 * A header is never shorter than this, whatever the font or the image.
	 */
	private static final int MIN_HEADER_HEIGHT = 24;

	private final CExpandBar parent;

	/**
	 * setAttributes replaces this map rather than changing it, and missing or wrongly typed values
	 * fall back to their defaults.
	 */
	private Map<String, Object> attributes = new HashMap<String, Object>();

	private Control control;

	/**
	 * Starts false, so a new item is collapsed.
	 */
	private boolean expanded;

	/**
	 * Starts at 0, so an item shows nothing below its header until setHeight is called.
	 */
	private int height;

	/**
	 * Empty until the first layoutItems, and paintHeader draws nothing while the width is zero.
	 */
	private Rectangle headerBounds = new Rectangle(0, 0, 0, 0);

	public CExpandItem(CExpandBar parent, int style) {
		super(parent, style);
		this.parent = parent;
		// The bar lays out at once and measures this item through getHeaderHeight; that works
		// because the Item constructor has already run.
		parent.createItem(this);
	}

	@Override
	protected void checkSubclass() {
		// subclassing Item is allowed here
	}

	@Override
	public void dispose() {
		// A second dispose is ignored, so destroyItem runs only once.
		if (isDisposed()) {
			return;
		}
		if (control != null && !control.isDisposed()) {
			control.setVisible(false);
		}
		// The item leaves the bar's list before it is disposed, so later layouts of the bar no
		// longer reach it.
		parent.destroyItem(this);
		super.dispose();
	}

	/**
	 * Returns the bounds of the header and, while expanded, the control below it, relative to the
	 * bar.
	 */
	public Rectangle getBounds() {
		checkWidget();
		// Example: a header 24 high at y 4 with height 100 gives a rectangle 124 high when
		// expanded and 24 high when collapsed.
		return new Rectangle(headerBounds.x, headerBounds.y, headerBounds.width,
				headerBounds.height + (expanded ? height : 0));
	}

	public int getHeaderHeight() {
		checkWidget();
		// Measured with the bar's current font on every call, so a font change takes effect at the
		// next layout.
		GC gc = new GC(parent);
		int textHeight = gc.getFontMetrics().getHeight();
		gc.dispose();
		int contentHeight = Math.max(textHeight, INDICATOR_SIZE);
		Image image = getImage();
		if (image != null) {
			contentHeight = Math.max(contentHeight, image.getBounds().height);
		}
		// Example: a font height of 15 and no image give max(15, 8) + 8 = 23, which is raised to
		// the minimum of 24; a 32 px image gives 40.
		return Math.max(MIN_HEADER_HEIGHT, contentHeight + 2 * MARGIN);
	}

	public Control getControl() {
		checkWidget();
		return control;
	}

	/**
	 * Sets the control shown below the header; it must be a child of the bar.
	 */
	public void setControl(Control control) {
		checkWidget();
		// The old control is hidden so it does not stay at its last place; layoutItems places and
		// shows the new one.
		if (this.control != null && this.control != control && !this.control.isDisposed()) {
			this.control.setVisible(false);
		}
		this.control = control;
		parent.layoutItems();
	}

	public boolean getExpanded() {
		checkWidget();
		return expanded;
	}

	/**
	 * Expands or collapses the item. No expand or collapse event is sent.
	 */
	public void setExpanded(boolean expanded) {
		checkWidget();
		this.expanded = expanded;
		parent.layoutItems();
	}

	/**
	 * Returns the height of the control area below the header.
	 */
	public int getHeight() {
		checkWidget();
		return height;
	}

	public void setHeight(int height) {
		checkWidget();
		// Negative heights become 0.
		this.height = Math.max(0, height);
		parent.layoutItems();
	}

	/**
	 * Replaces the header attributes by a copy of the given ones. Keys (missing ones take their
	 * defaults): COLOR_TITLE_FOREGROUND, COLOR_TITLE_BACKGROUND, COLOR_TITLE_BACKGROUND_FILL
	 * (Colors), ALPHA_TITLE_BACKGROUND_FILL, ALPHA_TITLE_BORDER (Integers 0-255),
	 * FLAG_INDICATOR_RIGHT, FLAG_OPAQUE (Booleans).
	 */
	public void setAttributes(Map<String, Object> attributes) {
		checkWidget();
		// Copied, so later changes to the caller's map do not reach the item; only a redraw
		// follows, because the attributes do not change any sizes.
		this.attributes = new HashMap<String, Object>(attributes);
		parent.redraw();
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		// Text and image can change the header height and the preferred width, so the bar lays out
		// again.
		parent.layoutItems();
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		parent.layoutItems();
	}

	Rectangle getHeaderBounds() {
		return headerBounds;
	}

	void setHeaderBounds(int x, int y, int width) {
		headerBounds = new Rectangle(x, y, width, getHeaderHeight());
	}

	int getPreferredHeaderWidth(GC gc) {
		// Adds margins, indicator, text, the image and a margin when there is one, and a last
		// margin. Example: a 60 px text and no image give 12 + 8 + 60 + 4 = 84.
		int width = 3 * MARGIN + INDICATOR_SIZE + gc.textExtent(getText()).x;
		Image image = getImage();
		if (image != null) {
			width += image.getBounds().width + MARGIN;
		}
		return width + MARGIN;
	}

	void paintHeader(GC gc) {
		Rectangle r = headerBounds;
		// Nothing is drawn before the first layout or when the bar is narrower than its spacing.
		if (r.width <= 0) {
			return;
		}
		Color foreground = getColor(COLOR_TITLE_FOREGROUND, parent.getForeground());
		// Saved so the alpha used for the fill and the border does not carry over to later drawing
		// with the same GC.
		int oldAlpha = gc.getAlpha();
		if (getFlag(FLAG_OPAQUE, true)) {
			gc.setBackground(getColor(COLOR_TITLE_BACKGROUND, parent.getBackground()));
			gc.fillRectangle(r);
		}
		Color fill = getColor(COLOR_TITLE_BACKGROUND_FILL, null);
		if (fill != null) {
			gc.setAlpha(getInt(ALPHA_TITLE_BACKGROUND_FILL, 255));
			gc.setBackground(fill);
			gc.fillRectangle(r);
		}
		gc.setAlpha(getInt(ALPHA_TITLE_BORDER, 64));
		gc.setForeground(foreground);
		// Width - 1 and height - 1 keep the outline inside the header rectangle.
		gc.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);
		gc.setAlpha(oldAlpha);

		boolean indicatorRight = getFlag(FLAG_INDICATOR_RIGHT, true);
		// The indicator, the image and the text are all centred on this line.
		int centerY = r.y + r.height / 2;
		// Example: a header at x 4 with width 200 and the indicator on the right gives 4 + 200 - 4
		// - 8 = 192.
		int indicatorX = indicatorRight ? r.x + r.width - MARGIN - INDICATOR_SIZE : r.x + MARGIN;
		drawIndicator(gc, indicatorX, centerY);

		// With the indicator on the right, the image and text start at the left margin; otherwise
		// they start after the indicator.
		int x = indicatorRight ? r.x + MARGIN : indicatorX + INDICATOR_SIZE + MARGIN;
		Image image = getImage();
		if (image != null) {
			Rectangle ib = image.getBounds();
			gc.drawImage(image, x, centerY - ib.height / 2);
			x += ib.width + MARGIN;
		}
		Point extent = gc.textExtent(getText());
		Rectangle oldClip = gc.getClipping();
		// The text is clipped before the indicator or the right margin, so a long title is cut off
		// instead of overlapping it.
		int textEnd = indicatorRight ? indicatorX - MARGIN : r.x + r.width - MARGIN;
		// The clip width stops at 0 when the image already reaches past the end.
		gc.setClipping(x, r.y, Math.max(0, textEnd - x), r.height);
		// True draws the text transparently over the painted header.
		gc.drawText(getText(), x, centerY - extent.y / 2, true);
		gc.setClipping(oldClip);
	}

	/**
	 * Draws a chevron pointing down when expanded and right when collapsed.
	 */
	private void drawIndicator(GC gc, int x, int centerY) {
		// With a size of 8, half is 4 and half / 2 is 2, so the expanded chevron is 8 wide and 4
		// high and the collapsed one 4 wide and 8 high.
		int half = INDICATOR_SIZE / 2;
		gc.setLineWidth(2);
		if (expanded) {
			gc.drawPolyline(new int[] { x, centerY - half / 2, x + half, centerY + half / 2, x + INDICATOR_SIZE,
					centerY - half / 2 });
		} else {
			gc.drawPolyline(new int[] { x + half / 2, centerY - half, x + half + half / 2, centerY, x + half / 2,
					centerY + half });
		}
		// The line width goes back to 1 because the same GC draws the other headers' borders.
		gc.setLineWidth(1);
	}

	private Color getColor(String key, Color defaultColor) {
		Object value = attributes.get(key);
		// instanceof is false for null, so a missing key also gives the default.
		return value instanceof Color ? (Color) value : defaultColor;
	}

	private boolean getFlag(String key, boolean defaultValue) {
		Object value = attributes.get(key);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	private int getInt(String key, int defaultValue) {
		Object value = attributes.get(key);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}
}
