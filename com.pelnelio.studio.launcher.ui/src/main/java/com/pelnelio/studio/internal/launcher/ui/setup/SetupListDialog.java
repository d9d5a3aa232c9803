/*
 * Shows setup tasks as a scrollable list of selectable rows and lets the user run the selected
 * one. createDialogArea builds the scroller, then the filter check box, then the first rows; that
 * order matters because addListItems reads the check box and fills listComposite. Clicks on a row
 * go through TaskItemMouseListener to select and unselect, which keep track of the single selected
 * row in selectedTaskComposite and recolor it. The Invoke button is enabled only while that field
 * is set. refreshList disposes and rebuilds every row, and is called after invoking, after
 * toggling the filter, and by a row itself when its task is dismissed or restored.
 */
package com.pelnelio.studio.internal.launcher.ui.setup;

import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.core.ISetupTask;
import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;
import com.pelnelio.studio.internal.launcher.ui.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to manage the tasks that appear in the setup list.
 */
@SuppressWarnings("restriction")
public class SetupListDialog extends TitleAreaDialog {
    /**
     * Row backgrounds: select paints SELECTED_COLOR and unselect restores UNSELECTED_COLOR.
     */
    private final static Color UNSELECTED_COLOR = ColorConstants.white;
    private final static Color SELECTED_COLOR = ColorConstants.skyBlue;
    /**
     * Offset from CLIENT_ID so the Invoke button's id does not collide with the standard dialog
     * button ids.
     */
    private final static int INVOKE_BUTTON_ID = IDialogConstants.CLIENT_ID + 1;

    private final static String INVOKE_BUTTON_LABEL = Messages.getString("SetupListDialog.labelInvokeButton");

    /**
     * Source of rows while the filter check box is ticked; applicableTaskProvider is used while it
     * is not.
     */
    ISetupTaskProvider allTasksProvider;
    ISetupTaskProvider applicableTaskProvider;
    /**
     * Handed to each SetupTaskComposite, which reads and toggles a task's dismissed state through
     * it.
     */
    SetupTaskPreferenceHandler preferences;
    /**
     * Content of scrolledComposite; every list row, or the empty-list notice, is a direct child of
     * it.
     */
    Composite listComposite;
    Button filterListButton;
    private ScrolledComposite scrolledComposite; 
    /**
     * The one highlighted row, or null when nothing is selected; it points into listComposite's
     * current children and is cleared whenever they are rebuilt.
     */
    SetupTaskComposite selectedTaskComposite;

	/**
	 * Create a SetupListDialog
	 * 
	 * @param parent The parent shell
	 * @param preferenceHandler Used to decide which tasks to display/not display.
	 * @param allTasksProvider Provides all tasks.
	 * @param applicableTasksProvider Provides applicable tasks.
	 */
	public SetupListDialog(Shell parent, SetupTaskPreferenceHandler preferenceHandler, ISetupTaskProvider allTasksProvider, ISetupTaskProvider applicableTasksProvider) {
        super(parent);
		
		this.allTasksProvider = allTasksProvider;
		this.applicableTaskProvider = applicableTasksProvider;
		this.preferences = preferenceHandler;
	}
	
	/**
	 * Re-populates the dialog with tasks taking the filter options (defined by the preference handler) into account.
	 */
	public void refreshList() {
		refreshList(true);
	}
	
