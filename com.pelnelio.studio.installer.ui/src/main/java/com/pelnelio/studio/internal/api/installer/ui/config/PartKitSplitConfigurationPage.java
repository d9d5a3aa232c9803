/*
 * Builds a wizard page with two side-by-side checkbox trees, parts on the left and kits on the
 * right, both fed from the same package configuration. Each tree has a check helper that owns its
 * set of checked elements. The listeners on those helpers keep the two sets consistent: checking a
 * kit checks the parts it allows, and unchecking a part unchecks every kit that no longer has all
 * its parts checked. Selecting a row in one tree selects and reveals a related row in the other.
 * Initial checks must be set before createControl, which reads them once, and the page is complete
 * whenever the part tree has anything checked.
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
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.api.ui.PlatformUtils;
import com.pelnelio.ide.internal.api.ui.viewers.CheckGreyTreeHelper;
import com.pelnelio.ide.internal.api.ui.viewers.ICheckGreyTreeHelperListener;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;
import com.pelnelio.studio.internal.api.installer.core.config.IPartKitPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;
import com.pelnelio.studio.internal.installer.ui.BasePartKitLabelProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;

/**
 * Part selection page for configuration SDKs where we need to select both Parts and Kits.
 */
public class PartKitSplitConfigurationPage extends WizardPage
{
	private CheckboxTreeViewer partTreeViewer;
	private CheckboxTreeViewer kitTreeViewer;

	/**
	 * Each helper owns the checked set of its tree. The kit helper is untyped, so readers of its
	 * set filter entries by type.
	 */
	private CheckGreyTreeHelper<IPartDescriptor> partCheckHelper;
	private CheckGreyTreeHelper<Object> kitCheckHelper;

	/**
	 * Built from the package descriptor. It restricts which parts the device detector may report
	 * for this package.
	 */
	private ICompatibilityQuery<IPartDescriptor> partCompatibilityGrammar;

	/**
	 * These stay null until the setters are called. They are read only in createControl, so
	 * setting them after the controls exist does not change the trees.
	 */
	private Collection<IPartDescriptor> initiallyCheckedParts;
	private Collection<IKitDescriptor> initiallyCheckedKits;

	private InstallRegistryInfo regInfo;
	private IPartKitPackageConfiguration config;

	private Button selectAllButton;
	private Button selectNoneButton;
	private Button selectConnectedButton;


	public PartKitSplitConfigurationPage(final IPartKitPackageConfiguration config, final InstallRegistryInfo regInfo)
	{
		super("PartSelectionPage");
		this.config = config;
		this.regInfo = regInfo;
		this.partCompatibilityGrammar = PartCompatibility.from(config.getPackageDescriptor());

		setTitle(Messages.getString("PartKitSplitConfigurationPage.PartKitSelection"));
		setDescription(Messages.getString("PartKitSplitConfigurationPage.descriptionSelectTargetParts")
				+ Messages.getString("PartKitSplitConfigurationPage.descriptionInstallationGuide"));
	}

	@Override
	public void createControl(final Composite parent)
	{
		Composite container = new Composite(parent, SWT.NULL);
		GridLayoutFactory.fillDefaults().applyTo(container);

		Composite viewers = new Composite(container, SWT.NONE);
		// The two-column grid places the part tree and the kit tree side by side, and both grab
		// the extra space.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(viewers);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewers);

		createPartTreeViewer(viewers);
		createKitTreeViewer(viewers);

		createButtons(container);

		hookEvents();

		partTreeViewer.setInput(config);
		kitTreeViewer.setInput(config);

		// Initial checks go straight into the helpers' checked sets, kits first and parts second.
		// The updateCheckGreyState calls below then draw the matching check and grey marks in the
		// trees.
		if (initiallyCheckedKits != null)
		{
			kitCheckHelper.getCheckedElements().addAll(initiallyCheckedKits);
		}
		if (initiallyCheckedParts != null)
		{
			partCheckHelper.getCheckedElements().addAll(initiallyCheckedParts);
		}

		kitCheckHelper.updateCheckGreyState();
		partCheckHelper.updateCheckGreyState();

		// Completeness is computed here from the initial part checks.
		updatePageState();

		setControl(container);

		PlatformUtils.setPlatformHelp(container, "com.pelnelio.studio.installer.ui.wizard_part_selection");
	}

	private void createPartTreeViewer(final Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getString("PartKitSplitConfigurationPage.labelParts"));

		partTreeViewer = new CheckboxTreeViewer(composite, 2576);

