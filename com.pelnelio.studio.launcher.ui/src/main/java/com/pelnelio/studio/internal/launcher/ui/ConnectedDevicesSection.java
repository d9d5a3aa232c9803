/*
 * Shows a panel listing the hardware devices reported by connected-device providers, with a
 * refresh link, an auto-refresh options menu, and a device list whose selection drives the
 * enclosing ProductInfoComposite. The constructor builds the refresh row and the list, gives every
 * provider an empty device list in the shared map, and starts a background job that can scan and
 * then fills the viewer. updateConnectedDevices stores a provider's new devices and signals the
 * scheduler. The scheduler's UpdateRunnable then queues a UI job that rebuilds rows from the map
 * and restores the remembered selection. dispose releases the viewer, the arrow image and the
 * scheduler.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.foundation.device.DeviceComparator;
import com.pelnelio.foundation.device.DeviceManagerPreference;
import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.identifier.DeviceIdentifier;
import com.pelnelio.foundation.device.identifier.IDeviceIdentifierContainer;
import com.pelnelio.ide.internal.api.core.PooledRunnableScheduler;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.tcf.ui.DeviceSelectionUIUtils;
import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.launcher.ui.IConnectedDevice;
import com.pelnelio.studio.internal.api.launcher.ui.IConnectedDevicesProvider;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfo;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfoUIUtils;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.services.IDisposable;

class ConnectedDevicesSection extends Composite implements IDisposable {

	private ProductInfoComposite productInfoComposite;
	private Composite viewerComposite;
	private ProductsViewer viewer;
	private Composite refreshComposite;
	private Button menuButton;
	private Image menuButtonImage;
	/**
	 * The keys start as the providers known at construction. updateConnectedDevices replaces a
	 * provider's value. refreshConnectedDevices and getConnectedDevices iterate this map.
	 */
	private Map<IConnectedDevicesProvider, Collection<IConnectedDevice>> connectedDevicesProviderToConnectedDevices;
	/**
	 * Runs UpdateRunnable; updateConnectedDevices signals it through eventOccurred, and dispose
	 * releases it.
	 */
	private PooledRunnableScheduler updateScheduler;
	private AbstractProductInfoMenuHandler menuHandler;
	
	/**
	 * Collector handed to IConnectedDevice.fillDescriptorInfo; getProductInfos reads
	 * partDescriptor and kitDescriptor directly, and either may stay null if the device does not
	 * set it.
	 */
	class DescriptorInfo implements IConnectedDevice.IDescriptorInfo {
		private IPartDescriptor partDescriptor;
		private IKitDescriptor kitDescriptor;
		private IStatus status = Status.OK_STATUS;
		@Override
		public void setPartDescriptor(IPartDescriptor partDescriptor) {
			this.partDescriptor = partDescriptor;
		}
		@Override
		public void setKitDescriptor(IKitDescriptor kitDescriptor) {
			this.kitDescriptor = kitDescriptor;
		}
		@Override
		public void setStatus(IStatus status) {
			this.status = status;
		}
		public IStatus getStatus() {
			return status;
		}
	}
	
	/**
	 * Widget work must happen on the UI thread, so this only queues a UIJob that calls
	 * updateDevicesViewer, then calls cancel on the scheduler whether or not a job was queued.
	 */
	private class UpdateRunnable implements Runnable {
		@Override
		public void run() {
			// An empty map means no providers were registered, so there is nothing to rebuild.
			if (!connectedDevicesProviderToConnectedDevices.isEmpty()) {
				UIJob job = new UIJob("Updating Connected Devices") {
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						updateDevicesViewer(monitor);
						return Status.OK_STATUS;
					}  
				};
				job.setPriority(Job.INTERACTIVE);
				job.schedule();
			}
			updateScheduler.cancel();
		}
	}
	
    ConnectedDevicesSection(Composite parent, ProductInfoComposite pic) {
    	
    	super(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(0,5).applyTo(this);
    	
    	this.productInfoComposite = pic;
        // Children of a grid layout are placed in creation order, so the refresh row ends up above
        // the label and the device list.
        createRefreshComposite();
        createViewerComposite();
        
        this.connectedDevicesProviderToConnectedDevices = new HashMap<IConnectedDevicesProvider, Collection<IConnectedDevice>>();
        for (IConnectedDevicesProvider connectedDevicesProvider : ConnectedDevicesManager.instance().getProviders()) {
        	this.connectedDevicesProviderToConnectedDevices.put(connectedDevicesProvider, new ArrayList<IConnectedDevice>());
        	// The product info composite, not this section, is registered as the listener for each
        	// provider's device changes.
        	connectedDevicesProvider.addConnectedDevicesListener(productInfoComposite);
        }
        
        // Runs off the UI thread. It scans only when the startup-scan preference is set, but it
        // always fills the viewer afterwards so existing devices appear.
        Job job = new Job("Detecting Hardware") {

			@Override
			public IStatus run(final IProgressMonitor monitor) {
                monitor.beginTask("", IProgressMonitor.UNKNOWN);
				if (DeviceManagerPreference.SCAN_AT_STARTUP.booleanValue()) {
					refreshConnectedDevices();
				}
				// syncExec blocks this job until the viewer has been filled on the UI thread, so
				// worked and done are reported only after the list exists.
				Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                      updateDevicesViewer(new SubProgressMonitor(monitor, 1));
                    }
                });
			      monitor.worked(1);
			      monitor.done();
			      // lay out the viewport asynchronously, after pending SWT events have been processed
			      Display.getDefault().asyncExec (new Runnable() {
			          @Override
				        public void run() {
			            // The async runnable may run after the panel has been closed, so the
			            // disposed check prevents touching a dead widget.
			            if (!productInfoComposite.isDisposed()) {
			                ((Composite) productInfoComposite.access.getControl()).layout(true,true);
			            }
			        }
			      });
			      return Status.OK_STATUS;
			}
        	
        };
        job.setPriority(Job.INTERACTIVE);
     	job.schedule();
     	
        // Started only after the map and viewer exist, because UpdateRunnable reads both.
        updateScheduler = new PooledRunnableScheduler("Connected Devices Update", 1000L, new UpdateRunnable());
        updateScheduler.start(0L);
    }
    
    /**
     * Adds the "hardware found" label and a StackLayout container holding the ProductsViewer, then
     * wires selection handling and the context menu.
     */
    private void createViewerComposite() {
		Label label = new Label(this, SWT.NONE);
		label.setText(Messages.getString("ConnectedDevicesSection.labelHardwareFound")); //$NON-NLS-1$
    	label.setFont(ProductInfoUIUtils.getSubtitleFont());
    	GridDataFactory.swtDefaults().applyTo(label);
        viewerComposite = new Composite(this, SWT.NONE);
        // A width hint of 220 pixels, while grabbing extra space in both directions.
        GridDataFactory.fillDefaults().hint(220, SWT.DEFAULT).grab(true,true).applyTo(viewerComposite);
        viewerComposite.setLayout(new StackLayout());
        viewerComposite.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// Keeps the viewer's height hint equal to the container's height on every resize.
				// The cast relies on the GridData applied to the viewer control below.
				GridData gd = (GridData) viewer.getControl().getLayoutData();
				gd.heightHint = viewerComposite.getSize().y;
			}});
        viewer = new ProductsViewer(viewerComposite, productInfoComposite, Messages.getString("ConnectedDevicesSection.labelNoHardwareFound")); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getControl());
        viewer.setContentProvider(new ArrayContentProvider());
        viewer.setLabelProvider(createLabelProvider());
        viewer.setComparator(createViewerComparator());
        // The viewer's background updater reacts to resizes of the product info control, not of
        // this section.
        productInfoComposite.access.getControl().addControlListener(viewer.getBackgroundUpdater());
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// Acts only on a non-empty selection that differs from the current device.
				// Clearing the selection therefore leaves the current device unchanged, and
				// reselecting the same row does not re-store its ids.
				if (!selection.isEmpty() && ((productInfoComposite.current == null || !selection.getFirstElement().equals(productInfoComposite.current)))) {
					ProductInfo productInfo = (ProductInfo) selection.getFirstElement();
					productInfoComposite.setCurrentConnectedDevice(productInfo);
					// Persisting the ids lets updateSelection reselect this device after the list
					// is rebuilt.
					ProductInfoUIUtils.storeSelectedConnectedDeviceIds(productInfo.getConnectedDevice());
				}
			}
		});
        // Builds the menu for the clicked row. It does nothing without a row or a device, lets the
        // device's provider add its own items, and offers "Add as Favorite" only when the row has
        // a kit or a part.
        menuHandler = new AbstractProductInfoMenuHandler(viewer) {
        	@Override
        	protected void fillContextMenu(final ProductInfo menuProductInfo) {
        		if (menuProductInfo == null) {
        			return;
        		}
        		final IConnectedDevice connectedDevice = menuProductInfo.getConnectedDevice();
        		if (connectedDevice == null) {
        			return;
        		}
				IConnectedDevicesProvider connectedDevicesProvider = connectedDevice.getProvider();
				if (connectedDevicesProvider != null) {
					connectedDevicesProvider.populateContextMenu(connectedDevice, shell, menuManager);
				}

				if (menuProductInfo.getKit() != null || menuProductInfo.getPart() != null) {
					IAction rememberAction = new Action("Add as Favorite", PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_ADD)) {
						@Override
						public void run() {
							productInfoComposite.addSearchItem(menuProductInfo, true);
						}
					};
					menuManager.add(rememberAction);
				}
        		
        	}
        };
        menuHandler.setupMenus();
    }

    private void createRefreshComposite() {

        // Two columns: the icon-and-link row that triggers a refresh, and the arrow button for
        // auto-refresh options.
        refreshComposite = new Composite(this,SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(refreshComposite);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(refreshComposite);

        Control ctrl = ProductInfoUIUtils.createIconAndLinkRow(refreshComposite, "icons/refresh.png", //$NON-NLS-1$
        		Messages.getString("ConnectedDevicesSection.iconLabel"),  //$NON-NLS-1$
        		ColorConstants.launcherExpanderForeground, false, Messages.getString("ConnectedDevicesSection.iconTooltip"),  //$NON-NLS-1$
				new Runnable() {
					@Override
					public void run() {
						refreshConnectedDevices();
					}
				});
        // A minimum height of 26 keeps the link row from collapsing.
        GridDataFactory.swtDefaults().grab(true, false).minSize(1,26).applyTo(ctrl);

        // menu button that pops up the auto-refresh options
        menuButton = new Button(refreshComposite,SWT.PUSH | SWT.FLAT);
        GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(menuButton);
        menuButtonImage = Activator.getImageDescriptor("icons/icon_small_arrow_down.png").createImage(); //$NON-NLS-1$
        menuButton.setImage(menuButtonImage);
        menuButton.setSize(15,15);
        menuButton.addSelectionListener(new SelectionAdapter() {
        	@Override
			public void widgetSelected(SelectionEvent e) {
            	// A fresh menu is built on each click, so the auto-refresh items reflect the
            	// current settings.
            	final Menu menu = new Menu(menuButton);
            	DeviceSelectionUIUtils.addAutoRefreshMenuItems(menu);
            	// getLocation is relative to refreshComposite, so it is converted to display
            	// coordinates. For example, a button at (200,4) in a composite at display
            	// (500,300) with height 20 opens the menu at (700,324), just below the button.
            	Point loc = refreshComposite.toDisplay(menuButton.getLocation());
            	menu.setLocation(loc.x, loc.y + menuButton.getSize().y);
            	menu.setVisible(true);
        		Display display = menuButton.getShell().getDisplay();
        		// Runs the event loop until the menu closes, so this handler returns only after
        		// the user has chosen or dismissed.
        		while (!menu.isDisposed() && menu.isVisible()) {
            		if (!display.readAndDispatch()) {
            			display.sleep();
            		}
            	}
        	}
		});
        
	}

	private LabelProvider createLabelProvider() {
        return new LabelProvider() {
            @Override
            public String getText(final Object element) {
            	// Rows come from getProductInfos, so every element is a ProductInfo. The device's
            	// own label is preferred, with the product label as fallback.
            	ProductInfo productInfo = (ProductInfo) element;
				IConnectedDevice connectedDevice = productInfo.getConnectedDevice();
				if (connectedDevice != null) {
					return connectedDevice.getLabel();
				}
				return ProductInfoUIUtils.getProductLabel(productInfo);
            }

            @Override
            public Image getImage(final Object element) {
				ProductInfo productInfo = (ProductInfo) element;
				IConnectedDevice connectedDevice = productInfo.getConnectedDevice();
				Image image = connectedDevice.getImage();
				// A device without its own image gets the generic 16x16 device icon from the
				// plugin.
				if (image == null) {
					return Activator.getDefault().getPluginImage("icons/icon_device_16x16.png"); //$NON-NLS-1$
				}
				return image;
            }
	    };
    }
    
	/**
	 * Rebuilds the list from every provider's devices, sizes it and restores the remembered
	 * selection; it must run on the UI thread.
	 */
	void updateDevicesViewer(IProgressMonitor progressMonitor) {
        // This can be reached from jobs queued before the panel closed, so a disposed control ends
        // it early.
        if (viewer.getControl().isDisposed()) {
        	return;
        }
		List<IConnectedDevice> connectedDevices = getConnectedDevices();
		List<ProductInfo> productInfos = getProductInfos(connectedDevices, progressMonitor);
		viewer.setInput(productInfos);
		viewer.refresh();
		
		Point computedSize = viewer.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		GridData gd = (GridData) viewer.getControl().getLayoutData();
		// Caps the list height at 90 pixels. For example, a table wanting 140 gets 90, and one
		// wanting 60 keeps 60.
		gd.heightHint = Math.min(computedSize.y, 90);
		
		// relayout so the full height of the table shows
		productInfoComposite.getParent().layout(true, true);
		// Selection is restored last, after the new input is in place, because updateSelection
		// walks the viewer's input.
		updateSelection();
	}

	/**
	 * Orders rows with DeviceComparator when both rows' devices adapt to IDevice. Otherwise it
	 * falls back to the default ViewerComparator ordering.
	 */
	private ViewerComparator createViewerComparator() {
		return new ViewerComparator() {
			private final DeviceComparator devComp = new DeviceComparator();
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				if (e1 instanceof ProductInfo && e2 instanceof ProductInfo) {
					ProductInfo p1 = (ProductInfo) e1;
					ProductInfo p2 = (ProductInfo) e2;
					IDevice d1 = p1.getConnectedDevice().getAdapter(IDevice.class);
					IDevice d2 = p2.getConnectedDevice().getAdapter(IDevice.class);
					if (d1 != null && d2 != null) {
						return devComp.compare(d1, d2);
					}
				}
				return super.compare(viewer, e1, e2);
			}
		};
	}

	public void updateSelection() {
		// Without stored ids there is nothing to restore, and the current selection is left as is.
		IDeviceIdentifierContainer selectedConnectedDeviceIds = ProductInfoUIUtils.loadSelectedConnectedDeviceIds();
		if (selectedConnectedDeviceIds == null) {
			return;
		}
		// The input is the list set by updateDevicesViewer. Only the first row whose device
		// matches any stored id is considered.
		for (ProductInfo productInfo : (List<ProductInfo>) viewer.getInput()) {
			if (DeviceIdentifier.atLeastOneDeviceIdMatches(selectedConnectedDeviceIds, productInfo.getConnectedDevice())) {
				// only change the selection if the matching device is not already selected
				ProductInfo selectedInfo = null;
				ISelection oldSelection = viewer.getSelection();
				if (!oldSelection.isEmpty()) {
					selectedInfo = (ProductInfo) ((IStructuredSelection)oldSelection).getFirstElement();
				}
				if (!productInfo.equals(selectedInfo)) {
					// setSelection notifies the selection listener above, which makes this row
					// current in productInfoComposite and stores its ids again.
					viewer.setSelection(new StructuredSelection(productInfo));
					viewer.setExpandedElement(productInfo);
				}
				return;
			}
		}
	}

	/**
	 * Produces one ProductInfo per device, in input order. Each device fills a fresh
	 * DescriptorInfo using the same progress monitor.
	 */
	List<ProductInfo> getProductInfos(List<IConnectedDevice> connectedDevices, IProgressMonitor progressMonitor) {
		List<ProductInfo> productInfos = new ArrayList<ProductInfo>(connectedDevices.size());
		for (IConnectedDevice connectedDevice : connectedDevices) {
			DescriptorInfo descriptorInfo = new DescriptorInfo();
			connectedDevice.fillDescriptorInfo(descriptorInfo, progressMonitor);
			productInfos.add(new ProductInfo(descriptorInfo.partDescriptor, descriptorInfo.kitDescriptor, connectedDevice));
		}
		return productInfos;
	}

	void refreshConnectedDevices() {
		// Only asks each provider to refresh. The new devices are not read here; they come back
		// later through updateConnectedDevices.
		Set<IConnectedDevicesProvider> providers = connectedDevicesProviderToConnectedDevices.keySet();
		for (IConnectedDevicesProvider provider : providers) {
			provider.refresh();
		}
	}

	/**
	 * Flattens all providers' lists in HashMap iteration order. The viewer comparator supplies the
	 * displayed order.
	 */
	List<IConnectedDevice> getConnectedDevices() {
		List<IConnectedDevice> connectedDevices = new ArrayList<IConnectedDevice>();
		for (Collection<IConnectedDevice> connectedDevicesCollection : connectedDevicesProviderToConnectedDevices.values()) {
			connectedDevices.addAll(connectedDevicesCollection);
		}
		return connectedDevices;
	}

	void updateConnectedDevices(IConnectedDevicesProvider provider, Collection<IConnectedDevice> connectedDevices) {
		// Stores a copy, so later changes to the caller's collection do not alter the rows.
		// Passing a provider that is not yet a key adds it.
		this.connectedDevicesProviderToConnectedDevices.put(provider, new ArrayList<IConnectedDevice>(connectedDevices));
		this.updateScheduler.eventOccurred();
	}

	@Override
	public void dispose() {
		if (viewer != null) {
			viewer.dispose();
		}
		if (menuButtonImage != null) {
			menuButtonImage.dispose();
		}
		updateScheduler.dispose();
		super.dispose();
	}

	public void collapseAll() {
		viewer.collapseAll();
		// Clearing the stored id stops updateSelection from re-expanding a device after the next
		// rebuild.
		ProductInfoUIUtils.clearSelectedConnectedDeviceId();
	}

}
