/*
 * Shows a text either as an HTML page in a Browser or as plain text in a read-only, wrapping Text.
 * The constructor chooses the mode once, so exactly one of browser and text is ever non-null. The
 * content, the scroll bar flag and the composite's colours live in this object, and every setter
 * goes through showContent. In browser mode showContent rebuilds the whole page with toPage, so
 * the current font, colours and overflow rule always apply. Links clicked in the browser are
 * cancelled and handed to PlatformUtils.
 */
package com.pelnelio.ide.internal.api.ui;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Shows an informational text: HTML in a browser, or plain text. Links in the HTML open in the
 * external web browser.
 */
public class InfoComposite extends Composite {

	/**
	 * Non-null only when constructed with html true; the null test on this field decides the mode
	 * everywhere.
	 */
	private Browser browser;

	private Text text;

	/**
	 * Last text given to setText, never null; kept so the browser page can be rebuilt when the
	 * colours or the scroll setting change.
	 */
	private String content = ""; //$NON-NLS-1$

	private boolean scrollbar = true;

	/**
	 * @param html
	 *            true if the text is HTML, false if it is plain text
	 */
	public InfoComposite(Composite parent, int style, boolean html) {
		super(parent, style);
		// Zero margins, so the single child can fill the whole composite.
		GridLayoutFactory.fillDefaults().applyTo(this);
		if (html) {
			browser = new Browser(this, SWT.NONE);
			browser.addLocationListener(new LocationAdapter() {
				@Override
				public void changing(LocationEvent event) {
					// the page itself is set with setText, as about:blank
					if (!event.location.startsWith("about:")) { //$NON-NLS-1$
						// Cancelling the navigation keeps the composite's own page in place while
						// the link opens outside.
						event.doit = false;
						PlatformUtils.showWebPageInExternalBrowser(event.location);
					}
				}
			});
		} else {
			text = new Text(this, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
		}
		// Only one of the two children exists at this point, and it gets all the space.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(browser != null ? browser : text);
	}

	public void setText(String content) {
		// Null becomes the empty string, so showContent and toPage never see null.
		this.content = content != null ? content : ""; //$NON-NLS-1$
		showContent(true);
	}

	/**
	 * Sets whether a vertical scroll bar is shown when the text is longer than the composite.
	 */
	public void setScrollbar(boolean scrollbar) {
		this.scrollbar = scrollbar;
		// Passing false leaves the plain Text's content alone and only changes the bar; the
		// browser still rebuilds its page so the overflow rule changes.
		showContent(false);
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		if (browser != null) {
			// The browser page embeds the background colour in its CSS, so the page is generated
			// again; the plain Text just takes the colour.
			showContent(false);
		} else {
			text.setBackground(color);
		}
	}

	private void showContent(boolean textChanged) {
		if (browser != null) {
			// The browser always gets a complete new page, whatever changed.
			browser.setText(toPage(content));
		} else {
			if (textChanged) {
				text.setText(content);
			}
			// The Text was created with SWT.V_SCROLL, so it has a vertical bar to show or hide.
			text.getVerticalBar().setVisible(scrollbar);
		}
	}

	/**
	 * Wraps the HTML fragment in a page that uses the dialog font and this composite's colours.
	 */
	private String toPage(String fragment) {
		// Only the first FontData of the dialog font is used.
		FontData font = JFaceResources.getDialogFont().getFontData()[0];
		Color background = getBackground();
		Color foreground = getForeground();
		StringBuilder page = new StringBuilder();
		page.append("<html><head><style>body { margin: 0; padding: 2px; "); //$NON-NLS-1$
		page.append("font-family: '").append(font.getName()).append("'; "); //$NON-NLS-1$ //$NON-NLS-2$
		page.append("font-size: ").append(font.getHeight()).append("pt; "); //$NON-NLS-1$ //$NON-NLS-2$
		page.append("background-color: ").append(toCss(background)).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
		page.append("color: ").append(toCss(foreground)).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
		// auto shows a scroll bar only when the body overflows; hidden never shows one.
		page.append("overflow-y: ").append(scrollbar ? "auto" : "hidden").append("; }"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The fragment is inserted as given, so it is read as HTML markup, not as escaped text.
		page.append("</style></head><body>").append(fragment).append("</body></html>"); //$NON-NLS-1$ //$NON-NLS-2$
		return page.toString();
	}

	private static String toCss(Color color) {
		// For example, red 255, green 128 and blue 0 become #ff8000.
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue()); //$NON-NLS-1$
	}
}