		Tree tree = partTreeViewer.getTree();

		// Layout data is built from the two-column parent and applied to the tree, giving it a 200
		// by 150 size hint and letting it grow in both directions.
		LayoutUtils.createIndented(parent).grab(true, true).hint(200, 150).applyTo(tree);

		tree.setHeaderVisible(false);
		tree.setLinesVisible(true);

		PartConfigurationContentProvider contentProvider = new PartConfigurationContentProvider(
				this.partCompatibilityGrammar, this.regInfo.getPartManager());
		partTreeViewer.setContentProvider(contentProvider);
		// The default ViewerSorter orders rows by their label text.
		partTreeViewer.setSorter(new ViewerSorter());

		partCheckHelper = new CheckGreyTreeHelper(partTreeViewer, IPartOrGroupDescriptorBase.class,
				CheckGreyTreeHelper.Strategy.AUTO_CHECK_CHILDREN);
		partCheckHelper.addListener(new ICheckGreyTreeHelperListener<IPartDescriptor>()
		{
			// Runs for both checks and unchecks. Only an uncheck can invalidate kits; in every
			// case, kit labels and page completeness are refreshed afterwards.
			public void changedState(final Collection<IPartDescriptor> elements, final boolean checked)
			{
				// If a part was unchecked, then we need to uncheck all the kits using it.
				if (!checked)
				{
					boolean changed = false;
					// Every relevant kit is rechecked, not only kits tied to the changed parts. A
					// kit is dropped as soon as one of its allowed part ids fails to resolve or
					// resolves to an unchecked part. Example: a kit allows A and B, and the user
					// unchecks B, so the kit is removed. A kit that lists an id the part manager
					// cannot find is removed on any uncheck.
					for (IKitDescriptor kit : config.getAllRelevantKits())
					{
						for (String partId : kit.getAllowedPartIds())
						{
							IPartDescriptor part = regInfo.getPartManager().findDescriptor(partId);
							if (part == null || !partCheckHelper.getCheckedElements().contains(part))
							{
								kitCheckHelper.getCheckedElements().remove(kit);
								changed = true;
								break;
							}
						}
					}
					// The kit tree's marks are redrawn only when at least one kit hit the removal
					// branch.
					if (changed)
					{
						kitCheckHelper.updateCheckGreyState();
					}
				}
				// Kit labels are refreshed on every part change because the kit label provider is
				// built from partCheckHelper.
				kitTreeViewer.update(config.getAllRelevantKits().toArray(), null);
				updatePageState();
			}
		});