	/**
	 * Similar to refreshList() but doesn't persist selected item if a different task filter is applied through setting <code>rememberSelection</code> to false.
	 * @param rememberSelection Whether to remember the selected item if a new filter is applied. If false, no item will be selected.
	 */
	public void refreshList(boolean rememberSelection) {
		// Captured before disposal, because the old row composites, selectedTaskComposite among
		// them, cannot be used once disposed.
		ISetupTask previouslySelectedTask = getSelectedTask();
		for (Control c : listComposite.getChildren()) {
			c.dispose();
		}
		
		List<SetupTaskComposite> items = addListItems();

		listComposite.layout();

		// re-set the length of the scrolledComposite 
		Point sz = scrolledComposite.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT);
	    // horizontal scrolling is disabled; set the scrollbar width as the smallest value possible so the content does not spill offscreen.
		sz.x = scrolledComposite.getClientArea().width;
		// Example: rows needing 380 x 900 pixels in a 460-pixel-wide client area give a minimum
		// size of 460 x 900, so only vertical scrolling is possible.
		scrolledComposite.setMinSize(sz);
		scrolledComposite.layout();
		scrolledComposite.redraw();
		scrolledComposite.update();

		// The old selection was disposed above; clearing it means no row is highlighted unless the
		// loop below finds a match.
		selectedTaskComposite = null;
		
		if (rememberSelection) {
			// Try to re-select previous item
			for (SetupTaskComposite item : items) {
				// Matches by object identity, so the previous row is re-selected only if the
				// provider returns the very same task instance again.
				if (previouslySelectedTask == item.getSetupTask()) {
					select(item);
					break;
				}
			}
		}

