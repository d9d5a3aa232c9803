/*
 * Builds the installer wizard's first page, where the user picks what to install in one of three
 * tabs: a connected kit, a searched part or kit, or one or more product families. The connect and
 * search tabs share one panel. Its checkbox table holds parts, kits and devices, and devices
 * arrive through DeviceManager callbacks that are posted to the UI thread. Checked rows become
 * part and kit selections on the part-providing package configurations of `work`, while family
 * selections become INSTALL states on a second work, `pkgWork`. updatePageState uses the selected
 * tab to decide whether the page is complete and which of the two works getInstallerWork returns.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.foundation.device.DeviceManager;
import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.IDeviceManagerListener;
import com.pelnelio.foundation.device.identifier.IDeviceIdentifierContainer;
import com.pelnelio.foundation.device.locator.DeviceLocatorManager;
import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.installer.core.IInstallationProfileInfo;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.installer.core.SLSP2UpdateSites;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.kit.core.KitUtils;
import com.pelnelio.ide.internal.api.part.core.PartUtils;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceUtils;
import com.pelnelio.ide.internal.api.tcf.core.DeviceMemento;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.api.ui.SLSWizardDialog;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IFeaturePackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.core.IPackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;
import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;
import com.pelnelio.studio.internal.api.installer.core.PackageInstallState;
import com.pelnelio.studio.internal.api.installer.core.PackageWorkState;
import com.pelnelio.studio.internal.api.installer.core.config.IPartKitPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.ui.InstallerUI;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;
import com.pelnelio.studio.internal.api.product.IProductMatchesListener;
import com.pelnelio.studio.internal.api.product.ProductMatchesComposite;
import com.pelnelio.studio.internal.installer.ui.Activator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.equinox.internal.p2.discovery.model.CatalogItem;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.AbstractDiscoveryItem;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.DiscoveryResources;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TableItem;

/**
 * The page is its own device listener. It registers in setVisible(true) and unregisters in
 * dispose, and the device callbacks check for a disposed table before touching it.
 */
@SuppressWarnings("restriction")
public class FirstTimeInstallMinimalPage extends WizardPage implements IWizardPage, IFirstTimeInstallPage, IDeviceManagerListener {
	
	public final static String FEATURED_IMAGE = "images/icon_header_connectkit.png";
	public final static String FIND_PRODUCT_IMAGE = "images/icon_header_findproduct.png";
	public final static String FAMILY_CHECK_IMAGE = "images/icon_header_selectchip.png";
	public final static String BOARD_ACTIVE_IMAGE = "images/graphic_board_active.png";
	public final static String BOARD_INACTIVE_IMAGE = "images/graphic_board_inactive.png";
	/**
	 * Feature id looked up by removeCMSISForThisInstall. When this feature is in an online install
	 * and not yet in the effective profile, it is marked AUTO_REMOVE.
	 */
	public static final String CMSIS_FEATURE_NAME = "com.pelnelio.si32.doc.efm32.cmsis-feature.feature.group";
	
    private CheckboxTableViewer productsViewer;
    /**
     * Table rows keyed to avoid duplicates. A device is keyed by its studio device id, and a part
     * or kit by its label, so two parts with the same label share one row.
     */
    private Map<String, Object> products = new HashMap<String, Object>();
    
    /**
     * Devices currently counted as installable. setItemCheckState uses membership to report a
     * change when a device first qualifies and again when it stops being installable.
     */
    private List<IDevice> iDevicesWorking = new ArrayList<IDevice>();

    private ProductMatchesComposite productMatchesComposite;

    private CTabFolder tabs = null;
    private CTabItem simpleOption = null;

    private Composite searchPanel = null;
    private Composite inactivePicComp = null;
    private Composite partEstimate = null;
    private Composite pkgEstimate = null;
        
    /**
     * Set by updatePageState to whether checked table rows drive the install; getInstallerWork
     * uses it to choose between work and pkgWork.
     */
    private boolean isCustom = false;
    
    private DiscoveryResources discoveryResources;
    /**
     * Connect-kit item built from the package with id package.full. It stays null when the
     * first-time packages hold no such package, and modifyPartWork then changes nothing.
     */
    private FirstTimeDiscoveryItemMinimal ftItem = null;
    /**
     * Receives the part and kit selections made in the connect and search tabs.
     */
    private IPackageInstallationWork work = null;
    /**
     * Receives the INSTALL states of the product families picked in the family tab.
     */
    private IPackageInstallationWork pkgWork = null;
    
    /**
     * Family items currently selected. setSelection keeps this list in step, and modifyPkgWork
     * reads it.
     */
    private List<AbstractDiscoveryItem<?>> workPackages;
    
    private InstallSizeEstimator estimator = null;
    private InstallSizeEstimator pkgEstimator = null;
    /**
     * Part-providing packages of work, read once in the constructor. modifyPartWork rewrites the
     * configuration of each of them.
     */
    private IPackageDescriptor[] partPackages;
    private Font font = null;
    
    /**
     * The caller supplies the estimator for work; the estimator for pkgWork is created here from
     * the installer UI together with pkgWork itself.
     */
    protected FirstTimeInstallMinimalPage(final IPackageInstallationWork work, InstallSizeEstimator estimator, InstallerUI installerUI) {
        super("first", Messages.getString("FirstTimeInstallMinimalPage.titleChooseInstallation"), null); //$NON-NLS-1$ //$NON-NLS-2$

        this.work = work;
        pkgWork = installerUI.createAdditionalInstallerWork();
        
        workPackages = new ArrayList<AbstractDiscoveryItem<?>>();

        partPackages = this.work.getPartProvidingPackages(); 
        this.estimator = estimator;        
        pkgEstimator = installerUI.createInstallSizeEstimatorForWork(pkgWork);
        // This font serves only as a template. createControl copies its first FontData at height
        // 10 into a new Font and stores that Font in the field.
        font = JFaceResources.getFontRegistry().get("Trebuchet MS");
    }