		partTreeViewer.setLabelProvider(new BasePartKitLabelProvider());
		partTreeViewer.setAutoExpandLevel(2);
	}

	private void createKitTreeViewer(final Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getString("PartKitSplitConfigurationPage.labelKits"));

		kitTreeViewer = new CheckboxTreeViewer(composite, 2576);

		Tree tree = kitTreeViewer.getTree();
		// Same layout as the part tree: it shares the two-column parent and has the same 200 by
		// 150 hint.
		LayoutUtils.createIndented(parent).grab(true, true).hint(200, 150).applyTo(tree);

		tree.setHeaderVisible(false);
		tree.setLinesVisible(true);

		KitConfigurationContentProvider contentProvider = new KitConfigurationContentProvider(config);
		kitTreeViewer.setContentProvider(contentProvider);
		kitTreeViewer.setSorter(new ViewerSorter());

		// The helper is typed as Object, so it tracks whatever elements the kit content provider
		// returns. getCheckedKits later keeps only the IKitDescriptor entries.
		kitCheckHelper = new CheckGreyTreeHelper<Object>(kitTreeViewer, Object.class,
				CheckGreyTreeHelper.Strategy.AUTO_CHECK_CHILDREN);
		kitCheckHelper.addListener(new ICheckGreyTreeHelperListener<Object>()
		{
			// Checking a kit pulls its allowed parts into the part tree. Unchecking a kit leaves
			// the parts alone and only re-evaluates completeness.
			public void changedState(final Collection<Object> elements, final boolean checked)
			{
				// Checking a kit also checks the parts it allows.
				if (checked)
				{
					boolean changed = false;
					for (Object obj : elements)
					{
						if (obj instanceof IKitDescriptor)
						{
							IKitDescriptor kit = (IKitDescriptor) obj;
							// Ids the part manager cannot resolve are skipped. changed becomes
							// true only if add reports a newly added part. Example: a kit allows A
							// and B while A is already checked, so add(A) is false, add(B) is
							// true, and the part tree is redrawn.
							for (String partId : kit.getAllowedPartIds())
							{
								IPartDescriptor part = regInfo.getPartManager().findDescriptor(partId);
								if (part != null)
								{
									changed |= partCheckHelper.getCheckedElements().add(part);
								}
							}
						}
					}
					if (changed)
					{
						partCheckHelper.updateCheckGreyState();
					}
				}

				// Kits never affect completeness; only the part tree's checked set does.
				updatePageState();
			}
		});

		// Kit labels are given partCheckHelper and the part manager, so they can depend on which
		// parts are checked. This is why the part listener refreshes this tree.
		kitTreeViewer.setLabelProvider(new PartKitLabelProvider(partCheckHelper, regInfo.getPartManager()));
		kitTreeViewer.setAutoExpandLevel(2);
	}

	protected Composite createButtons(final Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);

		// Three columns, one for each button, with a 6-pixel horizontal margin.
		GridLayoutFactory.fillDefaults().numColumns(3).margins(6, 0).applyTo(composite);
		// The button row gets a width hint of about 24 average characters and does not grab extra
		// space.
		GridDataFactory.swtDefaults().grab(false, false).hint(FontUtils.getApproxWidth(composite, 24), SWT.DEFAULT)
				.align(SWT.FILL, SWT.CENTER).applyTo(composite);

		selectAllButton = createButton(composite, Messages.getString("PartKitSplitConfigurationPage.buttonSelectAll"));
		selectNoneButton = createButton(composite, Messages.getString("PartKitSplitConfigurationPage.buttonSelectNone"));
		selectConnectedButton = createButton(composite,
				Messages.getString("PartKitSplitConfigurationPage.buttonSelectConnected"));

		return composite;
	}

	/**
	 * This spacer grabs space in both directions.
	 */
	protected void createFillSpacer(final Composite parent)
	{
		Label label = new Label(parent, SWT.NULL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(label);
	}

	/**
	 * This spacer grabs only horizontal space.
	 */
	protected void createSpacer(final Composite parent)
	{
		Label label = new Label(parent, SWT.NULL);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
	}

	protected Button createButton(final Composite parent, final String string)
	{
		Button button = new Button(parent, SWT.PUSH);
		button.setText(string);
		// The width is the approximate text width plus 30 pixels of padding. Example: "Select All"
		// has 10 characters, so the hint is getApproxWidth(button, 10) + 30.
		int width = FontUtils.getApproxWidth(button, string.length()) + 30;
		GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).grab(true, false).applyTo(button);

		return button;
	}

	private void hookEvents()
	{
		selectAllButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				partCheckHelper.selectAll();
				kitCheckHelper.selectAll();
			}
		});

		selectNoneButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				partCheckHelper.selectNone();
				kitCheckHelper.selectNone();
			}
		});

		selectConnectedButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				// The detector only offers parts that the package's compatibility query accepts.
				ITypedFilter<IPartDescriptor> partFilter = new ITypedFilter<IPartDescriptor>()
				{
					@Override
					public boolean accept(final IPartDescriptor part)
					{
						return partCompatibilityGrammar.isCompatibleWith(part);
					}
				};
				DeviceDetectorDialog dialog = new DeviceDetectorDialog(getShell(), DeviceDetectionParams.create()
						.selectMCU(true).autoEnableSelected(false).withPartFilter(partFilter)
						.requirePartInstallLevel(DeviceDetectionParams.InstallationLevel.AVAILABLE));
				if (dialog.open() == Window.OK)
				{
					IPartDescriptor[] parts = dialog.getDetectedParts();
					IKitDescriptor[] kits = dialog.getDetectedKits();
					// Detected parts replace a full selection but add to a partial one. Example:
					// with 5 of 5 parts checked and 1 part detected, 1 part stays checked. With 2
					// of 5 checked and a new part detected, 3 are checked. If nothing is detected,
					// the checks are left untouched.
					if (parts.length > 0)
					{
						if (partCheckHelper.areAllSelected())
						{
							partCheckHelper.getCheckedElements().clear();
						}
						for (IPartDescriptor part : parts)
						{
							partCheckHelper.select(part);
						}
						partCheckHelper.updateCheckGreyState();
					}
					// Kits follow the same rule as parts: a full selection is replaced, and a
					// partial one is extended.
					if (kits.length > 0)
					{
						if (kitCheckHelper.areAllSelected())
						{
							kitCheckHelper.getCheckedElements().clear();
						}
						for (IKitDescriptor kit : kits)
						{
							kitCheckHelper.select(kit);
						}
						kitCheckHelper.updateCheckGreyState();
					}
				}
			}
		});

		// link the two tree viewers' selections
		final boolean[] showingSelection = new boolean[1];
		// showingSelection is a one-element array so that both anonymous listeners can share and
		// change it. It is set while one tree drives the other's selection, so the second tree's
		// listener returns early instead of pushing a selection back.
		partTreeViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(final SelectionChangedEvent event)
			{
				if (event.getSelection().isEmpty())
				{
					return;
				}
				if (showingSelection[0])
				{
					return;
				}
				// Only the first element of a multi-selection is used.
				Object obj = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (obj instanceof IPartOrGroupDescriptorBase)
				{
					IPartOrGroupDescriptorBase<?> pog = (IPartOrGroupDescriptorBase<?>) obj;
					for (IKitDescriptor kit : config.getAllRelevantKits())
					{
						// The first relevant kit whose compatibility query accepts the selected
						// part or group is shown, and later matches are ignored. If no kit
						// matches, the kit tree is left as it is.
						if (PartCompatibility.from(kit).isCompatibleWith(pog))
						{
							try
							{
								// The finally block clears the flag even if setSelection or
								// showSelection throws, so linking keeps working afterwards.
								showingSelection[0] = true;
								kitTreeViewer.setSelection(new StructuredSelection(kit));
								kitTreeViewer.getTree().showSelection();
							}
							finally
							{
								showingSelection[0] = false;
							}

							return;
						}
					}
				}
			}
		});
		kitTreeViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(final SelectionChangedEvent event)
			{
				if (event.getSelection().isEmpty())
				{
					return;
				}
				if (showingSelection[0])
				{
					return;
				}
				Object obj = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (obj instanceof IKitDescriptor)
				{
					IKitDescriptor kit = (IKitDescriptor) obj;
					// The first allowed part id that resolves and is among the configuration's
					// relevant parts is shown. Unresolved ids and parts outside the package are
					// skipped.
					for (String partId : kit.getAllowedPartIds())
					{
						IPartDescriptor part = regInfo.getPartManager().findDescriptor(partId);
						if (part != null)
						{
							if (config.getAllRelevantParts().contains(part))
							{
								try
								{
									showingSelection[0] = true;
									partTreeViewer.setSelection(new StructuredSelection(part));
									partTreeViewer.getTree().showSelection();
								}
								finally
								{
									showingSelection[0] = false;
								}

								return;
							}
						}
					}
				}
			}
		});
	}

	private void updatePageState()
	{
		// The page is complete when at least one element is checked in the part tree; checked kits
		// are not required.
		boolean hasParts = !partCheckHelper.getCheckedElements().isEmpty();
		setPageComplete(hasParts);
	}

	public IPartDescriptor[] getCheckedParts()
	{
		// The list is presized to the full checked count. Elements that are not IPartDescriptor
		// are dropped, so the array can be shorter.
		List<IPartDescriptor> parts = new ArrayList<IPartDescriptor>(partCheckHelper.getCheckedElements().size());
		for (IDescriptor desc : partCheckHelper.getCheckedElements())
		{
			if (desc instanceof IPartDescriptor)
			{
				parts.add((IPartDescriptor) desc);
			}
		}
		return parts.toArray(new IPartDescriptor[parts.size()]);
	}

	public IKitDescriptor[] getCheckedKits()
	{
		// Only IKitDescriptor entries of the untyped kit set are returned; any other checked tree
		// element is dropped.
		List<IKitDescriptor> kits = new ArrayList<IKitDescriptor>(kitCheckHelper.getCheckedElements().size());
		for (Object desc : kitCheckHelper.getCheckedElements())
		{
			if (desc instanceof IKitDescriptor)
			{
				kits.add((IKitDescriptor) desc);
			}
		}
		return kits.toArray(new IKitDescriptor[kits.size()]);
	}

	/**
	 * Sets the Parts which will be checked initially.
	 * 
	 * @param selectedParts
	 */
	public void setInitiallyCheckedParts(final Collection<IPartDescriptor> selectedParts)
	{
		this.initiallyCheckedParts = selectedParts;
	}

	/**
	 * Sets the Kits which will be checked initially.
	 * 
	 * @param selectedKits
	 */
	public void setInitiallyCheckedKits(final Collection<IKitDescriptor> selectedKits)
	{
		this.initiallyCheckedKits = selectedKits;
	}

	@Override
	public void dispose()
	{
		partCheckHelper.dispose();
		super.dispose();
	}
}