		updateEnablement();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("SetupListDialog.labelShell")); //$NON-NLS-1$
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 500);
	}

	@Override
	protected boolean isResizable() {
		return false;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Invoke is the default button; updateEnablement below disables it at first because no row
		// is selected yet.
		Button invokeButton = createButton(parent, INVOKE_BUTTON_ID, INVOKE_BUTTON_LABEL, true);
		invokeButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				invokeSelectedTask();
			}
		});
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, true);
		updateEnablement();
	}

	protected void invokeSelectedTask() {
		if (selectedTaskComposite == null) {
			return;
		}

		ISetupTask task = selectedTaskComposite.getSetupTask();

		if (task != null) {
			try {
				// Runs synchronously on the UI thread with a progress monitor that reports
				// nowhere.
				task.invoke(new NullProgressMonitor());
			} catch (CoreException e1) {
				// A failing task is reported, but the list below is still rebuilt.
				Activator.reporter.logAndShowError("Error completing setup task! View details for more information.", e1);
			}
		}

		// Rebuilt after every invocation, successful or not, keeping the selection when the same
		// task object comes back.
		refreshList();
		updateEnablement();
	}

	protected Button getCloseButton() {
		return getButton(IDialogConstants.CLOSE_ID);
	}

	/**
	 * Guards against getButton returning null before the button bar has been created.
	 */
	protected void updateEnablement() {
		Button invokeButton = getButton(INVOKE_BUTTON_ID);

		if (invokeButton != null) {
			invokeButton.setEnabled(selectedTaskComposite != null);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

        // Order matters: addListItems reads filterListButton and adds rows to listComposite, so
        // both must exist first.
        createListArea(composite);

        createFilterButton(composite);

        addListItems();
        
        // Needs to be called after all components were added to the composite.
		setScrolledCompositeInitialSize();
        
        setTitle(Messages.getString("SetupListDialog.dialogTitle")); //$NON-NLS-1$
		setMessage(Messages.getString("SetupListDialog.dialogMessage")); //$NON-NLS-1$
		Image titleImage = Activator.getImageDescriptor("icons/wizban/banner_setup_75x66.png").createImage(); //$NON-NLS-1$
		setTitleImage(titleImage);

		return composite;
	}

	private void setScrolledCompositeInitialSize() {
		if (scrolledComposite == null) {
			//should not occur but just in case
			Activator.reporter.logError("Invalid scrolled composite in setup tile");
			return;
		}

		// Sizes the scroller to the rows' preferred size so the first layout starts from the full
		// list height.
		scrolledComposite.setSize(listComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        scrolledComposite.setMinSize(listComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledComposite.layout();
	}

	private void createFilterButton(Composite composite) {
		Composite c = new Composite(composite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(c);
		GridLayoutFactory.fillDefaults().margins(15, 0).applyTo(c);

		filterListButton = new Button(c, SWT.CHECK);
		filterListButton.setText(Messages.getString("SetupListDialog.textFilterButton")); //$NON-NLS-1$
		filterListButton.setToolTipText(Messages.getString("SetupListDialog.tooltipFilterButton"));
		// Starts unticked, so the first list comes from the applicable-task provider.
		filterListButton.setSelection(false);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(filterListButton);

		filterListButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passes false because the list switches to a different set of tasks, so any
				// selection is dropped rather than carried over.
				refreshList(false);
				
				if (filterListButton.getSelection()) {
					filterListButton.setToolTipText(Messages.getString("SetupListDialog.tooltipDisableTasks"));
				} else {
					filterListButton.setToolTipText(Messages.getString("SetupListDialog.tooltipEnableTasks"));
				}
				
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	private void createListArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // INHERIT_FORCE makes descendant controls paint with their parent's background, which lets
        // a row's selection color fill its children.
        composite.setBackgroundMode(SWT.INHERIT_FORCE);
        GridLayoutFactory.fillDefaults().margins(15, 15).applyTo(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		// Only a vertical bar is requested; the content width is forced to the client area
		// elsewhere so horizontal scrolling is never needed.
		scrolledComposite = new ScrolledComposite(composite, SWT.V_SCROLL
				| SWT.BORDER);
		// Always show the scroll bars on Windows
		if (HostUtils.isWindows()) {
			scrolledComposite.setAlwaysShowScrollBars(true);
		}
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0)
				.applyTo(scrolledComposite);
		GridDataFactory.fillDefaults().grab(true, true)
				.applyTo(scrolledComposite);
		hookScrolledComposite(scrolledComposite);
		// Lets the content stretch to at least the visible height, so a short list still fills the
		// bordered area.
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		listComposite = new Composite(scrolledComposite, SWT.NONE);
		// Vertical spacing of 1 pixel stacks the rows with a thin gap between them.
		GridLayoutFactory.fillDefaults().spacing(0, 1)
				.applyTo(listComposite);
		GridDataFactory.fillDefaults().grab(true, true).
				applyTo(listComposite);
		listComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		scrolledComposite.setContent(listComposite);
	}

	private void hookScrolledComposite(ScrolledComposite scroller) {
		// To scroll with the mouse wheel
		scroller.addMouseWheelListener(new MouseWheelListener() {
			// A wheel count above zero traverses to the previous page; zero or below traverses to
			// the next.
			@Override
			public void mouseScrolled(MouseEvent e) {
				((ScrolledComposite) e.widget).traverse(e.count > 0 ? SWT.TRAVERSE_PAGE_PREVIOUS : SWT.TRAVERSE_PAGE_NEXT);
			}
		});

		// Fit the content to the client area width when the scroller is resized
		scroller.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				ScrolledComposite scroller = (ScrolledComposite) e.widget;
				ScrollBar bar = scroller.getVerticalBar();

				if (bar != null) {
					// Step sizes are set again on every resize of the scroller.
					bar.setPageIncrement(1);
					bar.setIncrement(5);
				}
				// resize the scrolledComposite 
				Point sz = scroller.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT);
			    // horizontal scrolling is disabled; set the scrollbar width as the smallest value possible so the content does not spill offscreen.
				sz.x = scroller.getClientArea().width;

				// Content keeps its preferred height but takes exactly the client width, so rows
				// never extend past the visible area.
				scroller.getContent().setSize(sz);
			}
		});
	}

	private List<SetupTaskComposite> addListItems() {
		List<ISetupTask> tasks;

		// Ticked lists every task from allTasksProvider, unticked lists applicableTaskProvider's
		// tasks; the boolean passed to sortedTasks also differs between the two.
		if(filterListButton.getSelection()) {
			tasks = allTasksProvider.sortedTasks(false);
		} else {
			tasks = applicableTaskProvider.sortedTasks(true);
		}

		List<SetupTaskComposite> composites = new ArrayList<SetupTaskComposite>();
		
 		// With no tasks a single notice row is added; it is not put in the returned list, so it is
 		// never re-selected.
 		if (tasks.isEmpty()) {
			new EmptyListComposite(listComposite);
		}
		
		for (ISetupTask task : tasks) {
			// Each row gets this dialog so its dismiss control can call refreshList.
			final SetupTaskComposite item = new SetupTaskComposite(listComposite, task, this, preferences);
			
			TaskItemMouseListener listener = createMouseListener(item);
			
			// Registered through the recursive helper on the row so that clicks on the row's inner
			// controls also reach the listener.
			SWTUtils.recursiveAddMouseListenerToComposite(item, listener);
			composites.add(item);
		}
		
		return composites;
	}

	private TaskItemMouseListener createMouseListener(final SetupTaskComposite taskComposite) {
		return new TaskItemMouseListener(taskComposite);
	}

	/**
	 * No-op for null, so callers may pass the current selection without checking it.
	 */
	private void unselect(SetupTaskComposite composite) {
		if (composite == null) {
			return;
		}

		composite.setBackground(UNSELECTED_COLOR);
		composite.setDismissVisibility(false);
		
		// The field is cleared only when the row being unselected is the current selection.
		if (selectedTaskComposite == composite) {
			selectedTaskComposite = null;
		}
		
		updateEnablement();
	}

	/**
	 * Does not unselect an earlier row; callers such as mouseUp unselect first, or two rows stay
	 * highlighted.
	 */
	private void select(SetupTaskComposite composite) {
		if (composite == null) {
			return;
		}

		composite.setBackground(SELECTED_COLOR);
		this.selectedTaskComposite = composite;
		composite.setDismissVisibility(true);
		updateEnablement();
	}

	private ISetupTask getSelectedTask() {
		ISetupTask selectedTask = null;
		
		if (this.selectedTaskComposite != null) {
			selectedTask = this.selectedTaskComposite.getSetupTask();
		}
		
		return selectedTask;
	}

	/**
	 * One instance per row, bound to that row for selection toggling.
	 */
	private final class TaskItemMouseListener extends MouseAdapter implements MouseTrackListener{
		private final SetupTaskComposite taskComposite;

		private TaskItemMouseListener(SetupTaskComposite taskComposite) {
			this.taskComposite = taskComposite;
		}

		@Override
		public void mouseDoubleClick(MouseEvent e) {
			// Acts on selectedTaskComposite, not on this listener's row, so it runs whatever the
			// preceding click left selected.
			invokeSelectedTask();
		}
		
		@Override
		public void mouseDown(MouseEvent e) {
		}
		
		@Override
		public void mouseUp(MouseEvent e) {
			// Clicking the selected row toggles it off; clicking another row moves the selection.
			// Example: with A selected, clicking B unselects A and selects B; clicking B again
			// leaves nothing selected.
			SetupTaskComposite prevSelected = selectedTaskComposite;
			
			unselect(selectedTaskComposite);
			
			if (taskComposite != prevSelected) {
				select(taskComposite);
			}
			updateEnablement();
		}
		
		@Override
		public void mouseEnter(MouseEvent e) {
		}

		@Override
		public void mouseExit(MouseEvent e) {
		}

		@Override
		public void mouseHover(MouseEvent e) {
		}
	}

	/**
	 * Placeholder row with an italic notice, added when the provider returns no tasks.
	 */
	class EmptyListComposite extends Composite {
		public EmptyListComposite(Composite parent) {
			super(parent, SWT.NONE);
			GridLayoutFactory.fillDefaults().applyTo(this);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(this);
			Label noItems = new Label(this, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(noItems);
			
			noItems.setFont(JFaceResources.getFontRegistry().getItalic("")); //$NON-NLS-1$
			noItems.setText(Messages.getString("SetupListDialog.labelNoItems")); //$NON-NLS-1$
		}
    }
}
