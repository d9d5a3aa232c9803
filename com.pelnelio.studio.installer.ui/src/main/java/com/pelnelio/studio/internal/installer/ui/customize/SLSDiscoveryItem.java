/*
 * Renders one catalog entry of the installer's customize page as an SWT composite. The upper
 * selectable row holds a checkbox, icon, state decorator, name, optional info tooltip, description
 * and replaced-package note; the lower row holds the remove/keep toggle and the restore-defaults
 * and customize buttons. The constructor builds the widgets first and then wires listeners, and it
 * registers on the catalog item for property changes until disposal. User actions go either to the
 * viewer's modifySelection or to the package configuration held by the viewer's installation work.
 * Property changes schedule refresh on the UI thread, which recomputes enablement, decorator icons
 * and button visibility from the work state.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfigurationProvider;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;
import com.pelnelio.studio.internal.api.installer.core.config.IPartKitPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;
import com.pelnelio.studio.internal.api.installer.ui.IPackageConfigurationUIProvider;
import com.pelnelio.studio.internal.installer.ui.Activator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.equinox.internal.p2.discovery.model.CatalogItem;
import org.eclipse.equinox.internal.p2.discovery.model.Overview;
import org.eclipse.equinox.internal.p2.ui.discovery.util.WorkbenchUtil;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.AbstractDiscoveryItem;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.DiscoveryResources;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.Messages;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.DeviceResourceException;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * Discovery item row of the catalog viewer.
 */
@SuppressWarnings("restriction")
public class SLSDiscoveryItem extends AbstractDiscoveryItem<CatalogItem> implements PropertyChangeListener {

	/**
	 * The same catalog item passed to the superclass; this row listens to it and reads its package
	 * descriptor from getData().
	 */
	private final CatalogItem item;
	private Button installCheckbox;
	private Label description;
	private Composite selectable;
	private Label iconLabel;
	private ToolItem infoButton;
	private Label nameLabel;
	private Label migrationLabel;
	private Link providerLabel;
	private Button uninstallKeepButton;
	private Button restoreDefaultsButton;
	private Composite buttonBox;
	private Button customizeButton;
	/**
	 * Owning viewer, which supplies the installation work that holds each package's work state and
	 * configuration; toRemove and toInstall treat a null work as no pending change.
	 */
	private final SLSCatalogViewer viewer;
	private Composite infoAndButtons;
	private Composite checkboxContainer;
	/**
	 * Small state icon next to the name, cleared and chosen again on every refresh.
	 */
	private Label nameDecoratorIcon;

