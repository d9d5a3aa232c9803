package com.pelnelio.studio.internal.api.launcher.ui.parametric;

import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.PlatformUtils;
import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItem;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;
import com.pelnelio.studio.internal.launcher.ui.ProductInfoComposite;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The Parametric Search Dialog displays the Parametric Search viewer for selecting MCU parts by searching on features and functions.
 * 
 */
public class ParametricSearchDialog extends TrayDialog {
	/**
	 * Equal to IDialogConstants.CLIENT_ID, the first id JFace leaves for dialog-specific buttons.
	 */
	private static final int RESET = IDialogConstants.CLIENT_ID;

	/**
	 * Previous gradient background, disposed once the next one replaces it.
	 */
	private Image oldImage;

	private ParametricSearchComposite parametricSearchComposite;

	/**
	 * Set by the viewer's selection listener; null when nothing is selected.
	 */
	private IMCUItem selectedItem;

	private ProductInfoComposite productInfoComposite;

	/**
	 * Instantiate a Parametric Search dialog.
	 * 
	 * @param productInfoComposite
	 *            parent composite for this dialog
	 */
	public ParametricSearchDialog(ProductInfoComposite productInfoComposite) {
		super(productInfoComposite.getShell());
		this.productInfoComposite = productInfoComposite;
		setShellStyle(getShellStyle());
	}

	/**
	 * Create a Parametric Search dialog.
	 * 
	 * @param shellParent
	 *            parent shell for this dialog
	 */
	public ParametricSearchDialog(Shell shellParent) {
		super(shellParent);
	}

	@Override
	protected void setShellStyle(int newShellStyle) {
		// The dialog is modeless and open() does not block only if productInfoComposite is already
		// set when this runs; that field is assigned after the superclass constructor returns, so
		// the constructor applies the style again once it is set.
		if (this.productInfoComposite != null) {
			super.setShellStyle(newShellStyle & ~SWT.APPLICATION_MODAL);
			setBlockOnOpen(false);
		} else {
			super.setShellStyle(newShellStyle);
		}
	}

	// Set the window Title
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("ParametricSearchDialog.textSelectProduct")); //$NON-NLS-1$
	}

	// This is the main body of the dialog.
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		parametricSearchComposite = new ParametricSearchComposite(dialogArea);
		StructuredViewer viewer = parametricSearchComposite.getStructuredViewer();

		// The new OK button must get enabled when a new item is selected (user isn't required to actually click on the viewer)
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Only the first element counts; an empty selection gives null and disables OK.
				selectedItem = (IMCUItem) ((IStructuredSelection) event.getSelection()).getFirstElement();
				getButton(IDialogConstants.OK_ID).setEnabled(selectedItem != null);
			}
		});

		// Double click confirms the selection like the OK button
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Takes the same path as OK, including handing the selection to
				// productInfoComposite.
				okPressed();
			}
		});

		GridDataFactory.fillDefaults().grab(true, true).applyTo(parametricSearchComposite);

		PlatformUtils.setPlatformHelp(parent, "com.pelnelio.studio.internal.api.launcher.ui.parametric.ParametricSearchDialog"); //$NON-NLS-1$

		return dialogArea;
	}

	// This is the outermost item on the dialog which includes the body and the
	// button bar. On every resize a vertical gradient image is painted as its
	// background; children inherit the background mode.
	@Override
	protected Control createContents(Composite parent) {
		final Composite contents = (Composite) super.createContents(parent);
		contents.setBackgroundMode(SWT.INHERIT_DEFAULT);

		contents.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				final Rectangle rect = contents.getClientArea();
				// One pixel wide because the background image tiles horizontally. Math.max keeps
				// the height at least 1, since SWT rejects zero-sized images.
				final Image newImage = new Image(contents.getDisplay(), 1, Math.max(1, rect.height));
				GC gc = new GC(newImage);
				gc.setForeground(ColorConstants.parametricSearchTop);
				gc.setBackground(ColorConstants.parametricSearchBottom);
				// Vertical gradient from parametricSearchTop down to parametricSearchBottom.
				gc.fillGradientRectangle(rect.x, rect.y, 1, rect.height, true);
				gc.dispose();
				// The new image is installed before the old one is disposed, so the control never
				// holds a disposed image.
				contents.setBackgroundImage(newImage);
				// dispose the old image
				if (oldImage != null) {
					oldImage.dispose();
				}
				oldImage = newImage;
			}
		});

		// OK starts disabled until the viewer selects an item; the buttons exist only after
		// super.createContents.
		getButton(IDialogConstants.OK_ID).setEnabled(false);

		return contents;
	}

	// This is the button bar at the bottom of the Dialog. By forcing its
	// background mode to inherit, it will use what is behind it (the gradient
	// applied to contents).
	@Override
	protected Control createButtonBar(Composite parent) {
		Composite buttonBar = (Composite) super.createButtonBar(parent);
		// INHERIT_FORCE makes even the buttons show the gradient.
		buttonBar.setBackgroundMode(SWT.INHERIT_FORCE);
		return buttonBar;
	}

	// The RESET button is created before the standard buttons
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Created first, so RESET comes before the standard buttons in the bar.
		createButton(parent, RESET, Messages.getString("ParametricSearchDialog.buttonResetAll"), false); //$NON-NLS-1$
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// RESET clears the query and keeps the dialog open; every other id takes the default path.
		if (buttonId == RESET)
			parametricSearchComposite.clearQuery();
		else
			super.buttonPressed(buttonId);
	}

	@Override
	protected void okPressed() {
		// Pass the selection on to the product info composite, if any
		if (productInfoComposite != null)
			productInfoComposite.setSelectionFromMCUItem(selectedItem);

		super.okPressed();
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		Shell parentShell = WorkbenchUtils.getActiveWorkbenchWindow().getShell();
		if (parentShell != null) {
			Point parentLoc = parentShell.getLocation();
			// Offset 10 pixels right and down from the active window's corner, e.g. (100, 50)
			// gives (110, 60).
			return new Point(parentLoc.x + 10, parentLoc.y + 10);
		}
		return super.getInitialLocation(initialSize);
	}

	// Limit the default size to the active window's size (or 1024x768), less a 20 pixel margin
	@Override
	protected Point getInitialSize() {
		Shell parentShell = WorkbenchUtils.getActiveWorkbenchWindow().getShell();
		Point maxSize = parentShell == null ? new Point(1024, 768) : parentShell.getSize();
		Point size = super.getInitialSize();
		// Example: a preferred size of 1200x700 in a 1024x768 window gives 1004x680; the 20-pixel
		// margin applies even when the preferred size already fits.
		size.x = Math.min(size.x, maxSize.x) - 20;
		size.y = Math.min(size.y, maxSize.y) - 20;

		return size;
	}

	// Customize the button labels
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Cancel reads "Close" and OK reads the localized select text; RESET passes through
		// unchanged.
		if (id == IDialogConstants.CANCEL_ID)
			label = IDialogConstants.CLOSE_LABEL;
		else if (id == IDialogConstants.OK_ID)
			label = Messages.getString("ParametricSearchDialog.labelSelect"); //$NON-NLS-1$

		return super.createButton(parent, id, label, defaultButton);
	}

	/**
	 * Return the selected MCU item.
	 * 
	 * @return selected MCU item
	 */
	public IMCUItem getSelectedItem() {
		return selectedItem;
	}
}
