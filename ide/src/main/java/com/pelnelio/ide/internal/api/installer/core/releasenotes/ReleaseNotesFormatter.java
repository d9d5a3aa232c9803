/*
 * Turns the records of a P2ReleaseNotesReader into one HTML document. It first keeps the records
 * that have notes or, when changes are shown, change text; if none remain, only the styles are
 * added. Otherwise it writes an optional heading, an optional linked table of contents, one
 * section per kept record with a version heading, its changes and its raw notes HTML, and an
 * optional footer with the installation time. The show flags and CSS overrides must be set before
 * the document is created; each call builds a new document.
 */
package com.pelnelio.ide.internal.api.installer.core.releasenotes;

import com.pelnelio.ide.internal.api.core.html.HtmlDocument;
import com.pelnelio.ide.internal.api.core.html.HtmlElement;
import com.pelnelio.ide.internal.api.core.html.HtmlNode;
import com.pelnelio.ide.internal.api.core.html.HtmlParagraph;
import com.pelnelio.ide.internal.api.core.html.HtmlRawData;
import com.pelnelio.ide.internal.api.core.html.HtmlText;
import com.pelnelio.ide.internal.api.installer.core.releasenotes.P2ReleaseNotesReader.ReleaseNotes;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Formats release notes into an HTML document: an optional header, table of contents and footer around one section
 * per IU that has notes (and, when shown, changes).
 */
public class ReleaseNotesFormatter {

	/**
	 * Base styles; the classes "version" and "changes" match the spans and paragraphs written
	 * below.
	 */
	private static final String CSS = "body { font-family: sans-serif; }\n" //$NON-NLS-1$
			+ "h2 { border-top: 1px solid #c0c0c0; padding-top: 4px; }\n" //$NON-NLS-1$
			+ ".version { color: #606060; font-weight: normal; }\n" //$NON-NLS-1$
			+ ".changes { font-style: italic; }\n"; //$NON-NLS-1$

	/**
	 * Empty by default, so the base styles apply unchanged.
	 */
	private String cssOverrides = ""; //$NON-NLS-1$
	private boolean showHeader = true;
	private boolean showFooter = true;
	private boolean showTOC = true;
	private boolean showChanges = true;

	public ReleaseNotesFormatter() {
	}

	/**
	 * @return the CSS added after the formatter's own
	 */
	public String getCssOverrides() {
		return cssOverrides;
	}

	public void setCssOverrides(String cssOverrides) {
		this.cssOverrides = cssOverrides;
	}

	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}

	/**
	 * Whether the footer telling when the installation last changed is shown.
	 */
	public void setShowFooter(boolean showFooter) {
		this.showFooter = showFooter;
	}

	/**
	 * Whether a table of contents is shown when there is more than one section.
	 */
	public void setShowTOC(boolean showTOC) {
		this.showTOC = showTOC;
	}

	/**
	 * Whether the change descriptions of the updates are shown.
	 */
	public void setShowChanges(boolean showChanges) {
		this.showChanges = showChanges;
	}

	/**
	 * @param installationTimestamp
	 *            when the installation last changed (ms), 0 if unknown
	 * @return the document; it has no text when no IU has anything to show
	 */
	public HtmlDocument createReleaseNotesHtmlDocument(P2ReleaseNotesReader reader, long installationTimestamp) {
		HtmlDocument doc = new HtmlDocument(null);
		// The overrides come after the base styles, so a rule of equal specificity in them wins.
		doc.addCSS(CSS + cssOverrides);

		List<ReleaseNotes> shown = new ArrayList<ReleaseNotes>();
		for (ReleaseNotes notes : reader.getReleaseNotes()) {
			// Blank text counts as empty. With showChanges off, a record that has only changes is
			// dropped entirely.
			if (!isEmpty(notes.getNotes()) || (showChanges && !isEmpty(notes.getChanges()))) {
				shown.add(notes);
			}
		}
		// The document then holds styles but no body content.
		if (shown.isEmpty()) {
			return doc;
		}

		if (showHeader) {
			doc.body().add(new HtmlElement("h1").add(new HtmlText("Release Notes"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// A single section gets no table of contents, even with showTOC on.
		if (showTOC && shown.size() > 1) {
			HtmlElement toc = new HtmlElement("ul"); //$NON-NLS-1$
			for (int i = 0; i < shown.size(); i++) {
				// Anchors are numbered by position in the shown list, matching the section ids
				// written below: the third shown section is "#notes2".
				toc.add(new HtmlElement("li").add(new HtmlRawData("<a href=\"#notes" + i + "\">" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ HtmlNode.escape(shown.get(i).getLabel()) + "</a>"))); //$NON-NLS-1$
			}
			doc.body().add(toc);
		}
		for (int i = 0; i < shown.size(); i++) {
			ReleaseNotes notes = shown.get(i);
			// Gives e.g. "1.2.0" for a new IU.
			String versions = notes.getToVersion().toString();
			if (notes.getFromVersion() != null) {
				// An update shows both versions, e.g. "1.0.0 → 1.2.0".
				versions = notes.getFromVersion() + " \u2192 " + versions; //$NON-NLS-1$
			}
			// Labels and versions are escaped because they are spliced into raw markup.
			doc.body().add(new HtmlRawData("<h2 id=\"notes" + i + "\">" + HtmlNode.escape(notes.getLabel()) //$NON-NLS-1$ //$NON-NLS-2$
					+ " <span class=\"version\">" + HtmlNode.escape(versions) + "</span></h2>")); //$NON-NLS-1$ //$NON-NLS-2$
			if (showChanges && !isEmpty(notes.getChanges())) {
				// Changes are plain text and so are escaped, unlike the notes.
				doc.body().add(new HtmlRawData("<p class=\"changes\">" + HtmlNode.escape(notes.getChanges()) + "</p>")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (!isEmpty(notes.getNotes())) {
				// The notes property already holds HTML, so it is inserted as it is.
				doc.body().add(new HtmlRawData(notes.getNotes()));
			}
		}
		// A timestamp of 0 or less means unknown, and no footer is written.
		if (showFooter && installationTimestamp > 0) {
			doc.body().add(new HtmlParagraph("Your installation last changed on " //$NON-NLS-1$
					+ DateFormat.getDateTimeInstance().format(new Date(installationTimestamp)) + ".")); //$NON-NLS-1$
		}
		return doc;
	}

	private static boolean isEmpty(String text) {
		// Whitespace-only text counts as empty, so it neither keeps a record nor adds a section.
		return text == null || text.trim().isEmpty();
	}
}
