/*
 * Builds a wizard page where the user checks parts and kits in a tree, with a description pane
 * below it and buttons to check everything, nothing, or whatever a device-detection dialog finds.
 * The tree's content, sort order and labels come from the configuration and registry given to the
 * constructor. A CheckGreyTreeHelper owns the set of checked elements, and every other method
 * reads or changes that set. Initial checks must be passed through the two setters before
 * createControl runs, because go() applies them while the control is built. After each check
 * change the kit rows are redrawn and the page becomes complete once at least one part or kit is
 * checked; getCheckedParts and getCheckedKits then read the result.
 */
package com.pelnelio.studio.internal.api.installer.ui.config;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceDetectionParams;
import com.pelnelio.ide.internal.api.tcf.ui.DeviceDetectorDialog;
import com.pelnelio.ide.internal.api.ui.DescriptionComposite;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.api.ui.PlatformUtils;
import com.pelnelio.ide.internal.api.ui.viewers.CheckGreyTreeHelper;
import com.pelnelio.ide.internal.api.ui.viewers.ICheckGreyTreeHelperListener;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;
import com.pelnelio.studio.internal.api.installer.core.config.IPartKitPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;
import com.pelnelio.studio.internal.installer.ui.Activator;

import java.net.MalformedURLException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Tree;

public class PartKitConfigurationPage extends WizardPage {

	private CheckboxTreeViewer treeViewer;
	
	protected DescriptionComposite description;

	/**
	 * Built from the package descriptor; the content provider uses it, and the connected-device
	 * filter accepts only parts it reports as compatible.
	 */
	private ICompatibilityQuery<IPartDescriptor> partCompatibilityGrammar;

	/**
	 * Checked by go() when the control is built; null means no initial checks.
	 */
	private Collection<IPartDescriptor> initiallyCheckedParts;

	private Collection<IKitDescriptor> initiallyCheckedKits;

	private InstallRegistryInfo regInfo;
	
	private IPartKitPackageConfiguration config;
	
	/**
	 * Holds the checked set that the label provider, the buttons and the getters all share; it is
	 * created in createTreeViewer, so anything using it needs createControl to have run first.
	 */
	private CheckGreyTreeHelper<Object> checkHelper;
	
	private Button selectAllButton;

	private Button selectNoneButton;

	private Button selectConnectedButton;

	private Label descriptionLabel;

	private Link moreDetailsLink;

	/**
	 * Null, or a category node, makes the pane show its generic heading instead of a description.
	 */
	private IDescriptor selectedDescriptor;

	/**
	 * Read from the selected descriptor's "moreInfoUri" property; the link is enabled only while
	 * this is non-null.
	 */
	private URI moreDetailsURI;

	public PartKitConfigurationPage(IPartKitPackageConfiguration config, InstallRegistryInfo regInfo) {
		super("PartSelectionPage");
		this.config = config;
		this.regInfo = regInfo;
		this.partCompatibilityGrammar = PartCompatibility.from(config.getPackageDescriptor());
		
		setTitle(Messages.getString("PartKitConfigurationPage.titlePartsKitSelection")); //$NON-NLS-1$
		setDescription(Messages.getString("PartKitConfigurationPage.descriptionPartsAndKitsToTarget")); //$NON-NLS-1$
	}
	
	@Override
	public void dispose() {
		// The helper is released before the page's own widgets are disposed by the superclass.
		checkHelper.dispose();
		super.dispose();
	}
	
	@Override
	public void createControl(Composite parent) {	
		// A vertical sash holds the tree and its button column on top and the description pane
		// below.
		SashForm sash = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sash);
		sash.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

		Composite container = new Composite(sash, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(container);
		
		createTreeViewer(container);
		createButtons(container);
		createDescription(sash);

		// Gives the tree three quarters of the height and the description one quarter.
		sash.setWeights(new int[] {75, 25});
		
		// hookEvents needs the buttons, the link and the tree to exist already; go() then fills
		// the tree, applies the initial checks and sets page completeness before the user can
		// interact.
		hookEvents();
		go();
		
		setControl(sash);
		PlatformUtils.setPlatformHelp(container, "com.pelnelio.studio.installer.ui.wizard_part_selection"); //$NON-NLS-1$
	}

