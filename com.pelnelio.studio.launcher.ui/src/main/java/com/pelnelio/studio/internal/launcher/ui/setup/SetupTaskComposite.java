/*
 * Renders one setup task as a bordered list row: a left area with the task's label and description
 * as markup text and a right column holding a dismiss/restore control. The owning SetupListDialog
 * colors the row through setBackground and shows or hides the control through setDismissVisibility
 * when it selects or unselects the row. Clicking the control flips the task's dismissed flag in
 * the shared SetupTaskPreferenceHandler and asks the dialog to rebuild its list, which disposes
 * this row.
 */
package com.pelnelio.studio.internal.launcher.ui.setup;

import com.pelnelio.ide.internal.api.core.ISetupTask;
import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.api.ui.ImageUtils;
import com.pelnelio.ide.internal.api.ui.InfoComposite;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;
import com.pelnelio.studio.internal.launcher.ui.Activator;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class SetupTaskComposite extends Composite {
	private TaskTextComposite textComposite;
	private TaskButtonsComposite buttonsComposite;
	/**
	 * Dialog whose list is rebuilt after the dismissed state changes.
	 */
	private SetupListDialog parentDialog;
	private SetupTaskPreferenceHandler preferences;
	/**
	 * Returned to the dialog for invocation and for matching the selection after a rebuild; stays
	 * null when the constructor returns early.
	 */
	private ISetupTask setupTask;

	/**
	 * Bold label, line break, then the description; for example, label Install and description
	 * Adds tools give <strong>Install</strong><br>Adds tools.
	 */
	private final static String templateText = "<strong>%s</strong><br>%s"; //$NON-NLS-1$

	/**
	 * Left cell showing the formatted text; it grabs the spare width so the button column stays
	 * narrow.
	 */
	protected class TaskTextComposite extends Composite {
		private String bodyText;
		private InfoComposite infoComposite;

		public TaskTextComposite(Composite parent, String label, String description) {
			super(parent, SWT.LEFT);
			this.bodyText = String.format(templateText, label, description);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(this);
			GridLayoutFactory.fillDefaults().applyTo(this);
			this.infoComposite = new InfoComposite(this, SWT.NONE, true);
			infoComposite.setScrollbar(false);
			create(infoComposite, label, description);
		}

		protected void create(InfoComposite composite, String label, String description) {
			GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
			GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).applyTo(composite);
			composite.setText(bodyText);
		}

		/**
		 * Forwards the color to the InfoComposite so the text area changes color together with the
		 * rest of the row.
		 */
		@Override
		public void setBackground(Color color) {
			super.setBackground(color);
			infoComposite.setBackground(color);
		}

		public void setText(String text) {
			this.infoComposite.setText(text);
		}
	}
	
	
	/**
	 * Right cell holding the dismiss control in a 30 by 30 container anchored top right.
	 */
	protected class TaskButtonsComposite extends Composite {
		Label dismissButton;
		ISetupTask task;
		
		public TaskButtonsComposite(Composite parent, ISetupTask task) {
			super(parent, SWT.RIGHT);
			this.task = task;
			create();
			setBackgroundMode(SWT.INHERIT_FORCE);
			// Starts white; the dialog's select and unselect later repaint it through
			// SetupTaskComposite.setBackground.
			setBackground(ColorConstants.white);
		}
		
		private void create() {
			GridLayoutFactory.fillDefaults().numColumns(1).spacing(0, 0).margins(0, 0).applyTo(this);
			GridDataFactory.fillDefaults().grab(false, true).applyTo(this);
			Composite container = new Composite(this, SWT.NONE);
			GridLayoutFactory.fillDefaults().spacing(20, 20).margins(5, 5).applyTo(container);
			GridDataFactory
			.fillDefaults()
			.grab(false, false)
			.align(SWT.RIGHT, SWT.TOP)
			.hint(30, 30)
			.applyTo(container);
			container.setBackgroundMode(SWT.INHERIT_FORCE);

			createDismissButton(container);
			
			// A task that is not applicable never gets a visible control; setButtonVisible also
			// refuses to show it.
			if (!task.isApplicable()) {
				dismissButton.setVisible(false);
			}
		}

		private void createDismissButton(Composite parent) {
			dismissButton = new Label(parent, SWT.NONE);
			GridDataFactory.fillDefaults().applyTo(dismissButton);
			// Text picks + for a dismissed task and x otherwise, before the image is set.
			dismissButton.setText(preferences.isDismissed(task)? "+" : "x");  //$NON-NLS-1$//$NON-NLS-2$
			
			//FIXME Dismiss/restore button needs to take high res displays into consideration
			ImageDescriptor imageDesc = Activator.getImageDescriptor("icons/icon_x_black.png");
			// Scaled to 18 by 18 pixels to fit inside the 30 by 30 container.
			Image image = ImageUtils.scaleImage(Display.getDefault(), imageDesc.createImage(), new Point(18, 18));
			dismissButton.setImage(image);
			// Hidden until the row is selected, when the dialog calls setDismissVisibility(true).
			dismissButton.setVisible(false);
			setDismissButtonTooltip();
			
			dismissButton.addMouseListener(new MouseListener() {
				@Override
				public void mouseDoubleClick(MouseEvent e) {
				}
				@Override
				public void mouseDown(MouseEvent e) {
				}
				@Override
				public void mouseUp(MouseEvent e) {
					if(task == null) {
						return;
					}
					// Toggles the stored state: a dismissed task is restored, any other is
					// dismissed.
					if(preferences.isDismissed(task)) {
						preferences.markNotDismissed(task);
					} else {
						preferences.markDismissed(task);
					}
					
					// Updated before refreshList, which disposes every row, this one included.
					setDismissButtonTooltip();
					
					parentDialog.refreshList();
				}
			});
		}

		public void setButtonVisible(boolean visible) {
			// Requests for non-applicable tasks are ignored, so their control stays hidden.
			if(task.isApplicable()) {
				dismissButton.setVisible(visible);
			}
		}
		
		public boolean isButtonVisible() {
			return dismissButton.isVisible();
		}
		
		/**
		 * The tooltip follows the stored state: the undismiss text for a dismissed task, the
		 * dismiss text otherwise.
		 */
		private void setDismissButtonTooltip() {
			if(preferences.isDismissed(task)) {
				dismissButton.setToolTipText(Messages.getString("SetupTaskComposite.tooltipUndismiss")); //$NON-NLS-1$
			} else {
				dismissButton.setToolTipText(Messages.getString("SetupTaskComposite.tooltipDisMiss")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Create a setup composite.
	 * @param parent The parent composite.
	 * @param task The task that this composite shows.
	 * @param dialog The parent dialog that owns this composite.
	 */
	public SetupTaskComposite(Composite parent, ISetupTask task, SetupListDialog dialog, SetupTaskPreferenceHandler preferences) {
		super(parent, SWT.BORDER | SWT.DOUBLE_BUFFERED);
		// With a null task or dialog the constructor stops here, leaving a row with no children
		// and a null task.
		if (task == null || dialog == null) {
			return;
		}
		
		this.parentDialog = dialog;
		this.preferences = preferences;
		
		setupTask = task;
		
		GridLayoutFactory.fillDefaults().spacing(1, 1).margins(0, 0).applyTo(
				this);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(this);
		Composite c = new Composite(this, SWT.NONE);
		// Rows are six text lines tall; for example, a 17-pixel row height gives a 102-pixel
		// height hint.
		int height = FontUtils.getRowHeight(c) * 6;
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).margins(
				0, 0).applyTo(c);
		// The fixed height hint gives every row the same height regardless of description length.
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, height).applyTo(c);
		textComposite = new TaskTextComposite(c, task.getLabel(), 
				task.getDescription());
		// Second column of the two-column layout, to the right of the text cell.
		buttonsComposite = new TaskButtonsComposite(c, task);
	}

	/**
	 * Pushes the color into both cells, then redraws and updates so the change shows at once
	 * instead of on the next paint.
	 */
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		textComposite.setBackground(color);
		buttonsComposite.setBackground(color);
		redraw();
		update();
	}

	public ISetupTask getSetupTask() {
		return setupTask;
	}

	/**
	 * Delegates to TaskButtonsComposite.setButtonVisible, which ignores non-applicable tasks.
	 */
	public void setDismissVisibility(boolean visible) {
		buttonsComposite.setButtonVisible(visible);
	}

	public void setText(String text) {
		textComposite.setText(text);
	}

}
