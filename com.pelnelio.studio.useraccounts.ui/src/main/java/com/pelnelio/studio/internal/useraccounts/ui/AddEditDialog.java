/*
 * A JFace title-area dialog that collects an account type, username and password. It runs in one
 * of two modes: for a new account the type is picked in a read-only combo of editable template
 * labels, and for an existing account the type is a fixed label and the text fields are prefilled.
 * Whether an existing account was passed to the constructor sets the mode, and every widget
 * builder and check branches on it. createDialogArea builds the widgets, lays them out, then
 * attaches listeners. okPressed stores the trimmed input, validates it in order, and closes only
 * when every check passes; callers then read the values through the getters.
 */
package com.pelnelio.studio.internal.useraccounts.ui;

import com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountDescriptor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddEditDialog extends TitleAreaDialog {

	/**
	 * True only when no existing account was given. It never changes after construction and
	 * selects combo or fixed label, placeholder or prefilled text, and which uniqueness rule
	 * applies.
	 */
	private boolean addDialog;
	private IUserAccountDescriptor existingAccount;
	/**
	 * Accounts already present, scanned for clashes by isUsernameUnique; templates only supply the
	 * type choices offered in add mode.
	 */
	private List<IUserAccountDescriptor> descriptors; 
	private List<IUserAccountDescriptor> templates;
	private Combo accountTypeCombo; 
	private Label existingAccountType;
	private Text passwordText;
	private Text usernameText;
	/**
	 * These three are written only by saveInput inside okPressed, so the getters return null until
	 * OK has been pressed. After a rejected OK they hold that rejected input.
	 */
	private String accountType;
	private String username; 
	private String password;
	private Label passwordLabel;
	private Label usernameLabel;
	private Label accountTypeLabel;

	/**
	 * Add user account dialog 
	 * 
	 * @param parentShell
	 * @param descriptors
	 * @param templates
	 */
	public AddEditDialog(Shell parentShell, List<IUserAccountDescriptor> descriptors, List<IUserAccountDescriptor> templates) {
		this(parentShell, null, descriptors, templates);
	}

	/**
	 * Edit user account dialog
	 * 
	 * @param parentShell
	 * @param existingAccount
	 * @param descriptors
	 * @param templates
	 */
	public AddEditDialog(Shell parentShell, IUserAccountDescriptor existingAccount, List<IUserAccountDescriptor> descriptors, List<IUserAccountDescriptor> templates) {
		super(parentShell);
		this.addDialog = (existingAccount == null);
		this.existingAccount = existingAccount;
		this.descriptors = descriptors;
		this.templates = templates;
	}

	@Override
	public void create() {
		super.create();
		setTitle(addDialog ? "Add account" : "Edit account");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.BORDER);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(2, false);
		container.setLayout(layout);

		createAccountTypeWidgets(container);
		createUsernameWidgets(container);
		createPasswordWidgets(container);
		// Layout data and listeners are applied last because both dereference every label, text
		// and type widget, which must already exist.
		setWidgetsLayoutData();
		initAddEditDialogWidgets();
		
		return container;
	}

	public void createAccountTypeWidgets(Composite container) {
		accountTypeLabel = new Label(container, SWT.NONE);
		accountTypeLabel.setText("Account Type");
		
		if (addDialog) {
			accountTypeCombo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
			// A set removes templates that share a trimmed label, and the array is then sorted.
			// For example, editable labels "B", "A " and "B" become the items A and B.
			Set<String> acctLabels = new HashSet<String>();
			for (IUserAccountDescriptor d : templates) {
				// Each template must carry a non-null Boolean "editable" property, since it is
				// cast and unboxed here.
				if ((Boolean)d.getProperty("editable")) {
					acctLabels.add(d.getLabel().trim());
				}
			}
			String accountTypeLabels[] = acctLabels.toArray(new String[0]);
			Arrays.sort(accountTypeLabels);
			accountTypeCombo.setItems(accountTypeLabels); 
			// Preselects the alphabetically first type. With no editable templates the combo stays
			// empty and okPressed reports the missing account type.
			accountTypeCombo.select(0);  
		} else {
			existingAccountType = new Label(container, SWT.NONE);
			existingAccountType.setText(existingAccount.getLabel()); 
		}
	}

	public void createUsernameWidgets(Composite container) {
		usernameLabel = new Label(container, SWT.NONE);
		usernameLabel.setText("Username");
		usernameText = new Text(container, SWT.BORDER);
		// Add mode shows hint text only. Edit mode prefills the stored username, which saveInput
		// later reads back trimmed.
		if (addDialog) {
			usernameText.setMessage("Email");
		} else if (existingAccount != null) {
			usernameText.setText(existingAccount.getUsername());
		} else {
			usernameText.setMessage("No Username");
		}
	}

	public void createPasswordWidgets(Composite container) {
		passwordLabel = new Label(container, SWT.NONE);
		passwordLabel.setText("Password");
		passwordText = new Text(container, SWT.BORDER | SWT.PASSWORD);
		if (addDialog) {
			passwordText.setMessage("Password");
		} else if (existingAccount != null) {
			passwordText.setText(existingAccount.getPassword());
		} else {
			passwordText.setMessage("No Password");
		}
	}

	/**
	 * Labels keep their natural width in the first column. Whichever type widget exists, plus both
	 * text fields, stretch across the second column.
	 */
	public void setWidgetsLayoutData() {
		accountTypeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
		if (accountTypeCombo != null) {
			accountTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		}
		if (existingAccountType != null) {
			existingAccountType.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		}
		usernameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
		usernameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		passwordLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("User Accounts");
	}

	@Override
	protected Point getInitialSize() {
		return new Point(350, 300);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	private void saveInput() {
		accountType = getAccountTypeFromUI();
		username = usernameText.getText().trim();
		password = passwordText.getText().trim();
	}
	
	/**
	 * Add mode reads the combo; otherwise it reads the fixed label that shows the existing
	 * account's label.
	 */
	private String getAccountTypeFromUI() {
		if (addDialog && accountTypeCombo != null) {
			return accountTypeCombo.getText().trim();
		} else {
			return existingAccountType.getText().trim();
		}
	}

	/**
	 * Checks run in order and stop at the first failure, leaving the dialog open with that
	 * message. Only when all pass does the call reach super.okPressed, which closes the dialog
	 * with OK.
	 */
	@Override
	protected void okPressed() {
		saveInput();
		if (!isAccountTypeValid()) {
			setErrorMessage("Account Type must be set");
			return;
		}
		if (!isUsernameValid()) {
			setErrorMessage("Username must be provided");
			return;
		}
		if (!isPasswordValid()) {
			setErrorMessage("Password must be provided");
			return;
		}
		if (!isUsernameUnique()) {
			setErrorMessage("Username must be unique");
			return;
		}
		super.okPressed();
	}

	public String getAccountType() {
		return accountType;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Any edit to the combo or either text field clears the error message, so a message from a
	 * rejected OK disappears as soon as the input changes.
	 */
	private void initAddEditDialogWidgets() {
		TextModifyListener modifyListener = new TextModifyListener();
		if (accountTypeCombo != null) {
			accountTypeCombo.addModifyListener(modifyListener);
		}
		usernameText.addModifyListener(modifyListener);
		passwordText.addModifyListener(modifyListener);
	}
	
	public class TextModifyListener implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			setErrorMessage(null);
		}
	}

	/**
	 * Passes when add mode has nonblank combo text, or when the saved accountType is nonblank. In
	 * edit mode it therefore depends on saveInput having run first, as okPressed ensures.
	 */
	public boolean isAccountTypeValid() {
		if ((addDialog && accountTypeCombo != null && 
				accountTypeCombo.getText() != null && accountTypeCombo.getText().trim().length() > 0) || 
			(accountType != null && accountType.trim().length() > 0)) {
			return true;
		}	
		return false;
	}
	
	/**
	 * Whitespace-only input such as "   " counts as missing, matching the trimming done in
	 * saveInput.
	 */
	public boolean isUsernameValid() {
		if (usernameText.getText() != null && usernameText.getText().trim().length() > 0) {
			return true;
		}	
		return false;
	}
	
	public boolean isPasswordValid() {
		if (passwordText.getText() != null && passwordText.getText().trim().length() > 0) {
			return true;
		}	
		return false;
	}
	
	/**
	 * Compares the type and trimmed username against every existing account using case-sensitive
	 * equals. In edit mode the account being edited is skipped by identity, so keeping its own
	 * username passes. For example, editing (Cloud, a@x) skips itself, then (Cloud, b@x) does not
	 * match, so the result is true.
	 */
	private boolean isUsernameUnique() {
		if (isAccountTypeValid() && isUsernameValid()) {
			String acctType = getAccountTypeFromUI();
			String newUsername = usernameText.getText().trim();
			boolean unique = true;
			for (IUserAccountDescriptor d : descriptors) {
				if (addDialog) {
					if (acctType.equals(d.getLabel()) && newUsername.equals(d.getUsername())) {
						unique = false;
						break;
					}
				} else {
					if (existingAccount != null && existingAccount != d) {
						if (acctType.equals(d.getLabel()) && newUsername.equals(d.getUsername())) {
							unique = false;
							break;
						}
					}
				}
			}
			return unique; 
		}
		return false; 
	}
}
