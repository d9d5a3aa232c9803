/*
 * Lists the demos from the demo registry in a two-column tree, filtered by the wizard's demo
 * filter, and reports the chosen demo back to the wizard. Double-clicking finishes the wizard when
 * it can finish. Changes in the registry, SDKs, product info, device, filter or handler all funnel
 * into refreshViewerSoon, which batches refreshes onto the UI thread and restores or clears the
 * selection afterwards. After each refresh a link to the SDK preference page is shown only when
 * the content provider has no items. Listeners added to the shared managers are removed again when
 * the composite is disposed.
 */
package com.pelnelio.studio.internal.demos.ui.wizards.pages.views;

import com.ember.workbench.ui.GUIUtilities;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.core.manager.IRegistryListener;
import com.pelnelio.ide.internal.api.core.manager.RegistryEvent;
import com.pelnelio.ide.internal.api.sdk.core.BaseSDKManagerListener;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectorManager;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceSelectorListener;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.ui.ManagerCompositeUtils;
import com.pelnelio.ide.internal.api.ui.viewers.ViewerUtils;
import com.pelnelio.studio.internal.api.demos.core.Demo;
import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoFilter;
import com.pelnelio.studio.internal.api.demos.core.IDemoHandler;
import com.pelnelio.studio.internal.api.demos.ui.DemosWizardDialog;
import com.pelnelio.studio.internal.api.demos.ui.IDemosWizard;
import com.pelnelio.studio.internal.api.launcher.ui.IProductInfoListener;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfo;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfoManager;
import com.pelnelio.studio.internal.demos.ui.internationalization.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PlatformUI;

/**
 * The composite that contains the list of demos to choose from.
 *
 */