	public SLSDiscoveryItem(Composite parent, int style, DiscoveryResources resources, IShellProvider shellProvider, CatalogItem item, SLSCatalogViewer viewer) {
		super(parent, style, resources, item);
		this.viewer = viewer;
		this.item = item;
		// Registering here makes item changes trigger refresh; the dispose listener below
		// unregisters so the item stops calling into a disposed widget.
		this.item.addPropertyChangeListener(this);

		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				SLSDiscoveryItem.this.item.removePropertyChangeListener(SLSDiscoveryItem.this);
			}
		});

		// Content must exist before initializeListeners runs, because the listeners attach to the
		// fields created here.
		createContent();
		initializeListeners();
	}

	protected void createContent() {
		// One column with a 7-pixel left margin, so the selectable portion sits above the button
		// row.
		GridLayoutFactory.swtDefaults().extendedMargins(7, 0, 0, 0).numColumns(1).applyTo(this);
		makeSelectablePortion();

		// buttons box
		makeButtons();
	}

	/**
	 * This portion is selectable with the checkbox.
	 */
	protected void makeSelectablePortion() {

		selectable = new Composite(this, SWT.NONE);
		// Four columns per row: checkbox container, decorator icon, name, and info button or its
		// placeholder; the description row below spans the last three.
		GridLayoutFactory.swtDefaults().extendedMargins(0, 0, 4, 4).numColumns(4).equalWidth(false).applyTo(selectable);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(selectable);

		// Items tagged as new get a tinted background for the whole selectable area.
		if (item.getTags().contains(SLSCatalogViewer.TAG_NEW)) {
			selectable.setBackground(CustomizeConstants.newItemBackground);
		}

		// checkbox and select action listener
		checkboxContainer = new Composite(selectable, SWT.MULTI);
		// Spanning two rows keeps the checkbox and icon beside both the name row and the
		// description row.
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.BEGINNING).span(1, 2).applyTo(checkboxContainer);
		GridLayoutFactory.fillDefaults().spacing(1, 1).numColumns(2).applyTo(checkboxContainer);

		installCheckbox = new Button(checkboxContainer, SWT.CHECK | SWT.FLAT);
		// Checked when the item is selected, already installed or pending install.
		installCheckbox.setSelection(item.isSelected() || item.isInstalled() || toInstall(item));
		// A checked box is shown grayed when the package configuration reports customization,
		// marking a non-default selection.
		installCheckbox.setGrayed(installCheckbox.getSelection() && isCustomized(item));
		installCheckbox.setText(" "); //$NON-NLS-1$
		installCheckbox.setData("connectorId", item.getId()); //$NON-NLS-1$
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(installCheckbox);

		// Icon
		iconLabel = new Label(checkboxContainer, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(iconLabel);
		if (item.getIcon() != null) {
			try {
				// Loads a 32-pixel icon; on failure the error is logged and the label stays empty.
				iconLabel.setImage(resources.getIconImage(item.getSource(), item.getIcon(), 32, true));
			} catch (DeviceResourceException e) {
				Activator.reporter.logError("failed to load icon", e); //$NON-NLS-1$
			}
		}

		nameDecoratorIcon = new Label(selectable, SWT.NONE);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(nameDecoratorIcon);

		// name
		nameLabel = new Label(selectable, SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.BEGINNING, SWT.CENTER).applyTo(nameLabel);
		nameLabel.setFont(resources.getSmallHeaderFont());
		String itemName = item.getName();
		// The branch order matters: an installed package with a pending install or removal shows
		// its plain name, and only an installed package with no pending work gets the "installed"
		// wording.
		if (toInstall(item)) {
			nameLabel.setText(itemName);
		} else if (toRemove(item)) {
			nameLabel.setText(itemName);
		} else if (item.isInstalled()) {
			nameLabel.setText(NLS.bind(Messages.DiscoveryItem_Extension_installed, itemName));
		} else {
			nameLabel.setText(itemName);
		}

		// Either the info toolbar or a blank placeholder is added, so the row always fills its
		// fourth cell and the description starts on the next row.
		if (hasTooltip()) {
			ToolBar toolBar = new ToolBar(selectable, SWT.FLAT);
			GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(toolBar);

			// the info button
			infoButton = new ToolItem(toolBar, SWT.PUSH);
			infoButton.setImage(resources.getInfoImage());
			infoButton.setToolTipText(Messages.ConnectorDiscoveryWizardMainPage_tooltip_showOverview);
			hookTooltip(toolBar, infoButton, this, nameLabel, item.getSource(), item.getOverview(), null);
		} else {
			Label label = new Label(selectable, SWT.NONE); // placeholder to occupy grid space
			label.setText(" "); //$NON-NLS-1$
		}

		description = new Label(selectable, SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).hint(100, SWT.DEFAULT).applyTo(description);
		String descriptionText = item.getDescription();
		if (descriptionText == null) {
			descriptionText = ""; //$NON-NLS-1$
		}
		// Line breaks become single spaces; "\r\n" is matched first, so "a\r\nb" becomes "a b"
		// rather than "a  b".
		description.setText(descriptionText.replaceAll("(\\r\\n)|\\n|\\r", " ")); //$NON-NLS-1$//$NON-NLS-2$

		createMigrationLabel();
	}

	protected void makeButtons() {
		infoAndButtons = new Composite(this, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(4).equalWidth(false).applyTo(infoAndButtons);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(infoAndButtons);
		buttonBox = new Composite(infoAndButtons, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(5).spacing(5, 0).applyTo(buttonBox);
		GridDataFactory.fillDefaults().grab(true, false)
				.align(SWT.END, SWT.BOTTOM).span(1, 1).applyTo(buttonBox);
		createButtons();

		// spread the buttons widths
		for (Control ctrl : buttonBox.getChildren()) {
			GridDataFactory.swtDefaults().hint(FontUtils.getApproxWidth(ctrl, 18), SWT.DEFAULT).applyTo(ctrl);
		}
	}

	
	/**
	 * Adds a third row naming the package this one replaces, only when the work reports update
	 * information with a replaced entry for this descriptor.
	 */
	protected void createMigrationLabel() {

		PackageUpdatesInfo info = viewer.getWork().getPackageUpdatesInfo();
		if (info != null) {
			IPackageDescriptor pkg = (IPackageDescriptor) item.getData();
			IPackageDescriptor from = info.getReplacedPackageMap().get(pkg);
			if (from != null) {
				// The first filler takes column 1, the label spans columns 2 and 3, and the
				// trailing filler takes column 4, keeping the four-column grid aligned.
				new Label(selectable, SWT.NONE); // add label for grid layout purposes
				migrationLabel = new Label(selectable, SWT.RIGHT);
				GridDataFactory.fillDefaults().span(2, 1).align(SWT.RIGHT, SWT.BOTTOM).applyTo(migrationLabel);
				new Label(selectable, SWT.NONE); // add label for grid layout purposes
				migrationLabel.setForeground(ColorConstants.blue);
				migrationLabel.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DIALOG_FONT));
				migrationLabel.setText(com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages.getString("SLSDiscoveryItem.labelReplaces") + from.getLabel()); //$NON-NLS-1$
			}
		}
	}

	
	/**
	 * Builds the provider line in one of three forms: with certification it shows provider,
	 * license and certification name; otherwise provider and license; otherwise the provider
	 * alone.
	 */
	protected void createProviderLabel() {
		providerLabel = new Link(infoAndButtons, SWT.RIGHT);
		GridDataFactory.fillDefaults().span(3, 1).align(SWT.BEGINNING, SWT.TOP).applyTo(providerLabel);
		providerLabel.setForeground(resources.getColorDisabled());
		if (item.getCertification() != null) {
			providerLabel.setText(NLS.bind(Messages.DiscoveryViewer_Certification_Label0, new String[] { item.getProvider(), item.getLicense(), item.getCertification().getName() }));
			// The link opens the certification URL in an external browser, and only when a URL is
			// set.
			if (item.getCertification().getUrl() != null) {
				providerLabel.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						WorkbenchUtil.openUrl(item.getCertification().getUrl(), IWorkbenchBrowserSupport.AS_EXTERNAL);
					}
				});
			}
			// Reuses the overview tooltip mechanism by wrapping the certification description and
			// URL in an Overview with a 48-pixel icon.
			Overview overview = new Overview();
			overview.setSummary(item.getCertification().getDescription());
			overview.setUrl(item.getCertification().getUrl());
			Image image = resources.getIconImage(item.getSource(), item.getCertification().getIcon(), 48, true);
			hookTooltip(providerLabel, providerLabel, this, providerLabel, item.getSource(), overview, image);
		} else if (item.getLicense() != null) {
			providerLabel.setText(NLS.bind(Messages.ConnectorDiscoveryWizardMainPage_provider_and_license, item.getProvider(), item.getLicense()));
		} else {
			providerLabel.setText(item.getProvider());
		}
	}

	
	/**
	 * 
	 * @return the parent of the uninstall, restore defaults and customization buttons.
	 */
	public Composite getButtonBox() {
		return buttonBox;
	}

	
	protected void createButtons() {

		// The toggle's pressed state mirrors a pending removal; its text switches to the keep
		// wording then, and only the remove wording carries the delete icon.
		uninstallKeepButton = new Button(buttonBox, SWT.TOGGLE | SWT.FLAT);
		uninstallKeepButton.setSelection(toRemove(item));
		if (toRemove(item)) {
			uninstallKeepButton.setText(com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages.getString("SLSDiscoveryItem.buttonDontRemove")); //$NON-NLS-1$
			uninstallKeepButton.setImage(null);
		} else {
			uninstallKeepButton.setText(com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages.getString("SLSDiscoveryItem.buttonRemove")); //$NON-NLS-1$
			uninstallKeepButton.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_DELETE));
		}

		restoreDefaultsButton = new Button(buttonBox, SWT.PUSH | SWT.FLAT);
		restoreDefaultsButton.setText(com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages.getString("SLSDiscoveryItem.buttonRestoreDefaults")); //$NON-NLS-1$

		customizeButton = new Button(buttonBox, SWT.PUSH | SWT.FLAT);
		customizeButton.setText(com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages.getString("SLSDiscoveryItem.buttonCustomize")); //$NON-NLS-1$
	}

	/**
	 * The info tooltip is offered only when the overview exists and has a non-empty summary.
	 */
	protected boolean hasTooltip() {
		if (item.getOverview() == null || item.getOverview().getSummary() == null || item.getOverview().getSummary().length() <= 0) {
			return false;
		}
		return true;
	}

	
	protected void initializeListeners() {
		installCheckbox.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (installCheckbox.isEnabled()) {
					boolean selected = installCheckbox.getSelection();
					// Checked means INSTALL; unchecked keeps REMOVE if a removal is already
					// pending and otherwise passes null to clear the pending work.
					maybeModifySelection(selected ? PackageWorkState.INSTALL : toRemove(item) ? PackageWorkState.REMOVE : null);
				}
			}
		});

		MouseListener connectorItemMouseListener = new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (installCheckbox.isEnabled()) {
					boolean selected;
					// A click on the checkbox reads its new state, while a click anywhere else in
					// the row inverts the current state, so the whole row acts as the checkbox.
					if (e.widget == installCheckbox) {
						selected = installCheckbox.getSelection();
					} else {
						selected = !installCheckbox.getSelection();
					}
					// maybeModifySelection always returns true, so the checkbox is updated and the
					// row refreshed after every enabled click.
					if (maybeModifySelection(selected ? PackageWorkState.INSTALL : toRemove(item) ? PackageWorkState.REMOVE : null)) {
						installCheckbox.setSelection(selected);
						// Grayed only when checked, customized and already selected in the
						// catalog.
						installCheckbox.setGrayed(selected && isCustomized(item) && item.isSelected());
						refresh();
					}
				}
			}
		};

		// The same listener is attached to every part of the selectable area so any click there
		// toggles the selection.
		for (Control control : new Control[] { selectable, checkboxContainer, installCheckbox, iconLabel, nameLabel, description }) {
			control.addMouseListener(connectorItemMouseListener);
		}

		customizeButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				customize();
				viewer.refresh();
			}

		});

		restoreDefaultsButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing happens to the configuration when there is no work, no descriptor or no
				// configuration; the viewer is refreshed in every case.
				IPackageInstallationWork work = viewer.getWork();
				if (work != null && item.getData() instanceof IPackageDescriptor) {
					IPackageDescriptor pkg = (IPackageDescriptor) item.getData();
					IPackageConfiguration conf = work.getConfiguration(pkg);
					if (conf != null) {
						// The copy is taken before setDefaults so the change event receives both
						// the previous and the reset configuration.
						IPackageConfiguration oldConf = conf.copy();
						conf.setDefaults();
						work.fireChangedConfiguration(oldConf, conf);
					}
				}
				viewer.refresh();
			}
		});

		uninstallKeepButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Pressing the toggle requests REMOVE when no removal is pending; pressing again
				// passes null to cancel it.
				boolean toRemove = !toRemove(item);
				maybeModifySelection(toRemove ? PackageWorkState.REMOVE : null);
			}
		});
	}

	/**
	 * Opens the package's configuration wizard on its live configuration and fires a change event
	 * only when the dialog ends with OK. The UI provider class is created through its no-argument
	 * constructor, and the configuration is copied first to keep the old state for the event. If
	 * no wizard could be created (no work, descriptor, configuration or UI provider, or an
	 * exception before creation), the customize button is disabled; exceptions are logged and
	 * shown.
	 */
	protected void customize() {
		boolean didCustomize = false;
		IPackageInstallationWork work = viewer.getWork();
		if (work != null && item.getData() instanceof IPackageDescriptor) {
			IPackageDescriptor pkg = (IPackageDescriptor) item.getData();
			IPackageConfiguration conf = work.getConfiguration(pkg);
			if (conf != null) {
				Class<? extends IPackageConfigurationUIProvider> confUIProvClass = pkg.getConfigurationUIProvider();
				if (confUIProvClass != null) {
					try {
						IPackageConfigurationUIProvider confUiProvider = confUIProvClass.newInstance();
						IPackageConfiguration oldConf = conf.copy();
						IWizard wizard = confUiProvider.createWizard(conf, viewer.getWork().getRegistryInfo());
						didCustomize = true;
						WizardDialog dialog = new WizardDialog(getShell(), wizard);
						if (dialog.open() == Window.OK) {
							work.fireChangedConfiguration(oldConf, conf);
						}
						refresh();
					} catch (Exception e) {
						Activator.reporter.logAndShowError("Could not launch customization UI", e); //$NON-NLS-1$
					}
				}
			}
		}
		if (!didCustomize) {
			customizeButton.setEnabled(false);
		}
	}

	

	protected boolean maybeModifySelection(PackageWorkState state) {
		// When a not-yet-selected item moves to an install state, part/kit configurations get all
		// relevant parts and kits selected, so a fresh install starts from the full set.
		if (!item.isSelected() && PackageWorkState.isInstall(state)) {
			IPackageConfiguration config = viewer.getWork().getConfiguration((IPackageDescriptor) item.getData());
			if (config instanceof IPartKitPackageConfiguration) {
				((IPartKitPackageConfiguration) config).setSelectedParts(((IPartKitPackageConfiguration) config).getAllRelevantParts());
				((IPartKitPackageConfiguration) config).setSelectedKits(((IPartKitPackageConfiguration) config).getAllRelevantKits());
			}
		}

		// The viewer applies the work state change; the return value is always true.
		viewer.modifySelection(item, state);

		return true;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (!isDisposed()) {
			getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!isDisposed()) {
						refresh();
					}
				}
			});
		}
	}

	/**
	 * Recomputes the row from the current work state. enabled stays true, so the whole subtree is
	 * first re-enabled and then individual controls are disabled below.
	 */
	protected void refresh() {
		boolean enabled = true;
		SWTUtils.setEnabledFull(this, enabled);

		boolean hasCustomize = false;
		boolean canCustomize = false;
		boolean isCustomized = false;
		nameDecoratorIcon.setImage(null);
		if (item.getData() instanceof IPackageDescriptor) {
			IPackageDescriptor pkg = (IPackageDescriptor) item.getData();
			Class<? extends IPackageConfigurationProvider> confProvClass = pkg.getConfigurationProvider();
			Class<? extends IPackageConfigurationUIProvider> confUIProvClass = pkg.getConfigurationUIProvider();
			// An installed package pending removal counts as removing, which blocks customization
			// even though it is installed.
			boolean installedOrInstalling = item.isInstalled() || toInstall(item);
			boolean removing = item.isInstalled() && toRemove(item);
			// Customization is offered only when both provider classes are declared, and usable
			// only for installed or installing packages that are not being removed.
			if (confProvClass != null && confUIProvClass != null) {
				hasCustomize = true;
				if (installedOrInstalling && !removing) {
					canCustomize = true;
					IPackageConfiguration configuration = viewer.getWork().getConfiguration(pkg);
					if (configuration != null && configuration.isCustomized()) {
						isCustomized = true;
					}
				}
			}
			// Decorator choice: installed with pending install shows the refresh image, installed
			// with pending removal the trash image, not installed with pending install the add
			// image, a not-installed item tagged new the new image, and otherwise none.
			if (item.isInstalled()) {
				if (toInstall(item)) {
					nameDecoratorIcon.setImage(CustomizeConstants.refreshImage);
				} else if (toRemove(item)) {
					nameDecoratorIcon.setImage(CustomizeConstants.trashImage);
				}
			} else {
				if (toInstall(item)) {
					nameDecoratorIcon.setImage(CustomizeConstants.addImage);
				} else if (item.getTags().contains(SLSCatalogViewer.TAG_NEW)) {
					nameDecoratorIcon.setImage(CustomizeConstants.newImage);
				}
			}
		}
		if (hasCustomize) {
			restoreDefaultsButton.setEnabled(isCustomized);
			customizeButton.setEnabled(canCustomize);
		} else {
			// Without customization support both buttons are hidden and excluded from the layout
			// instead of merely disabled.
			LayoutUtils.setVisibleAndIncluded(restoreDefaultsButton, false);
			LayoutUtils.setVisibleAndIncluded(customizeButton, false);
		}

		// remove toggle visibility
		LayoutUtils.setVisibleAndIncluded(uninstallKeepButton, item.isInstalled());
		installCheckbox.setEnabled(!item.isInstalled());

		if (item.isInstalled()) {
			installCheckbox.setGrayed(false);
		}

		Color foreground = enabled ? getForeground() : resources.getColorDisabled();
		nameLabel.setForeground(foreground);
		description.setForeground(foreground);
	}

	/**
	 * True only when the work exists and its state for the item's descriptor is a remove state.
	 */
	protected boolean toRemove(CatalogItem item) {
		IPackageDescriptor pkg = (IPackageDescriptor) item.getData();
		if (viewer.getWork() == null) {
			return false;
		}
		PackageWorkState state = viewer.getWork().getWorkState(pkg);
		return PackageWorkState.isRemove(state);
	}

	/**
	 * True only when the work exists and its state for the item's descriptor is an install state.
	 */
	protected boolean toInstall(CatalogItem item) {
		IPackageDescriptor pkg = (IPackageDescriptor) item.getData();
		if (viewer.getWork() == null) {
			return false;
		}
		PackageWorkState state = viewer.getWork().getWorkState(pkg);
		return PackageWorkState.isInstall(state);
	}


	
	/**
	 * True only when the work holds a configuration for the descriptor and that configuration
	 * reports itself customized.
	 */
	protected boolean isCustomized(CatalogItem item) {
		boolean isCustomized = false;

		IPackageConfiguration configuration = viewer.getWork().getConfiguration((IPackageDescriptor) item.getData());
		if (configuration != null && configuration.isCustomized()) {
			isCustomized = true;
		}
		return isCustomized;
	}

}
