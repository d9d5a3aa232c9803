/*
 * Builds an on-top tool shell owned by the control's shell, holding a bold title label and a
 * wrapped message label, and show opens it next to the chosen area, clamped to a monitor's client
 * area. A mouse-up on the shell or on either label calls onClick, which tells the listeners, sets
 * the clicked flag and closes. Every way of closing, whether by click, by timer or by disposal of
 * the owner's shell, ends in disposing the shell. Its dispose listener then unhooks from the
 * owner's shell and tells the listeners whether the note was clicked. setTimeout and
 * setOrientation take effect only when called before show.
 */
package com.pelnelio.ide.internal.api.ui.custom;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * A small note with a bold title and a message, shown next to an area of a control. It closes
 * when clicked, when its owner's shell closes, or after an optional timeout.
 */
public class SLSToolTip {

	/**
	 * Label text wider than this many pixels wraps.
	 */
	private static final int MAX_TEXT_WIDTH = 360;

	private final Control owner;

	private final Rectangle area;

	private final Shell shell;

	private final List<ISLSToolTipListener> listeners = new ArrayList<ISLSToolTipListener>();

	private int horizontal = SWT.CENTER;

	private int vertical = SWT.BOTTOM;

	private int timeout;

	/**
	 * Set on the first click; it stops a later click from notifying again and is passed to
	 * popupDisposed.
	 */
	private boolean clicked;