public class DemoListComposite extends Composite implements
		IRegistryListener<IDemoDescriptor>, IDemosWizard.IDemoHandlerChangedListener,
		IDeviceSelectorListener, IProductInfoListener, IDemosWizard.IDemoFilterChangedListener {

	private TreeViewer viewer;
	private TreeColumn nameColumn;
	private TreeColumn blurbColumn;
	private DemoFilterContentProvider contentProvider;
	
	// Fields
	IDemosWizard wizard;
	/**
	 * Handler the viewer was last refreshed for; handlerChanged compares ids against it.
	 */
	IDemoHandler curHandler;
	/**
	 * Pending refresh runnable, or null when none is posted; guarded by this composite's monitor.
	 */
	private Runnable refreshViewerRunnable;
	/**
	 * Set when a refresh is asked for while one is pending, so the pending run posts itself once
	 * more.
	 */
	protected boolean viewerUpdateQueued;

	private Link sdksPrefLink;


	public DemoListComposite(Composite parent, int style, IDemosWizard wizard) {
		super(parent, style);
		
		this.wizard = wizard;
		this.curHandler = wizard.getDemoHandler();

		// The link is created before the tree so it comes first among this composite's children.
		createSDKsPrefLink(this);
		createViewer();
		packViewerColumns();
		
		// Manually triggered refresh support of the registry
		ManagerCompositeUtils.addRefreshSupport(Demo.registry(), viewer.getTree(), Messages.getString("DemoListComposite.labelRefreshingDemos"), //$NON-NLS-1$ 
				new ManagerCompositeUtils.RefreshSingleDescriptor<IDemoDescriptor>() {
					@Override
					public IDemoDescriptor getCurrentDescriptor() {
						return wizard.getSelectedDemo();
					}
			});

		setupEvents();
		// The first fill happens directly on the calling thread rather than through
		// refreshViewerSoon.
		refreshViewer(curHandler);

		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(viewer.getControl(), "com.pelnelio.studio.demos.ui.viewer");
	}

	private void createViewer() {
		
		// Need an intermediate composite so we can use TreeColumnLayout
		Composite composite = new Composite(this, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		
		// The refresh override keeps the SDK link in step with the content: hidden whenever any
		// element, including the loading placeholder, is shown.
		viewer = new TreeViewer(composite, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL) {
			@Override
			public void refresh() {
				super.refresh();
				showSDKsPrefLink(!contentProvider.hasItems());
			}
		};

		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getControl());
		nameColumn = new TreeColumn(viewer.getTree(), SWT.LEFT);
		nameColumn.setText(Messages.getString("DemoListComposite.textName")); //$NON-NLS-1$
		
		blurbColumn = new TreeColumn(viewer.getTree(), SWT.LEFT);
		blurbColumn.setText(Messages.getString("DemoListComposite.textDescription")); //$NON-NLS-1$
		TreeColumnLayout layout = new TreeColumnLayout();
		// Weights split the tree width 30 to 70 between name and description.
		layout.setColumnData(nameColumn, new ColumnWeightData(30));
		layout.setColumnData(blurbColumn, new ColumnWeightData(70));
		composite.setLayout(layout);
		
		viewer.getTree().setHeaderVisible(true);
		
		// The initial filter comes from the wizard; later ones arrive through demoFilterChanged.
		contentProvider = new DemoFilterContentProvider(wizard.getDemoFilter());
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new DemosLabelProvider());
		viewer.setSorter(new ViewerSorter());
		viewer.setInput(Demo.registry());
		
		final BaseSDKManagerListener sdkListener = new BaseSDKManagerListener() {

			@Override
			public void managerEventFired(IEvent<ISDK> event) {
				// Only additions and removals of SDKs matter; the registry is rescanned before the
				// viewer refresh is queued.
				if (event.isAdded() || event.isRemoved()) {
					// Refresh the demo registry
					Demo.registry().refresh();
					refreshViewerSoon();
				}
			}};
		SDK.manager().addListener(sdkListener);
		// Pairs the addListener above with a removal when this composite is disposed.
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				SDK.manager().removeListener(sdkListener);
			}
		});
	}

	private void createSDKsPrefLink(Composite parent) {
		
		sdksPrefLink = new Link(parent, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(sdksPrefLink);
		sdksPrefLink.setText(Messages.getString("DemoListComposite.linkNoDemosFound")); //$NON-NLS-1$
		sdksPrefLink.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				GUIUtilities.showPreferencePage("com.pelnelio.ide.ui.ManageSDKsPreferencePage");
			}});
	}
	
	private void showSDKsPrefLink(boolean visible) {
		// Guards calls that arrive after the widget tree is disposed.
		if (sdksPrefLink.isDisposed()) return;
		
		GridData gd = (GridData) sdksPrefLink.getLayoutData();
		// Excluding the layout data removes the link's space as well as hiding it, and the parent
		// layout is redone to apply the change.
		gd.exclude = !visible;
		sdksPrefLink.setVisible(visible);
		sdksPrefLink.getParent().layout();
	}

	private void setupEvents() {
		// Set up an action to handle changes in the selected demo.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object sel = ((IStructuredSelection)event.getSelection()).getFirstElement();
				// Placeholder strings and empty selections are ignored, so clearing the tree never
				// reaches the wizard here.
				if (sel instanceof IDemoDescriptor) {
					IDemoDescriptor selectedDemo = (IDemoDescriptor) sel;
					wizard.setSelectedDemo(selectedDemo);
				}
			}
		});
		// Set up a registry listener so we know if the registry changes
		Demo.registry().addRegistryListener(this);

		// Set up an action if the user double-clicks an item to perform the
		// finish operation.
		viewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				if (wizard.canFinish()) {
					// Finishing only happens through a DemosWizardDialog container; with any other
					// container nothing is done.
					if (wizard.getContainer() instanceof DemosWizardDialog) {
						((DemosWizardDialog)wizard.getContainer()).doFinish();
					}
				} else {
					getSelectedDemo();
				}
			}

		});
		ProductInfoManager.instance().addListener(this);
		DeviceSelectorManager.INSTANCE.addDeviceSelectorListener(this);

		// Make sure we remove the listeners when we are disposed.
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Removal mirrors the three registrations made in this method; the SDK listener is
				// removed separately in createViewer.
				Demo.registry().removeRegistryListener(DemoListComposite.this);
				ProductInfoManager.instance().removeListener(DemoListComposite.this);
				DeviceSelectorManager.INSTANCE.removeDeviceSelectorListener(DemoListComposite.this);
			}
		});
	}

	/*
	 * This is called when the demo registry is updated.
	 */
	@Override
	public void eventFired(RegistryEvent<IDemoDescriptor> event) {
		// Registry events can arrive after disposal; then no refresh is queued.
		if (!isDisposed()) {
			refreshViewerSoon();
		}
	}

	/**
	 * Refresh the viewer when the demo handler changes to a different one.
	 * 
	 */
	@Override
	public void handlerChanged(IDemoHandler handler) {
		// Example: with curHandler A, a handler with A's id does nothing, a handler B queues a
		// refresh then records B, and null is recorded without refreshing.
		if (handler == null) {
			curHandler = handler;
		} else if (curHandler == null || !curHandler.getId().equals(handler.getId())) {
			refreshViewerSoon(handler);
			curHandler = handler;
		}
	}

	/*
	 * Called when the demo filter changes.
	 */
	@Override
	public void demoFilterChanged(IDemoFilter filter) {
		contentProvider.setFilter(filter);
		refreshViewerSoon();
	}
	
	/*
	 * Called when the selected product info changes.
	 */
	@Override
	public void selectedProductInfoChanged(ProductInfo newProductInfo) {
		refreshViewerSoon();
	}

	/*
	 * Called when a device is selected.
	 */
	@Override
	public void deviceSelected(IDevice selectedDevice) {
		refreshViewerSoon();
	}

	protected void refreshViewerSoon () {
		refreshViewerSoon(curHandler);
	}
	
	protected void refreshViewerSoon(final IDemoHandler handler) {
		// Coalesces requests: three calls in quick succession post one runnable, the second and
		// third only set viewerUpdateQueued, and the run then reposts itself once, giving two
		// refreshes in total.
		synchronized (this) {
			if (refreshViewerRunnable == null) {
				refreshViewerRunnable = new Runnable() {

					@Override
					public void run() {
						// If the control is disposed, the runnable is not cleared, so later
						// requests only set the flag and post nothing.
						if (DemoListComposite.this.viewer != null
								&& !DemoListComposite.this.viewer.getControl()
										.isDisposed()) {
							refreshViewer(handler);

							// Restore the selection, if possible
							IDemoDescriptor selectedDemo = getSelectedDemo();
							// The wizard's selection is kept only if that demo is still visible
							// after the refresh; otherwise both the tree's and the wizard's
							// selection are cleared.
							if (selectedDemo != null && ArrayUtils
									.contains(ViewerUtils
											.getVisibleElements(viewer),
											selectedDemo)) {
								viewer.setSelection(new StructuredSelection(
										new IDemoDescriptor[] { selectedDemo }));
							} else {
								viewer.setSelection(null);
								wizard.setSelectedDemo(null);
							}

							synchronized (DemoListComposite.this) {
								if (viewerUpdateQueued) {
									viewerUpdateQueued = false;
									// The repost reuses this runnable, so it refreshes with the
									// handler captured by the first request.
									Display.getDefault().asyncExec(this);
								} else {
									refreshViewerRunnable = null;
								}
							}
						}
					}
				};
				Display.getDefault().asyncExec(refreshViewerRunnable);
			} else {
				viewerUpdateQueued = true;
			}
		}
	}

	private void refreshViewer(IDemoHandler handler) {
		viewer.refresh();
		packViewerColumns();
	}

	private void packViewerColumns() {
		for (TreeColumn column : viewer.getTree().getColumns()) {
			column.pack();
		}
	}

	private IDemoDescriptor getSelectedDemo() {
		return wizard.getSelectedDemo();
	}
}
