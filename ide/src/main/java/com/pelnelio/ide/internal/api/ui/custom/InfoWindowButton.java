/*
 * Wraps one button that fills the composite. Each press opens a new popup whose dialog area is an
 * InfoComposite showing the text last given to setText. The popup has a fixed default size and
 * opens just below the button, with its right edge lined up with the button's right edge.
 */
package com.pelnelio.ide.internal.api.ui.custom;

import com.pelnelio.ide.internal.api.ui.InfoComposite;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A small button with an information icon that opens a window showing an HTML text beside it.
 */
public class InfoWindowButton extends Composite {

	private static final Point WINDOW_SIZE = new Point(360, 240);

	private final Button button;

	/**
	 * Never null, because setText turns null into an empty string; the window reads it only when
	 * it opens.
	 */
	private String text = ""; //$NON-NLS-1$

	public InfoWindowButton(Composite parent, int style) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		button = new Button(this, style);
		button.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openWindow();
			}
		});
	}

	/**
	 * Sets the HTML text the window shows.
	 */
	public void setText(String text) {
		this.text = text != null ? text : ""; //$NON-NLS-1$
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Passed on to the button, so the button itself is disabled too and not only its parent.
		button.setEnabled(enabled);
	}

	private void openWindow() {
		// The true flag makes the popup take focus on open. The false flags keep it from
		// remembering its size or location and from showing its menu, and it has no title or info
		// text.
		new PopupDialog(getShell(), PopupDialog.INFOPOPUPRESIZE_SHELLSTYLE, true, false, false, false, false, null,
				null) {
			@Override
			protected Control createDialogArea(Composite parent) {
				InfoComposite info = new InfoComposite(parent, SWT.NONE, true);
				info.setBackground(parent.getBackground());
				info.setText(text);
				return info;
			}

			@Override
			protected Point getDefaultSize() {
				return WINDOW_SIZE;
			}

			@Override
			protected Point getDefaultLocation(Point initialSize) {
				Point location = button.toDisplay(0, button.getSize().y);
				// Example: a 24-wide button whose bottom-left corner is at display point (500,
				// 224) and a 360-wide window give x = 500 + 24 - 360 = 164 and y = 224.
				return new Point(location.x + button.getSize().x - initialSize.x, location.y);
			}
		}.open();
	}
}