	private SLSToolTip(Control owner, Rectangle area, String title, String message) {
		this.owner = owner;
		// With no area the whole control is used, from (0, 0) to its current size.
		this.area = area != null ? area : new Rectangle(0, 0, owner.getSize().x, owner.getSize().y);
		Display display = owner.getDisplay();
		// SWT.NO_FOCUS leaves the focus where it was when the note appears.
		shell = new Shell(owner.getShell(), SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS | SWT.BORDER);
		shell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		shell.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		// INHERIT_FORCE gives the labels the shell's info background.
		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 8;
		layout.marginHeight = 6;
		shell.setLayout(layout);

		Listener clickListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				onClick(event);
			}
		};
		// The same listener is added to each label too, because a click on a label reaches the
		// label and not the shell.
		shell.addListener(SWT.MouseUp, clickListener);
		if (title != null) {
			Label titleLabel = new Label(shell, SWT.WRAP);
			titleLabel.setText(title);
			// The bold font is set before setTextWidth measures the label, so the width fits the
			// bold text.
			titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
			titleLabel.setForeground(shell.getForeground());
			titleLabel.addListener(SWT.MouseUp, clickListener);
			setTextWidth(titleLabel);
		}
		if (message != null) {
			Label messageLabel = new Label(shell, SWT.WRAP);
			messageLabel.setText(message);
			messageLabel.setForeground(shell.getForeground());
			messageLabel.addListener(SWT.MouseUp, clickListener);
			setTextWidth(messageLabel);
		}
		final Listener ownerDisposed = new Listener() {
			@Override
			public void handleEvent(Event event) {
				close();
			}
		};
		owner.getShell().addListener(SWT.Dispose, ownerDisposed);
		shell.addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Removing the owner listener here means a closed note leaves nothing registered
				// on a live owner shell; a disposed owner shell needs no removal.
				if (!SLSToolTip.this.owner.getShell().isDisposed()) {
					SLSToolTip.this.owner.getShell().removeListener(SWT.Dispose, ownerDisposed);
				}
				// Listeners are told from a copy, so they may add or remove listeners meanwhile.
				for (ISLSToolTipListener listener : new ArrayList<ISLSToolTipListener>(listeners)) {
					listener.popupDisposed(SLSToolTip.this, clicked);
				}
			}
		});
	}

	/**
	 * Creates a tool tip for an area of the control; {@link #show()} opens it.
	 *
	 * @param area
	 *            the area in the control's coordinates, or null for the whole control
	 * @param title
	 *            the bold first line, or null
	 * @param message
	 *            the text below it, or null
	 */
	public static SLSToolTip createPopup(Control control, Rectangle area, String title, String message) {
		return new SLSToolTip(control, area, title, message);
	}

	public void addListener(ISLSToolTipListener listener) {
		listeners.add(listener);
	}

	/**
	 * Closes the tool tip after the given time, unless it was closed before.
	 *
	 * @param millis
	 *            the time in milliseconds, or 0 for no timeout
	 */
	public void setTimeout(int millis) {
		this.timeout = millis;
	}

	/**
	 * Sets where the tool tip is placed against its area. Horizontally SWT.LEFT aligns the left
	 * edges, SWT.RIGHT the right edges and SWT.CENTER the centres; vertically SWT.TOP places it
	 * above the area, SWT.BOTTOM below it and SWT.CENTER over its centre. It always stays on the
	 * screen.
	 */
	public void setOrientation(int horizontal, int vertical) {
		this.horizontal = horizontal;
		this.vertical = vertical;
	}

	/**
	 * Opens the tool tip.
	 */
	public void show() {
		// The preferred size already reflects the labels' width hints, so the note is at most
		// MAX_TEXT_WIDTH wide plus margins.
		Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		shell.setSize(size);
		shell.setLocation(computeLocation(size));
		shell.setVisible(true);
		// A timeout of 0 or less starts no timer. If the note closed earlier, close finds the
		// shell disposed and does nothing.
		if (timeout > 0) {
			shell.getDisplay().timerExec(timeout, new Runnable() {
				@Override
				public void run() {
					close();
				}
			});
		}
	}

	private void close() {
		if (!shell.isDisposed()) {
			shell.dispose();
		}
	}

	private void onClick(Event event) {
		// Guards against a second mouse-up and against events arriving after disposal.
		if (clicked || shell.isDisposed()) {
			return;
		}
		clicked = true;
		// The SelectionEvent copies the mouse event's time, position and state mask, with the
		// shell as its widget.
		Event selection = new Event();
		selection.widget = shell;
		selection.display = shell.getDisplay();
		selection.time = event.time;
		selection.x = event.x;
		selection.y = event.y;
		selection.stateMask = event.stateMask;
		SelectionEvent e = new SelectionEvent(selection);
		for (ISLSToolTipListener listener : new ArrayList<ISLSToolTipListener>(listeners)) {
			listener.popupClicked(this, e);
		}
		close();
	}

	private Point computeLocation(Point size) {
		Point origin = owner.toDisplay(area.x, area.y);
		int x;
		switch (horizontal) {
		case SWT.LEFT:
			x = origin.x;
			break;
		case SWT.RIGHT:
			x = origin.x + area.width - size.x;
			break;
		default:
			// Example: area width 100 and note width 40 give x = origin.x + 30, so the centres
			// line up; any value other than LEFT or RIGHT centres.
			x = origin.x + (area.width - size.x) / 2;
			break;
		}
		int y;
		switch (vertical) {
		case SWT.TOP:
			y = origin.y - size.y;
			break;
		case SWT.BOTTOM:
			y = origin.y + area.height;
			break;
		default:
			y = origin.y + (area.height - size.y) / 2;
			break;
		}
		Rectangle screen = getMonitorArea(origin);
		// Example: a screen at x 0 and 1920 wide, a note 40 wide and x 1900 give min(1900, 1880) =
		// 1880, so the note ends at the screen edge.
		x = Math.max(screen.x, Math.min(x, screen.x + screen.width - size.x));
		y = Math.max(screen.y, Math.min(y, screen.y + screen.height - size.y));
		return new Point(x, y);
	}

	private Rectangle getMonitorArea(Point point) {
		for (Monitor monitor : shell.getDisplay().getMonitors()) {
			Rectangle bounds = monitor.getClientArea();
			if (bounds.contains(point)) {
				return bounds;
			}
		}
		// Falls back to the primary monitor when the area's corner lies on no monitor's client
		// area.
		return shell.getDisplay().getPrimaryMonitor().getClientArea();
	}

	private static void setTextWidth(Label label) {
		int width = label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Short text keeps its natural width, and longer text is capped at MAX_TEXT_WIDTH and
		// wraps.
		data.widthHint = Math.min(width, MAX_TEXT_WIDTH);
		label.setLayoutData(data);
	}
}