	private void createTreeViewer(Composite parent) {
		treeViewer = new CheckboxTreeViewer(parent, SWT.BORDER);
		
		Tree tree = treeViewer.getTree();
		GridDataFactory.fillDefaults().grab(true, true).hint(400, 350).applyTo(tree);
		tree.setHeaderVisible(false);
		tree.setLinesVisible(true);
		
		PartKitConfigurationContentProvider contentProvider = new PartKitConfigurationContentProvider(regInfo, partCompatibilityGrammar, config.getAllRelevantParts(), config.getAllRelevantKits());
		treeViewer.setContentProvider(contentProvider);
		
		// Sort categories put kits first (0), then parts and groups (1), then everything else (2),
		// such as category nodes.
		treeViewer.setSorter(new ViewerSorter() {
			@Override
			public int category(Object element) {
				if (element instanceof IKitDescriptor)
					return 0;
				else if (element instanceof IPartOrGroupDescriptorBase)
					return 1;
				else
					return 2;
			}
		});
		
		checkHelper = new CheckGreyTreeHelper<>(treeViewer, Object.class, CheckGreyTreeHelper.Strategy.AUTO_CHECK_CHILDREN);
		// Checking kits also checks every allowed part that the registry resolves, and ids it
		// cannot find are skipped. Unchecking a kit leaves its parts checked. Example: checking a
		// kit that allows A and B while A is already checked adds only B, so the grey state is
		// recomputed once.
		checkHelper.addListener(new ICheckGreyTreeHelperListener<Object>() {
			public void changedState(Collection<Object> elements, boolean checked) {
				boolean hasParts = false;
				
				if (checked) {
					boolean changed = false;
					for (Object obj : elements) {
						if (obj instanceof IKitDescriptor) {
							IKitDescriptor kit = (IKitDescriptor) obj;
							// checking a kit also checks the parts it allows
							for (String partId: kit.getAllowedPartIds()) {
								IPartDescriptor part = regInfo.getPartManager().findDescriptor(partId);
								// add returns false for a part that is already checked, so
								// duplicates do not count as a change.
								if (part != null && checkHelper.getCheckedElements().add(part))
									changed = true;
							}
						} else if (obj instanceof IPartOrGroupDescriptorBase) {
							hasParts = true;
						}
					}
					if (changed)
						checkHelper.updateCheckGreyState();
				} else {
					for (Object obj : elements) {
						if (obj instanceof IPartOrGroupDescriptorBase) {
							hasParts = true;
							break;
						}
					}
				}
				
				// Kit labels and fonts depend on which parts are checked, so all kit rows are
				// refreshed whenever a part or group changes, in either direction.
				if (hasParts)
					treeViewer.update(config.getAllRelevantKits().toArray(), null);
				updatePageState();
			}
		});
		
		// The label provider reads the same helper, so kit annotations always match the current
		// checks; category nodes and groups get their own icons, and everything else uses the base
		// icons.
		treeViewer.setLabelProvider(new PartKitLabelProvider(checkHelper, regInfo.getPartManager()) {
			@Override
			protected ImageDescriptor getImageDescriptor(Object element) {
				if (element instanceof PartKitConfigurationContentProvider.Category)
					return Activator.partCategoryIconDescriptor;
				else if (element instanceof IPartGroupDescriptor)
					return Activator.categoryIconDescriptor;
				else
					return super.getImageDescriptor(element);
			}
		});
		// Level 2 shows the top-level nodes together with their direct children.
		treeViewer.setAutoExpandLevel(2);
	}

	protected Composite createButtons(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(6, 0).applyTo(composite);
		// The width hint is about 16 average characters wide, so the column keeps a steady width
		// whatever the button labels are.
		GridDataFactory.fillDefaults().grab(true, false).hint(FontUtils.getApproxWidth(composite, 16), SWT.DEFAULT).align(SWT.FILL, SWT.TOP).applyTo(composite);
		
		selectAllButton = createButton(composite, Messages.getString("PartKitConfigurationPage.buttonSelectAll")); //$NON-NLS-1$
		selectNoneButton = createButton(composite, Messages.getString("PartKitConfigurationPage.buttonSelectNone")); //$NON-NLS-1$
		// The spacer separates the connected-device button from the two bulk-selection buttons.
		createFillSpacer(composite);
		selectConnectedButton = createButton(composite, Messages.getString("PartKitConfigurationPage.buttonSelectConnected")); //$NON-NLS-1$
		
		return composite;
	}

