package com.pelnelio.studio.internal.useraccounts.ui;

import com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountDescriptor;
import com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountRegistry;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Table of user accounts with add, edit, delete and set-as-default actions. Changes go to the
 * account list and descriptors held here, and are passed to the registry only by
 * saveChangesToRegistry.
 */
public class UserAccountsUI {

	private ScrolledComposite mainComp;

	private Button addButton; 
	private Button deleteButton; 
	private Button editButton; 
	private Button setAsDefaultButton; 
	private TableViewer viewer;

	private List<IUserAccountDescriptor> userAccounts;
	private List<IUserAccountDescriptor> templates;

	private IUserAccountRegistry registry; 
	
	public UserAccountsUI(Composite parent, IUserAccountRegistry registry) {
		this.registry = registry;
		this.userAccounts = registry.getUserAccounts();
		this.templates = registry.getTemplates();
		
		createUI(parent);
	}

	/**
	 * Creates the UI
	 * 
	 * @param parent parent composite
	 */
	private void createUI(Composite parent) {
		mainComp = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		// This must run after mainComp is assigned, because setLayoutData writes to it.
		setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite contents = new Composite(mainComp, SWT.NONE);
		contents.setLayout(new GridLayout(2, false));

		Label title = new Label(contents, SWT.WRAP); 
		title.setText("Specify user accounts for services available through Simplicity Studio."); 
		title.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1));

		// set up viewer for user accounts table
		createTableViewer(contents);
		
		// set up buttons for add/edit/delete actions
		createButtons(contents);

		// Set the minimum width and height to allow resize
		mainComp.setMinSize(contents.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// The minimum size is computed after all children exist, so scrollbars appear only below
		// the full content size.
		mainComp.setExpandHorizontal(true);
		mainComp.setExpandVertical(true);
		mainComp.setContent(contents);
		
		initWidgets();
	}
	
	/**
	 * @param layoutData layout data for the scrolled main composite
	 */
	private void setLayoutData(Object layoutData) {
		this.mainComp.setLayoutData(layoutData);
	}

	/**
	 * Create buttons to add, edit and delete accounts
	 * 
	 * @param contents parent composite
	 */
	private void createButtons(Composite contents) {
		Composite buttonComp = new Composite(contents, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		buttonComp.setLayout(gridLayout);
		buttonComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));

		addButton = new Button(buttonComp, SWT.PUSH); 
		addButton.setText("Add..."); 
		addButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		deleteButton = new Button(buttonComp, SWT.PUSH); 
		deleteButton.setText("Delete"); 
		deleteButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		editButton = new Button(buttonComp, SWT.PUSH); 
		editButton.setText("Edit..."); 
		editButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		setAsDefaultButton = new Button(buttonComp, SWT.PUSH); 
		setAsDefaultButton.setText("Set as Default"); 
		setAsDefaultButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
	}

	/**
	 * Creates tableviewer and sets label and content providers
	 * 
	 * @param contents parent composite
	 */
	public void createTableViewer(Composite contents) {   
		viewer = new TableViewer(contents, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setHeaderVisible(true);

		TableViewerColumn typeColumn = new TableViewerColumn(viewer, SWT.NONE);		
		typeColumn.getColumn().setWidth(100); 
		typeColumn.getColumn().setText("Type"); 

		TableViewerColumn usernameColumn = new TableViewerColumn(viewer, SWT.NONE);		
		usernameColumn.getColumn().setWidth(250); 
		usernameColumn.getColumn().setText("Username"); 

		UserAccountsLabelProvider labelProvider = new UserAccountsLabelProvider();
											
		// grab the existing font and change it to bold later, as needed
		// in label provider to indicate which items are default for each type
		FontData[] tableFontData = viewer.getTable().getFont().getFontData();
		String fontName = ""; 
		for (FontData fontData: tableFontData) {
			// The name of the last FontData entry is the one used for the bold variant.
			fontName = fontData.getName();
		}
		
		Font boldTableFont = JFaceResources.getFontRegistry().getBold(fontName);
		labelProvider.setBoldFont(boldTableFont);
		viewer.setLabelProvider(labelProvider);
		
		viewer.setContentProvider(new UserAccountsContentProvider());
		viewer.setInput(userAccounts);
	}

	/**
	 * Widgets are connected to functionality
	 */
	private void initWidgets() {
		// initially disable some buttons until item(s) selected in the table viewer
		// depending on the button's requirements (e.g., edit can only be done once an item is selected)
		setButtonEnabledState(new StructuredSelection());

		viewer.addSelectionChangedListener(new ButtonEnabledSelectionListener());
		AddEditButtonSelectionListener addEditListener = new AddEditButtonSelectionListener(); 
		addButton.addSelectionListener(addEditListener);
		editButton.addSelectionListener(addEditListener);
		deleteButton.addSelectionListener(new DeleteSelectionListener());
		setAsDefaultButton.addSelectionListener(new SetAsDefaultSelectionListener());
		
		// This makes sure each type has a default before the user acts.
		updateDefaultState();
	}
	
	/**
	 * Enables the buttons depending on what is selected in the table viewer
	 */
	public class ButtonEnabledSelectionListener implements ISelectionChangedListener {

		public void selectionChanged(SelectionChangedEvent event) {
			if (event.getSelection() instanceof IStructuredSelection) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				setButtonEnabledState(selection);
			}
		}
	}

	/**
	 * Launches add/edit user account dialog and handles the logic for adding and editing
	 */
	public class AddEditButtonSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			boolean addDialog = false;
			IUserAccountDescriptor existingAccount = null;
			AddEditDialog dialog = null; 
			// One listener serves both buttons. The source widget decides between add and edit.
			if (e.widget.equals(addButton)) {
				addDialog = true;
		    	dialog = new AddEditDialog(e.display.getActiveShell(), userAccounts, templates);
			} else { 
				IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
				// Edit is enabled only for a single selection, so the first element is the one to
				// edit.
				existingAccount = (IUserAccountDescriptor)selection.getFirstElement();
		    	dialog = new AddEditDialog(e.display.getActiveShell(), existingAccount, userAccounts, templates);
			}
			
			if (dialog.open() == Window.OK) {
				if (addDialog) {
					IUserAccountDescriptor newAccountDescriptor = createNewUserAccount(dialog.getAccountType(), dialog.getUsername(), dialog.getPassword());
					userAccounts.add(newAccountDescriptor);
				} else {
					// Editing changes only the username and password. The account type and default
					// flag stay as they are.
					existingAccount.setUsername(dialog.getUsername());
					existingAccount.setPassword(dialog.getPassword());
				}
				viewer.refresh();
			}
		}
	}

	/**
	 * Get the selected account type from add/edit dialog from list of templates
	 * and sets username, password and any other properties 
	 * 
	 * @param accountTypeLabel
	 * @param username
	 * @param password
	 * @return IUserAccountDescriptor
	 */
	public IUserAccountDescriptor createNewUserAccount(String accountTypeLabel, String username, String password) {
		IUserAccountDescriptor newAccountDescriptor = null;
		for (IUserAccountDescriptor d : templates) {
			// The template is matched by its exact label, and the first match is copied.
			if (d.getLabel().equals(accountTypeLabel)) {
				newAccountDescriptor = (IUserAccountDescriptor)d.copy();
				break;
			}
		}
		// The name joins the template id and the username, e.g. id "acct" with user "jdoe" gives
		// "acct.jdoe".
		newAccountDescriptor.setName(newAccountDescriptor.getId() + "." + username);
		newAccountDescriptor.setUsername(username);
		newAccountDescriptor.setPassword(password);
		// This is checked before the new account is added to the list, so the first account of a
		// type becomes its default.
		newAccountDescriptor.setDefault(!doesDefaultExist(accountTypeLabel));
		return newAccountDescriptor; 
	}

	public class DeleteSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
	        IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
			if (!selection.isEmpty()) {
			    // Confirm deletion of user account
		        boolean delete = MessageDialog.openConfirm(e.display.getActiveShell(), "User Accounts", "Delete selected accounts?");
		    	if (delete) {
		    		for (Iterator<IUserAccountDescriptor> iterator = userAccounts.iterator(); iterator.hasNext(); ) {
		    		    IUserAccountDescriptor descriptor = iterator.next();
		    		    for (Object o : selection.toArray()) {
		    		    	if (o instanceof IUserAccountDescriptor) {
		    		    		// Accounts are matched by id and username, not by identity. Every
		    		    		// stored account equal to a selected one is removed.
		    		    		if (((IUserAccountDescriptor)o).getId().equals(descriptor.getId()) &&
		    		    			((IUserAccountDescriptor)o).getUsername().equals(descriptor.getUsername())) {
		    		    			iterator.remove();
		    		    		}
		    		    	}
		    		    }
		    		}
		    		// If a deleted account was the default, the first remaining account of that
		    		// type is promoted.
		    		updateDefaultState();
		    		viewer.refresh();
		    	}
			}
		}
	}
	
	/**
	 * Checks if a default account exists for each type and, if not,
	 * sets the 'default' field in the first account of that type to true  
	 */
	public void updateDefaultState() {
		// for each account type make sure a default exists
		for (IUserAccountDescriptor template : templates) {
			// Types that already have a default are left untouched.
			boolean hasDefault = doesDefaultExist(template.getLabel());
			if (!hasDefault) {
				// set default based on list of existing accounts
				for (IUserAccountDescriptor account : userAccounts) {
					// The first account of this type becomes the default, and every later one of
					// the same type is set to non-default.
					if (template.getLabel().equals(account.getLabel())) {
						if (hasDefault) {
							account.setDefault(!hasDefault);
						} else {
							account.setDefault(!hasDefault);
							hasDefault = true;
						}
					}
				}
			}
		}
	}
	
	 public class SetAsDefaultSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
	        IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
	        // only settable if one object is selected; cannot set default if more than one of the same type are selected 
	        if (selection.size() == 1) {
        		IUserAccountDescriptor selected = (IUserAccountDescriptor)selection.getFirstElement(); 
	    		for (IUserAccountDescriptor d : userAccounts) {
	    			// The selected account becomes the default, and every other account of the
	    			// same type loses the flag, so each type keeps one default.
	    			if (d.getLabel().equals(selected.getLabel())) {
	    	            if (d.getUsername().equals(selected.getUsername())) {
	    	            	// the selected account is set as default
		    				d.setDefault(true);
	    	            } else {
	    	            	d.setDefault(false);
	    	            }
	    			}
	    		}
	    		viewer.refresh();
	        }
		}
	}

	/**
	 * Sets the enabled state of the edit, delete and set as default buttons
	 * depending on the selection
	 * 
	 * @param selection current selection in the table viewer
	 */
	 private void setButtonEnabledState(IStructuredSelection selection) {
		// Edit and set-as-default need exactly one selected row. Delete accepts any non-empty
		// selection.
		if (selection.isEmpty()) {
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
			setAsDefaultButton.setEnabled(false);
		} else {
			if (selection.size() == 1) {
				editButton.setEnabled(true);
				deleteButton.setEnabled(true);
				setAsDefaultButton.setEnabled(true);
			}	else if (selection.size() > 1) {
				editButton.setEnabled(false);
				deleteButton.setEnabled(true);
				setAsDefaultButton.setEnabled(false);
			}
		}
	 }
	
	/**
	 * Checks if a default account exists for a particular account type
	 * 
	 * @param accountTypeLabel
	 * @return true if one exists, else false 
	 */
	public boolean doesDefaultExist(String accountTypeLabel) {
		for (IUserAccountDescriptor d : userAccounts) {
			// The label must match exactly. A type with no accounts has no default.
			if (d.getLabel().equals(accountTypeLabel)) {
				if (d.isDefault()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Saves the current user accounts to the registry
	 */
	public void saveChangesToRegistry() {
		this.registry.saveChanges(userAccounts);
	}
}