    @Override
    public void createControl(Composite parent) {
        Composite topComp = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(topComp);
        topComp.setBackground(ColorConstants.listBackground);
        
        // Only the first FontData entry is used. The new Font replaces the field, so every widget
        // built after this point gets the 10-point font.
        FontData[] fd = font.getFontData();
        fd[0].setHeight(10);
        font = new Font(parent.getDisplay(), fd[0]);
        topComp.setFont(font);
        
        // Shared by every discovery item built below, so it has to exist before
        // createControlLayout runs.
        discoveryResources = new DiscoveryResources(parent.getDisplay());

        //create frame
        Composite tabView = createControlLayout(topComp);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(tabView);
		
        setControl(topComp);
    }
    
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
        	// Refreshing re-runs the label provider, so the installed and not-detected suffixes
        	// follow the current state each time the page is shown.
        	productsViewer.refresh();
        	productsViewer.getControl().forceFocus();
            // Devices that are already known are added before the listener is registered. Devices
            // that appear later come in through deviceAdded and deviceUpdate, and the locators are
            // then scheduled to look for more.
            addSelectedDevices(DeviceManager.instance().devices());
            DeviceManager.instance().addDeviceManagerListener(this);
            DeviceLocatorManager.instance().scheduleLocators();
            updatePageState();
        } 
    }

    private Composite createControlLayout(Composite parent) {
    	tabs = new CTabFolder(parent, SWT.TOP | SWT.FLAT | SWT.NO_FOCUS | SWT.NO_REDRAW_RESIZE);
    	GridLayoutFactory.fillDefaults().applyTo(tabs);
    	GridDataFactory.fillDefaults().grab(true, false).applyTo(tabs);
    	tabs.setTabHeight(40);
    	tabs.setBorderVisible(false);
    	tabs.setBackground(ColorConstants.newblack);
    	tabs.setForeground(ColorConstants.white);
    	tabs.setSelectionBackground(ColorConstants.newBlue);
    	tabs.setSelectionForeground(ColorConstants.white);
    	tabs.setMinimumCharacters(50);    
    	tabs.setFont(font);
    	
    	// Only the family tab's item is kept in a field, because isProducts, isPackages and
    	// addSelectedProduct tell the modes apart by comparing the selection with simpleOption.
    	CTabItem connectOption = new CTabItem(tabs, SWT.FLAT | SWT.SINGLE);
    	connectOption.setFont(font);
    	connectOption.setText(Messages.getString("FirstTimeInstallMinimalPage.textConnectKit"));
    	CTabItem searchOption = new CTabItem(tabs, SWT.FLAT | SWT.SINGLE);
    	searchOption.setFont(font);
    	searchOption.setText(Messages.getString("FirstTimeInstallMinimalPage.textFindProduct"));
    	simpleOption  = new CTabItem(tabs, SWT.FLAT | SWT.RIGHT | SWT.SINGLE);
    	simpleOption.setFont(font);
    	simpleOption.setText(Messages.getString("FirstTimeInstallMinimalPage.textSelectProductFamily"));
    	
        Composite group = new Composite(tabs, SWT.NONE);
        GridLayoutFactory.fillDefaults().extendedMargins(10, 10, 24, 10).applyTo(group);
        
        GridDataFactory.fillDefaults().grab(true,  true).applyTo(group);
        group.setFont(font);
        group.setBackground(ColorConstants.listBackground);
        // GTK hands the tab folder's white text on to the tab contents
        group.setForeground(ColorConstants.listForeground);
        
        // The connect and search tabs show the same composite; the selection listener below swaps
        // which of ftItem and searchPanel is visible inside it.
        connectOption.setControl(group);
        searchOption.setControl(group);
        group.setBackgroundMode(SWT.INHERIT_FORCE);        
        
        PackageDiscoverySource source = new PackageDiscoverySource();        
        // Only a package with id package.full gets a connect-kit item. If several packages had
        // that id, ftItem would end up holding the last one built.
        for (IPackageDescriptor pkg : work.getFirstTimePackages()) {
			if ("package.full".equals(pkg.getId())) {
				// the full package
				Control simple = createSimpleLayoutFor(group, source, pkg);
				simple.getParent().setBackgroundMode(SWT.INHERIT_FORCE);
				GridDataFactory.fillDefaults().grab(true, false).applyTo(simple);
			}
		}
        
        // The group has a one-column grid, so the connect item, search panel, product table,
        // placeholder and size estimate stack vertically in creation order.
        createSimpleLayoutFor(group);
        createProductTableViewer(group);
        
        partEstimate = createSizeEstimate(group, estimator);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER,SWT.END).applyTo(partEstimate);

        // The family scroller is attached to simpleOption inside the call. The returned inner
        // composite then receives the estimate for pkgWork.
        Composite simpleFamily = createSimpleFamilyLayoutFor(tabs, simpleOption, source);
        GridDataFactory.fillDefaults().grab(false, false).applyTo(simpleFamily);
        
        pkgEstimate=createSizeEstimate(simpleFamily, pkgEstimator);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER,SWT.END).applyTo(pkgEstimate);
        
        tabs.addSelectionListener(new SelectionListener(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selecting the family tab touches neither panel, because that tab has its own
				// control.
				if (e.item==connectOption){
					toggleVisible(ftItem,searchPanel);
				}
				else if (e.item == searchOption){
					toggleVisible(searchPanel,ftItem);
				}
				// Any tab switch closes an open product-matches list so it does not linger over
				// another tab.
				if (!productMatchesComposite.isDisposed() && (productMatchesComposite.isVisible() || productMatchesComposite.getProductMatchesControl().isVisible())){
					productMatchesComposite.hideProductMatches();
				}
				
    			// Completion depends on the selected tab. For example, moving from the search tab
    			// with checked rows to a family tab with nothing selected makes the page
    			// incomplete.
    			updatePageState();
    		}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
        });
        
        // Starting on the connect tab matches the initial visibility: the search panel is created
        // hidden and ftItem is shown.
        tabs.setSelection(connectOption);
        
        return tabs;
    }
    
    private Control createSimpleLayoutFor(Composite parent, PackageDiscoverySource source, IPackageDescriptor pkg) {
    	CatalogItem item = PackageDiscoveryStrategy.createItem(source, pkg);
		// An item whose package id has no descriptor in the registry is tagged as new.
		if (IPackageRegistry.INSTANCE.findDescriptor(pkg.getId()) == null) {
			item.addTag(SLSCatalogViewer.TAG_NEW );
		}
		ftItem = new FirstTimeDiscoveryItemMinimal(
				parent, SWT.NONE,
				discoveryResources, 
				new SameShellProvider(parent),
				item, 
				Messages.getString("FirstTimeInstallMinimalPage.labelSelectConnectedBoard"), //$NON-NLS-1$
				Messages.getString("FirstTimeInstallMinimalPage.descriptionConnectYourKit"), //$NON-NLS-1$
				Activator.imageDescriptorFromPlugin("com.pelnelio.studio.installer.ui", FEATURED_IMAGE).createImage(), //$NON-NLS-1$
				this);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(ftItem);
		return ftItem;
    }
    
    protected Control createSimpleLayoutFor(Composite parent) {
		// Created hidden; it becomes visible only when a switch to the search tab makes
		// toggleVisible show it.
		searchPanel = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().extendedMargins(24, 24, 0, 0).applyTo(searchPanel);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(searchPanel);
		searchPanel.setBackground(ColorConstants.listBackground);
		
		// add icon image
		Label iconLabel = new Label(searchPanel, SWT.NONE);
		Image icon = Activator.imageDescriptorFromPlugin("com.pelnelio.studio.installer.ui", FIND_PRODUCT_IMAGE).createImage();
		// The image and tooltip are set only when an image was produced; otherwise the label stays
		// blank but keeps its 38x38 hint.
		if (icon != null) {
			iconLabel.setImage(icon);
			iconLabel.setToolTipText(Messages.getString("FirstTimeInstallMinimalPage.tooltipFindProduct"));
		}
		GridDataFactory.fillDefaults().grab(true, false).hint(38, 38).align(SWT.CENTER, SWT.CENTER)
				.applyTo(iconLabel);

		// add label text
		Label nameLabel = new Label(searchPanel, SWT.NONE);
        nameLabel.setText(Messages.getString("FirstTimeInstallMinimalPage.labelSearchYourProduct"));
        nameLabel.setFont(font);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(nameLabel);
		
		// Both the search panel and the shared group are passed on. The group is also the control
		// that gets the Escape listener in createProductText.
		createProductText(searchPanel, parent);
		
		LayoutUtils.setVisibleAndIncluded(searchPanel, false);
		searchPanel.getParent().layout(true, true);
		
		return searchPanel;
    }
    
    private Composite createSimpleFamilyLayoutFor(Composite parent, CTabItem tab, PackageDiscoverySource source){
    	
    	ScrolledComposite familyScroller = new ScrolledComposite(parent, SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
		Composite familyComposite = new Composite(familyScroller, SWT.NONE);
		
		GridLayoutFactory.fillDefaults().extendedMargins(10, 10, 24, 10).applyTo(familyComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(familyComposite);
		familyComposite.setBackground(ColorConstants.listBackground);
		familyScroller.setForeground(ColorConstants.listForeground);
		
		// add icon image
		Label iconLabel = new Label(familyComposite, SWT.NONE);
		Image pickImg = Activator.imageDescriptorFromPlugin("com.pelnelio.studio.installer.ui", FAMILY_CHECK_IMAGE).createImage();
		if (pickImg != null) {
			iconLabel.setImage(pickImg);
			iconLabel.setToolTipText(Messages.getString("FirstTimeInstallMinimalPage.iconTooltipPickProductFamilies"));
		}
		GridDataFactory.swtDefaults().grab(true, false).hint(38, 38).align(SWT.CENTER, SWT.CENTER)
				.applyTo(iconLabel);

		// add label text
		Label nameLabel = new Label(familyComposite, SWT.NONE);
        nameLabel.setText(Messages.getString("FirstTimeInstallMinimalPage.labelPickProductFamily"));
        nameLabel.setFont(font);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(nameLabel);
		
        Composite groupFamily = new Composite(familyComposite, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(groupFamily);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(groupFamily);
        groupFamily.getParent().setBackgroundMode(SWT.INHERIT_FORCE);
        
        tab.setControl(familyScroller);
        
        // The full package is skipped here because the connect tab already offers it.
        for (IPackageDescriptor pkg : pkgWork.getPartProvidingPackages()){
        	if ("package.full".equals(pkg.getId())) continue;
        	
        	CatalogItem item = PackageDiscoveryStrategy.createItem(source, pkg);
        	// An item is shown as installed when its package state is INSTALLED or when its
        	// configuration is already customized.
        	boolean isCustomized = false;
        	PackageInstallState state = pkgWork.getCurrentState().getInstallState(pkg);
        	IPackageConfiguration configuration = pkgWork.getConfiguration(pkg);
        	if (configuration != null && configuration.isCustomized()) {
        		isCustomized = true;
        	}
        	item.setInstalled(state==PackageInstallState.INSTALLED || isCustomized);
        	FirstTimeDiscoveryItemMinimal ftdItem = new FirstTimeDiscoveryItemMinimal(
        			groupFamily, SWT.NONE,
        			discoveryResources, 
        			new SameShellProvider(parent),
        			item, pkg, this);
        	GridDataFactory.fillDefaults().grab(true, true).applyTo(ftdItem);
		}
        // The minimum size comes from the content as built at this point, and scroll bars appear
        // once the scroller is smaller than that.
        familyScroller.setContent(familyComposite);
        familyScroller.setExpandHorizontal( true );
        familyScroller.setExpandVertical( true );
		familyScroller.setMinSize( familyComposite.computeSize( SWT.DEFAULT, SWT.DEFAULT ) );
        
		return familyComposite;
    }

	protected void createProductTableViewer(Composite section) {
		Composite tableComp = new Composite(section, SWT.NONE);
		GridLayoutFactory.fillDefaults().extendedMargins(24, 24, 0, 10).applyTo(tableComp);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(tableComp);
        
        // The table starts hidden along with its composite. updatePageState reveals it once rows
        // exist or a checked row makes the page complete.
        productsViewer = CheckboxTableViewer.newCheckList(tableComp, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.READ_ONLY);
		// SWT.DEFAULT leaves the width at its default; the height fits five rows.
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 5*productsViewer.getTable().getItemHeight())
				.applyTo(productsViewer.getControl());
		productsViewer.setContentProvider(new ArrayContentProvider());
		productsViewer.setLabelProvider(new ProductsLabelProvider());
		LayoutUtils.setVisibleAndIncluded(tableComp, false);
		tableComp.getParent().layout(true, true);
		
        
        // Waiting placeholder shown while the table has no rows.
        inactivePicComp = new Composite(section, SWT.NONE);
		GridLayoutFactory.fillDefaults().extendedMargins(24, 24, 0, 10).applyTo(inactivePicComp);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(inactivePicComp);
		Image inactiveBoardImage = Activator.imageDescriptorFromPlugin("com.pelnelio.studio.installer.ui", BOARD_INACTIVE_IMAGE).createImage();
		// The picture and waiting text are added only when the inactive board image was produced;
		// otherwise the placeholder stays empty.
		if (inactiveBoardImage != null) {
			Label iconLabel = new Label(inactivePicComp, SWT.NONE);
			iconLabel.setImage(inactiveBoardImage);
			GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER)
					.applyTo(iconLabel);

			Label nameLabel = new Label(inactivePicComp, SWT.NONE);
			nameLabel.setFont(font);
	        nameLabel.setText(Messages.getString("FirstTimeInstallMinimalPage.labelWaiting"));
	        GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(nameLabel);
		}

        // A row the user checks is accepted only if it is installable and not yet installed, in
        // which case the part work is rebuilt. Any other row is forced back to unchecked and
        // grayed, so it can never stay checked.
        productsViewer.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
            	if (!isInstalled(event.getElement()) && isInstallable(event.getElement())) {
            		modifyPartWork();
            		updatePageState();
            	} else {
            		productsViewer.setChecked(event.getElement(), false);
            		productsViewer.setGrayed(event.getElement(), true);
            	}
            }
        });
	}
	
    private void createProductText(Composite parent, Composite parentGroup) {

        productMatchesComposite = new ProductMatchesComposite(parent, parentGroup);
        // Sets the size of the product-matches list to 150.
        productMatchesComposite.setListSize(150);
        productMatchesComposite.addListener(new IProductMatchesListener() {
			@SuppressWarnings("synthetic-access")
			public void partSelected(IPartDescriptor partDescriptor) {
            	productsViewer.getControl().setFocus();
				addSelectedProduct(partDescriptor.getLabel(), partDescriptor);
			}
			@SuppressWarnings("synthetic-access")
			public void kitSelected(IKitDescriptor kitDescriptor) {
            	productsViewer.getControl().setFocus();
				addSelectedProduct(kitDescriptor.getLabel(), kitDescriptor);
			}
		});
        
        parentGroup.addTraverseListener(new TraverseListener() {
			
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Escape is swallowed with doit=false so it only closes an open matches list and
				// does not act on the wizard dialog.
				if (e.detail == SWT.TRAVERSE_ESCAPE){
					e.doit = false;
					if (productMatchesComposite.isVisible()){
						productMatchesComposite.hideProductMatches();
					}
				}
				
			}
		});
    }
    
    /**
     * Null and empty arrays are ignored. A device is added only when isDefined finds both a
     * non-empty studio id and a non-empty label.
     */
    private void addSelectedDevices(IDevice[] devices) {
        if (devices != null && devices.length > 0) {

            for(IDevice iDevice : devices) {
                if (isDefined(iDevice)) {
                	String key = getDeviceKey(iDevice);
                	addSelectedProduct(key, iDevice);
                }
            }
        }
    }

    private static boolean isDefined(IDevice device) {
    	String key = getDeviceKey(device);
        return key != null && !key.isEmpty() && device.label() != null && !device.label().isEmpty();
    }
    
    /**
     * Adds or refreshes a row and then re-evaluates its check state. On the family tab the row is
     * added and checked, but the page state and focus are left unchanged. Keys come from the
     * device id or the part or kit label.
     */
    private void addSelectedProduct(String key, Object partKitDevice) {
    	if (!productsViewer.getTable().isDisposed()) {
	    	boolean bModified = false;
	        // New key on the connect or search tab: the row is evaluated at once, and a true
	        // result short-circuits the second evaluation below.
	        if (!products.containsKey(key)) {
	            products.put(key, partKitDevice);
	            productsViewer.add(partKitDevice);
	            productsViewer.setChecked(partKitDevice, true);
	            if (tabs.getSelection()!=simpleOption){
	            	bModified = setItemCheckState(partKitDevice);
	            	updatePageState();
	            }
	        } else {
	        	// A known device key refreshes its row and stores the newer device object, while a
	        	// repeated part or kit key changes nothing here.
	        	if (partKitDevice instanceof IDevice) {
	        		productsViewer.update(partKitDevice, null);
	        		products.put(key, partKitDevice);
	        	}
	        }

	        // Covers known keys and rows added while the family tab is selected. For example, a
	        // device already in iDevicesWorking returns false, and the part work is not rebuilt.
	        bModified = bModified || setItemCheckState(partKitDevice);
	        if (bModified) {
	        	modifyPartWork();
	           if (tabs.getSelection()!=simpleOption){
	        	   productsViewer.getControl().setFocus();
	        	   updatePageState();
	          }
	        }
    	}
    }

    /**
     * The given device is ignored; the whole current device list is re-read, and existing keys
     * simply refresh their rows.
     */
    public void deviceAdded(IDevice device) {
    	updateDeviceList(DeviceManager.instance().devices());
    }

    public void deviceRemoved(IDevice device) {
        removeDevice(device);
    }

    public void deviceUpdate(IDevice device) {
    	updateDeviceList(DeviceManager.instance().devices());
    }

    /**
     * The removal is posted to the UI thread. It acts only when the device has a studio id that is
     * present in products and the table still exists. The part work is then rebuilt without that
     * device.
     */
    protected void removeDevice(final IDevice device) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
            	String key = getDeviceKey(device);
                if (key != null) {
            		if (products.containsKey(key)) {
	            		if (!productsViewer.getTable().isDisposed()) {
	            			products.remove(key);
	            			productsViewer.remove(device);
	            			iDevicesWorking.remove(device);
	            			modifyPartWork();
	                        if (tabs.getSelection()!=simpleOption){
	                        	updatePageState();
	                        }
	            		}
            		}
                }
            }
        });
    }

    /**
     * Posted with asyncExec so the table is changed on the UI thread whatever thread the callback
     * came from.
     */
    protected void updateDeviceList(final IDevice[] devices) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                addSelectedDevices(devices);
            }
        });
    }

    /**
     * Returns null when the device is null or DeviceUtils.toStudio gives no studio device; callers
     * treat null as having no row.
     */
    private static String getDeviceKey(IDevice device) {
        String key = null;
        if (device != null) {
            com.pelnelio.ide.internal.api.tcf.core.IDevice iDevice = DeviceUtils.toStudio(device);
            if (iDevice != null) {
                key = iDevice.getId();
            }
        }
        return key;
    }

    /**
     * A positive wheel count pages backwards and anything else pages forwards. Every resize refits
     * the content width through handleResize.
     */
    protected void hookScrolledComposite(final ScrolledComposite scroller) {
		scroller.addMouseWheelListener(new MouseWheelListener() {
			public void mouseScrolled(MouseEvent e) {
				((ScrolledComposite) e.widget).traverse(e.count > 0 ? SWT.TRAVERSE_PAGE_PREVIOUS : SWT.TRAVERSE_PAGE_NEXT);
			}
		});
		scroller.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				handleResize((ScrolledComposite) e.widget);
			}
		});
    }
    
    
    /**
     * Keeps the preferred height but sets the content width to the client area plus the vertical
     * bar. For example, a client width of 400 with a visible 15-pixel bar gives 415, and with a
     * hidden bar it gives 400.
     */
    private void handleResize(ScrolledComposite scroller) {
		ScrollBar bar = scroller.getVerticalBar();
		if (bar != null) {
			Point sz = scroller.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT);
			sz.x = scroller.getClientArea().width + (bar.isVisible() ? bar.getSize().x : 0);
			scroller.getContent().setSize(sz);
		}
	}

	private Composite createSizeEstimate(Composite parent, InstallSizeEstimator estimator) {
        // The estimator's widget is cast to Composite, and callers apply grid data to it as a
        // composite.
        return (Composite)estimator.createEstimateWidget(parent, SWT.NONE, true);
    }
    
    /**
     * Either argument may be null, which matters for ftItem when no full package exists. Hiding
     * happens first, then showing, and each parent is laid out again so the hidden control gives
     * up its space.
     */
    private void toggleVisible(Composite makeVisibleComosite, Composite makeInvisibleComosite) {
    	if (makeInvisibleComosite != null) {
    		LayoutUtils.setVisibleAndIncluded(makeInvisibleComosite, false);
    		makeInvisibleComosite.getParent().layout(true, true);
    	}
    	if (makeVisibleComosite != null) {
    		LayoutUtils.setVisibleAndIncluded(makeVisibleComosite, true);
    		makeVisibleComosite.getParent().layout(true, true);
    	}
    }

    /**
     * Returns whether the row changes the part selection. An installable, not-installed part or
     * kit returns true every time, while a device returns true only when it first joins
     * iDevicesWorking. An installed or non-installable row is unchecked, grayed and drawn gray,
     * and returns true only when a non-installable device leaves iDevicesWorking.
     */
    private boolean setItemCheckState(Object partKitDevice) {
    	boolean bStateChanged = false;
    	if (!productsViewer.getControl().isDisposed()){
			TableItem tItem = getTableItem(partKitDevice);
			if (!isInstalled(partKitDevice) && isInstallable(partKitDevice)) {
				bStateChanged = true;
				if (tItem!=null){
					tItem.setForeground(ColorConstants.listForeground);
				}
				if (partKitDevice instanceof IDevice){
					if (!iDevicesWorking.contains(partKitDevice)){
						bStateChanged = true;
						iDevicesWorking.add((IDevice) partKitDevice);
						productsViewer.setGrayed(partKitDevice, false);
						productsViewer.setChecked(partKitDevice, true);
					}
					else{
						bStateChanged = false;
					}
				}          
			} else {
				productsViewer.setChecked(partKitDevice, false);
				productsViewer.setGrayed(partKitDevice, true);
				if (tItem!=null){
					tItem.setForeground(ColorConstants.gray);
				}
				// An installed device that is still installable stays in iDevicesWorking; only
				// devices that have lost installability are dropped.
				if (!isInstallable(partKitDevice)){
					if (partKitDevice instanceof IDevice){
						if (iDevicesWorking.contains(partKitDevice)){
							iDevicesWorking.remove(partKitDevice);
							bStateChanged = true;
						}
					}
				}
			}
    	}
    	return bStateChanged;
    }
    
    @Override
    public void setSelection(AbstractDiscoveryItem<?> item) {
    	boolean updatePage = false;
    	if (!item.isSelected()) {
    		updatePage = workPackages.remove(item);
        } else {
        	updatePage = workPackages.add(item);
        }

    	if (updatePage) {
    		//modify and update states
    		modifyPkgWork();
    		updatePageState();
    	}
	}
	
	/**
	 * The page is complete when checked rows exist on the connect or search tab, or family items
	 * are selected on the family tab. For example, with two families selected on the family tab
	 * and a checked device row, isProducts is false and isPackages is true, so the page is
	 * complete and pkgWork is used.
	 */
	private void updatePageState() {
		setMessage(null);
		
		boolean bProducts = work != null && isProducts();
		boolean bfamilyPackages = pkgWork != null && isPackages();
		boolean pageComplete;
		if (!bProducts && !bfamilyPackages){
			pageComplete = false;
			setMessage(Messages.getString("FirstTimeInstallMinimalPage.messageConnectKit"), WizardPage.WARNING);
	        
	        // With nothing chosen, the waiting placeholder shows while the table is empty, and the
	        // table shows once any row exists, even if every row is grayed.
	        if (products.size() == 0){
	        	toggleVisible(inactivePicComp,productsViewer.getControl().getParent());
	        }
	        else{
	        	toggleVisible(productsViewer.getControl().getParent(), inactivePicComp);
	        }
		}
		else{
			setMessage(Messages.getString("FirstTimeInstallMinimalPage.messageHitFinish"),WizardPage.INFORMATION);
			pageComplete = true;
			
			// When only the family tab completes the page, the table and placeholder visibility is
			// left as it was.
			if (bProducts){
				toggleVisible(productsViewer.getControl().getParent(), inactivePicComp);
			}
		}
		// Checked table rows on a non-family tab make work the installer work; otherwise pkgWork
		// is used.
		setCustom(bProducts);
		getWizard().getContainer().updateButtons();
		setPageComplete(pageComplete);
    }
    
    private boolean isProducts(){
    	// Checked rows count only while the family tab is not selected.
    	if (!productsViewer.getTable().isDisposed() && productsViewer.getCheckedElements() != null && productsViewer.getCheckedElements().length > 0 && tabs.getSelection()!= simpleOption){
			return true;
		}
		
		return false;
    }
    
    private boolean isPackages(){
    	// Selected families count only while the family tab is selected.
    	if (workPackages != null && workPackages.size() > 0 && !tabs.isDisposed() && tabs.getSelection() == simpleOption){
    		return true;
    	}
    	return false;
    }
    /**
     * Linear scan that compares by equals; returns null when no row holds the element.
     */
    private TableItem getTableItem(Object partKitDevice){
    	TableItem tItem = null;
    	for (TableItem item : productsViewer.getTable().getItems()){
			if (item.getData().equals(partKitDevice)) {
				tItem = item;
				break;
			}
		}
    	return tItem;
    } 
    
    /**
     * Rebuilds work from scratch on each call. Overrides are cleared, and every part-kit
     * configuration is reset to defaults and then refilled from the checked rows. Only packages
     * that received some part or kit are set to INSTALL.
     */
    private void modifyPartWork(){
    	work.setInterestedCategoriesOverride(null);
		work.clear();
        
    	Map<IPackageDescriptor, PackageWorkState> pkgMap = new HashMap<IPackageDescriptor, PackageWorkState> ();
		
		// The instanceof test also fails when ftItem is null, so without a full package the work
		// stays cleared.
		if (ftItem instanceof FirstTimeDiscoveryItemMinimal) {
        	CatalogItem citem = ftItem.getItem();
        	IPackageDescriptor selectedPackage = (IPackageDescriptor) citem.getData();
        	for (IPackageDescriptor partPkg : partPackages) {
        		IPackageConfiguration config = work.getConfiguration(partPkg);
        		if (config instanceof IPartKitPackageConfiguration) {
        			selectedPackage = partPkg;
        			// The copy taken before setDefaults keeps the previous selection; addPartsKits
        			// merges it back, and the change event carries both versions.
        			IPackageConfiguration oldConf = config.copy();
        			((IPartKitPackageConfiguration)config).setDefaults();
        			if (addPartsKits(oldConf, config)) {
        				this.work.fireChangedConfiguration(oldConf, config);
        				pkgMap.put(selectedPackage, PackageWorkState.INSTALL);
        			}
        		}
        	}
		} 

		// Work states and the CMSIS check run only when at least one package received products.
		if (!pkgMap.isEmpty()) {	
			this.work.updateWorkStates(pkgMap);
			removeCMSISForThisInstall(this.work, pkgMap);
		}
    }
    
    /**
     * Rebuilds pkgWork from the selected family items. With nothing selected, the work stays
     * cleared and the category override stays null.
     */
    private void modifyPkgWork(){
    	//modify and update states
		pkgWork.setInterestedCategoriesOverride(null);
		pkgWork.clear();
								
		List<String> cats = new ArrayList<String>();
		Map<IPackageDescriptor, PackageWorkState> pkgMap = new HashMap<IPackageDescriptor, PackageWorkState> ();
		for (AbstractDiscoveryItem<?> pkg : workPackages){
			if (pkg instanceof FirstTimeDiscoveryItemMinimal) {
				CatalogItem citem = ((FirstTimeDiscoveryItemMinimal)pkg).getItem();
				IPackageDescriptor selectedPackage = (IPackageDescriptor) citem.getData();
				pkgMap.put(selectedPackage, PackageWorkState.INSTALL);
				// Each family's p2InterestedCategories are appended in selection order without
				// removing duplicates, and the result becomes the override for pkgWork.
				List<String> pkgCats = selectedPackage.gatherListProperty("p2InterestedCategories");
				cats.addAll(pkgCats);
			}
		}
		if (!pkgMap.isEmpty()){
			pkgWork.setInterestedCategoriesOverride(cats);
			pkgWork.setWorkStates(pkgMap);
			removeCMSISForThisInstall(pkgWork, pkgMap);
		}
    }
    
    /**
     * Collects parts and kits from checked rows, keeping part and kit rows only when the
     * configuration lists them as relevant. Returns true when this pass found something. The
     * previous selection is then merged back in, and both collections are written to config.
     */
    private boolean addPartsKits(IPackageConfiguration oldConfig, IPackageConfiguration config){
    	boolean bProductsAdded = false;
    	Collection<IPartDescriptor> checkedParts = new ArrayList<IPartDescriptor> ();
    	Collection<IKitDescriptor> checkedKits = new ArrayList<IKitDescriptor> ();
    	
    	Collection<IPartDescriptor> relParts = ((IPartKitPackageConfiguration)config).getAllRelevantParts();
    	Collection<IKitDescriptor> relKits = ((IPartKitPackageConfiguration)config).getAllRelevantKits();
    	
    	for (Object obj : products.values()){
			if (obj instanceof IPartDescriptor) {
				if (!productsViewer.getChecked(obj) || !relParts.contains(obj)){
					continue;
				}
				checkedParts.add((IPartDescriptor) obj);
				// For a part, the first kit is looked up through a synthetic memento holding only
				// the part's MCU name.
				DeviceMemento synth = new DeviceMemento();
				synth.setMCUName(((IPartDescriptor) obj).getName());
				IKitDescriptor[] kits = KitUtils.getKitsFromDeviceSelector(synth);
				if (kits!=null && kits.length>0){
					checkedKits.add(kits[0]);
				}
			} 
			else if (obj instanceof IKitDescriptor) {
				if (!productsViewer.getChecked(obj) || !relKits.contains(obj)){
					continue;
				}
				IKitDescriptor kit = (IKitDescriptor) obj;
				checkedKits.add(kit);
				// A kit row adds every allowed part id found in the registry, without the
				// relevance check. For example, a kit with three ids of which two resolve adds one
				// kit and two parts.
				for (String partId : kit.getAllowedPartIds()){
					IPartDescriptor part = work.getRegistryInfo().getPartManager().findDescriptor(partId);
					if (part!=null){
						checkedParts.add(part);
					}
				}
			} 
			else if (obj instanceof IDevice) {
				if (!productsViewer.getChecked(obj)) continue;
				
				com.pelnelio.ide.internal.api.tcf.core.IDevice iDevice = DeviceUtils.toStudio((IDevice) obj);
                if (iDevice != null) {
                    IDeviceMemento selectorInfo = iDevice.getMemento();
                    IPartDescriptor[] parts = KitUtils.getPartsFromDeviceSelector(selectorInfo);
                    boolean bParts = false;
                    // Only the first part and first kit resolved from the device are considered.
                    // The kit's allowed parts are added only when the device's own part was not
                    // accepted.
                    if (parts.length > 0 && relParts.contains(parts[0])) {
                    	checkedParts.add(parts[0]);
                    	bParts = true;
                    }
                    IKitDescriptor[] kits =  KitUtils.getKitsFromDeviceSelector(selectorInfo);
                    if (kits.length > 0 && relKits.contains(kits[0])) {
                    	checkedKits.add(kits[0]);
                    	if (!bParts){
                    		for (String partId : kits[0].getAllowedPartIds()){
                    			IPartDescriptor part = work.getRegistryInfo().getPartManager().findDescriptor(partId);
                    			if (part!=null){
                    				checkedParts.add(part);
                    			}
                    		}
                    	}                    	
                    }
                }
            }	
    	}
    	// Measured before the old selection is merged, so a pass that finds only previously
    	// selected products returns false.
    	bProductsAdded = (checkedKits.size() > 0) || (checkedParts.size() > 0) ;
    	
    	if (oldConfig instanceof IPartKitPackageConfiguration){
    		checkedKits.addAll(((IPartKitPackageConfiguration)oldConfig).getSelectedKits());
    		checkedParts.addAll(((IPartKitPackageConfiguration)oldConfig).getSelectedParts());
    	}
		 ((IPartKitPackageConfiguration) config).setSelectedKits(checkedKits);
		 ((IPartKitPackageConfiguration) config).setSelectedParts(checkedParts);
		 
		return bProductsAdded;
    }

    /**
     * The CMSIS feature is marked AUTO_REMOVE only when there are no offline install sites, it is
     * not installed in the effective profile, and it is among the packages to install or
     * configure.
     */
    private boolean removeCMSISForThisInstall(IPackageInstallationWork work, Map<IPackageDescriptor, PackageWorkState> pkgMap) {
		boolean offlineInstallSites = SLSP2UpdateSites.hasOfflineInstallSites;
		boolean partOfThisInstall = false;
		IInstallationProfileInfo profileInfo = work.getCurrentState().getProfileMap().get(P2InstallerUtils.getEffectiveProfile());
		boolean alreadyInstalled = profileInfo!=null && profileInfo.isInstalled(CMSIS_FEATURE_NAME);
		
		for (IPackageDescriptor feature :work.getAllToInstallOrConfigure()) {
			if (CMSIS_FEATURE_NAME.equals(feature.getId())) {
				partOfThisInstall = true;
				break;
			}
		}
		
		if (!offlineInstallSites && !alreadyInstalled && partOfThisInstall) {
			IFeaturePackageDescriptor feature = work.getRegistryInfo().getPackageRegistry().ensureFeatureFromIU(work.getProvisioningAgent(), CMSIS_FEATURE_NAME);
			if (feature != null) {
				// A new map is assigned to the parameter, so the caller's map is left unchanged.
				pkgMap = new HashMap<IPackageDescriptor, PackageWorkState>();
				pkgMap.put(feature, PackageWorkState.AUTO_REMOVE);
				work.updateWorkStates(pkgMap);
			}
		}
		return true;
	}
    
    /**
     * True when the part or kit, or for a device its resolved part or first kit, is found by the
     * part or kit manager.
     */
    private boolean isInstalled(Object partKitDevice){
    	boolean partInstalled = false;
    	boolean kitInstalled = false;
		
		if (partKitDevice instanceof IPartDescriptor){
			partInstalled = (Part.manager().find((((IPartDescriptor)partKitDevice).getId())) != null);
		} 
		else if (partKitDevice instanceof IKitDescriptor){
			kitInstalled = (Kit.manager().find((((IKitDescriptor)partKitDevice).getId())) != null);
		} 
		else if (partKitDevice instanceof IDevice) {
			com.pelnelio.ide.internal.api.tcf.core.IDevice iDevice = DeviceUtils.toStudio((IDevice) partKitDevice);
            if (iDevice != null) {
                IPartDescriptor iPartDesc = PartUtils.getPartFromDeviceSelector(iDevice.getMemento());
                if (iPartDesc != null){
                	partInstalled = (Part.manager().find((iPartDesc.getId())) != null);
                }
                IKitDescriptor[] kits = KitUtils.getKitsFromDeviceSelector(iDevice.getMemento()); 
                if (kits != null && kits.length > 0) {
                	kitInstalled = (Kit.manager().find(kits[0]) != null);
                }
            }
		} 
		
		if (!partInstalled && !kitInstalled) {
			return false; 
		} else {
			return true;
		}
    }
    
    /**
     * Anything that is not a device, and a device with no studio conversion, counts as
     * installable. A device qualifies when its MCU name or its kit name is present, is not a
     * placeholder, and resolves to at least one part or kit respectively.
     */
    private boolean isInstallable(Object device){
    	boolean installable = true;
    	if (device instanceof IDevice){
        	com.pelnelio.ide.internal.api.tcf.core.IDevice iDevice = DeviceUtils.toStudio((IDevice) device);
            if (iDevice != null) {
            	IDeviceMemento deviceMemento = iDevice.getMemento();
            	String mcuName = deviceMemento.getMCUName();
            	String kitName = deviceMemento.getKitName();
            	// The placeholders Unknown (any case), null and notset are rejected, so a device
            	// reporting notset for both names is not installable even if other data exists.
            	installable = ((mcuName != null && !mcuName.isEmpty() && !"Unknown".equalsIgnoreCase(mcuName) && !"null".equals(mcuName) && !"notset".equals(mcuName) && KitUtils.getPartsFromDeviceSelector(deviceMemento).length > 0) || 
            			(kitName !=null && !kitName.isEmpty() && !"Unknown".equalsIgnoreCase(kitName) && !"null".equals(kitName) && !"notset".equals(kitName) && KitUtils.getKitsFromDeviceSelector(deviceMemento).length > 0));
            }
    	}
    	return installable;
    }

    /**
     * Single-column labels without images. The label is the part, kit or device label, with a
     * suffix added for non-installable or already installed items.
     */
    class ProductsLabelProvider implements ITableLabelProvider {

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        public String getColumnText(Object element, int columnIndex) {
        	boolean installable = true;
            // Label used for an element that is none of the three handled types.
            String label = Messages.getString("FirstTimeInstallMinimalPage.labelPartKitDeviceUnknown");

            if (element instanceof IPartDescriptor) {
                IPartDescriptor iPart = (IPartDescriptor) element;
                label = iPart.getLabel();
                
            } else if (element instanceof IKitDescriptor) {
                IKitDescriptor iKit = (IKitDescriptor) element;
                label = iKit.getLabel();
                
            } else if (element instanceof IDevice) {
            	
            	IDevice iDevice = (IDevice) element;
            	label = iDevice.label();
            	installable = isInstallable(element);
            }
            
            // The not-detected suffix takes precedence, so an installed device that is no longer
            // installable shows only that suffix.
            if (!installable){
            	label += Messages.getString("FirstTimeInstallMinimalPage.labelMCUnotDetected");
            }
            else if (isInstalled(element)){
            	label += Messages.getString("FirstTimeInstallMinimalPage.labelInstalled");
            }
            
            return label;
        	 
        }

        public void addListener(ILabelProviderListener listener) {
        }

        public void dispose() {
        }

        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        public void removeListener(ILabelProviderListener listener) {
        }
    }

	@Override
	public boolean isCustom() {
		return isCustom;
	}

	@Override
	public void setCustom(boolean b) {
		this.isCustom = b;
		
	}
    
	/**
	 * Returns the work that should run: the table-driven work when custom, otherwise the family
	 * work.
	 */
	public IPackageInstallationWork getInstallerWork() {
        if (isCustom()) {
            return work;
        } else {
            return pkgWork;
        }
    }
	
	 /**
	  * Describes the first checked, non-grayed row and ignores any later rows. The set may hold
	  * the device itself and a set with one kit and part pair. It is empty when the page is not
	  * custom or no row qualifies.
	  */
	 protected Set<Object> getDefaultProduct()
    {
	 	 Set<Object> kitPartDevice = new HashSet<Object>();
	 	 if (isCustom() && !productsViewer.getTable().isDisposed()){
	 		for (int i = 0; i< productsViewer.getTable().getItemCount(); i++) {
				 Object partKitDevice = productsViewer.getElementAt(i);
				 if (productsViewer.getChecked(partKitDevice) && !productsViewer.getGrayed(partKitDevice)) {
					 IKitDescriptor kit = null;
		             IPartDescriptor part = null;
		             if (partKitDevice instanceof IPartDescriptor) {
		            	 part = (IPartDescriptor) partKitDevice;
		            	
		             } else if (partKitDevice instanceof IKitDescriptor) {
		            	 kit = (IKitDescriptor) partKitDevice;
		            	 if (kit.getAllowedPartIds() != null && kit.getAllowedPartIds().length > 0) {
		            		 // A kit row is paired with the registry part for its first allowed
		            		 // part id, if it has one.
		            		 part = work.getRegistryInfo().getPartManager().findDescriptor(kit.getAllowedPartIds()[0]);
		            	 }
		             
		             } else if (partKitDevice instanceof IDevice) {
		            	if (partKitDevice instanceof IDeviceIdentifierContainer){
		            		kitPartDevice.add((IDeviceIdentifierContainer)partKitDevice);
		            	}
		            	com.pelnelio.ide.internal.api.tcf.core.IDevice iDevice = DeviceUtils.toStudio((IDevice) partKitDevice);
	                    if (iDevice != null) {
	                        IDeviceMemento selectorInfo = iDevice.getMemento();
	                        IPartDescriptor[] parts = KitUtils.getPartsFromDeviceSelector(selectorInfo);
	                        if (parts.length > 0) {
	                        	part = parts[0];
	                        }
	                        IKitDescriptor[] kits =  KitUtils.getKitsFromDeviceSelector(selectorInfo);
	                        if (kits.length > 0) {
	                        	kit = kits[0];
	                        }
	                    }
		             
		             }
            
		             // When neither kit nor part is resolved, the set may still hold the device
		             // added above.
		             if (kit==null && part==null){
		            	 return kitPartDevice;
		             }
		            
		            Set<Pair<IKitDescriptor,IPartDescriptor>> kitPart = new HashSet<Pair<IKitDescriptor,IPartDescriptor>>();
		            kitPart.add(new Pair<IKitDescriptor, IPartDescriptor>(kit, part));
		            kitPartDevice.add(kitPart);
		            return kitPartDevice;
				 }
			 }
	 	 }
	 	 return kitPartDevice;
	 	   
    }

	/**
	 * Does nothing unless the page is complete. It shows the next page, or presses Finish when
	 * there is no next page and the container is an SLSWizardDialog.
	 */
	public void proceedToNext() {
	
		if (getContainer() != null && isPageComplete()) {
			
			IWizardPage nextPage = getNextPage();
			if (nextPage != null) {
				getContainer().showPage(nextPage);
			} else {
				if (getContainer() instanceof SLSWizardDialog) {
					SLSWizardDialog dialog = (SLSWizardDialog) getContainer();
					dialog.buttonPressed(IDialogConstants.FINISH_ID);
					
				}
			}
		}
	}
	
	@Override
	public void dispose() {
		// The listener is removed before the widgets are disposed.
		DeviceManager.instance().removeDeviceManagerListener(this);
		super.dispose();
	}
}