	protected void createFillSpacer(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(label);
	}

	protected void createSpacer(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		// Unlike createFillSpacer, this takes only spare horizontal space.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
	}

	protected Button createButton(Composite parent, String string) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(string);
		// Pads the approximate text width by 30 pixels; for example, a 10-character label gets the
		// width of 10 average characters plus 30.
		int width = FontUtils.getApproxWidth(button, string.length()) + 30;
		GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).grab(true, false).applyTo(button);
		
		return button;
	}

	protected Composite createDescription(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: a heading on the left and the details link on the right, with the
		// description box spanning both columns below.
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 3).applyTo(composite);

		descriptionLabel = new Label(composite, SWT.NONE);
		descriptionLabel.setText(Messages.getString("PartKitConfigurationPage.textDescription")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(descriptionLabel);
		
		moreDetailsLink = new Link(composite, SWT.NONE);
		// The anchor markup makes the Link widget render the text as clickable; the href value
		// itself is never used, because the handler opens moreDetailsURI.
		moreDetailsLink.setText("<a href=\"link\">" + Messages.getString("PartKitConfigurationPage.linkMoreDetails") + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(moreDetailsLink);
		
		description = new DescriptionComposite(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(description);
		description.setNothingSelectedMessage(Messages.getString("PartKitConfigurationPage.descriptionSelectEntryForDescription")); //$NON-NLS-1$
		return composite;
	}

	protected void doSetSelectedDescriptor(IDescriptor selected) {
		selectedDescriptor = selected;
		// description is null until createDescription has run, so calls made earlier only record
		// the selection.
		if (description != null) {
			if (selectedDescriptor == null || selectedDescriptor instanceof PartKitConfigurationContentProvider.Category) {
				descriptionLabel.setText(Messages.getString("PartKitConfigurationPage.description")); //$NON-NLS-1$
				description.setSuffixText(null);
				description.setDescribable(null);
			} else {
				descriptionLabel.setText(MessageFormat.format(Messages.getString("PartKitConfigurationPage.descriptionFor"), selectedDescriptor.getLabel()));				 //$NON-NLS-1$
				description.setDescribable(selectedDescriptor);
				description.setSuffixText(getCompatibilityText());
			}
			
			// Category nodes also reach this point, so their property decides the link state too;
			// the property is expected to hold a URI.
			if (selectedDescriptor != null)
				moreDetailsURI = (URI) selected.getProperty("moreInfoUri"); //$NON-NLS-1$
			else
				moreDetailsURI = null;
			moreDetailsLink.setEnabled(moreDetailsURI != null);
		}
	}

	public void setSelectedItem(Object selected) {
		// Non-descriptor items are ignored; the pane is updated first, and then the tree selection
		// is set and revealed.
		if (selected instanceof IDescriptor) {
			doSetSelectedDescriptor((IDescriptor) selected);
			treeViewer.setSelection(selectedDescriptor != null ? new StructuredSelection(selectedDescriptor) : null, true);
		}
	}

	private String getCompatibilityText() {
		return null;
	}

	private void hookEvents() {
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkHelper.selectAll();
			}
		});
		
		selectNoneButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkHelper.selectNone();
			}
		});
		
		selectConnectedButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Limits detection results to parts the package's compatibility query accepts.
				ITypedFilter<IPartDescriptor> partFilter = new ITypedFilter<IPartDescriptor>() {
					@Override
					public boolean accept(IPartDescriptor p) {
						return partCompatibilityGrammar.isCompatibleWith(p);
					}
				};
				DeviceDetectorDialog dialog = new DeviceDetectorDialog(getShell(),
						DeviceDetectionParams.create().selectMCU(true).autoEnableSelected(false)
							.withPartFilter(partFilter).requirePartInstallLevel(DeviceDetectionParams.InstallationLevel.AVAILABLE));
				if (dialog.open() == IDialogConstants.OK_ID) {
					IPartDescriptor[] parts = dialog.getDetectedParts();
					IKitDescriptor[] kits = dialog.getDetectedKits();
					if (parts.length > 0 || kits.length > 0) {
						// When everything was checked, the detection result replaces the full
						// selection instead of being added to it.
						if (checkHelper.areAllSelected())
							checkHelper.getCheckedElements().clear();
						
						if (parts.length > 0) {
							setSelectedItem(parts[0]);
							for (IPartDescriptor part : parts)
								checkHelper.select(part);
						}
						if (kits.length > 0) {
							// If both parts and kits are found, the tree selection ends on the
							// first kit.
							setSelectedItem(kits[0]);
							for (IKitDescriptor kit : kits)
								checkHelper.select(kit);
						}
						
						// One grey-state update after all the select calls syncs the tree
						// checkboxes.
						checkHelper.updateCheckGreyState();
					}
				}
			}
		});

		if (moreDetailsLink != null) {
			moreDetailsLink.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					if (moreDetailsURI == null)
						return;

					try {
						PlatformUtils.showWebPageInExternalBrowser(moreDetailsURI.toURL());
					} catch (MalformedURLException ex) {
						// A malformed URI is only logged; the user gets no dialog.
						Activator.reporter.logError("invalid 'more info' URI: " + moreDetailsURI, ex); //$NON-NLS-1$
					}
				}
			});
		}
		
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection clears the pane; a first element that is not a descriptor
				// leaves the pane unchanged.
				if (event.getSelection().isEmpty())
					doSetSelectedDescriptor(null);
				else {
					Object obj = ((IStructuredSelection) event.getSelection()).getFirstElement();
					if (obj instanceof IDescriptor)
						doSetSelectedDescriptor((IDescriptor) obj);
				}
			}
		});
	}

	private void updatePageState() {
		boolean hasParts = false, hasKits = false;
		// The scan stops early once both kinds are found; either kind alone is enough, so a single
		// checked kit completes the page.
		for (Object desc : checkHelper.getCheckedElements()) {
			if (desc instanceof IKitDescriptor)
				hasKits = true;
			if (desc instanceof IPartDescriptor)
				hasParts = true;
			if (hasKits && hasParts)
				break;
		}
		setPageComplete(hasKits || hasParts);
	}

	public void setInitiallyCheckedParts(Collection<IPartDescriptor> selectedParts) {
		this.initiallyCheckedParts = selectedParts;
	}

	public void setInitiallyCheckedKits(Collection<IKitDescriptor> selectedKits) {
		this.initiallyCheckedKits = selectedKits;
	}

	private void go() {
		// The input is set first so the tree items exist before checks are applied; the kits and
		// parts are added to the set, and then one grey-state update refreshes the checkboxes.
		treeViewer.setInput(config);
		if (initiallyCheckedKits != null)
			checkHelper.getCheckedElements().addAll(initiallyCheckedKits);
		if (initiallyCheckedParts != null)
			checkHelper.getCheckedElements().addAll(initiallyCheckedParts);
		checkHelper.updateCheckGreyState();
		
		updatePageState();
	}

	public IPartDescriptor[] getCheckedParts() {
		// The size of the whole checked set is an upper bound; only parts are kept, so kits,
		// groups and category nodes are dropped, in the set's iteration order.
		List<IPartDescriptor> parts = new ArrayList<IPartDescriptor>(checkHelper.getCheckedElements().size());
		for (Object desc : checkHelper.getCheckedElements()) {
			if (desc instanceof IPartDescriptor) {
				parts.add((IPartDescriptor) desc);
			}
		}
		return parts.toArray(new IPartDescriptor[parts.size()]);
	}

	public IKitDescriptor[] getCheckedKits() {
		List<IKitDescriptor> kits = new ArrayList<IKitDescriptor>(checkHelper.getCheckedElements().size());
		// Same filtering as getCheckedParts, keeping only kits.
		for (Object desc : checkHelper.getCheckedElements()) {
			if (desc instanceof IKitDescriptor) {
				kits.add((IKitDescriptor) desc);
			}
		}
		return kits.toArray(new IKitDescriptor[kits.size()]);
	}
	
}
