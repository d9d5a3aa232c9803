/*
 * Shows the selected device as three titled property tables (adapter, kit and MCU), each a
 * two-column list of name/value pairs, inside a vertically scrolling panel. The constructor reads
 * the current device from the selector manager, builds the empty groups, and registers for
 * device-selection and detection events. A selection that passes the kit filter replaces the
 * stored device and runs updateLabels, which pushes the status to the owning KitDialog, rebuilds
 * all three tables and resizes the content and shell. A CHANGED detection event for the device
 * already shown refreshes only the MCU and kit tables, on the UI thread. The kit table needs a
 * live agent session, which is recreated on demand when it is missing or inactive.
 */
package com.pelnelio.studio.internal.kitmanager;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceMatchingUtils;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectorManager;
import com.pelnelio.ide.internal.api.tcf.agent.ICapabilityCheck;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceSelectorListener;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectableListener;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.ISerialPort;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;

public class DeviceComposite extends ScrolledComposite implements IDeviceSelectorListener, IDetectableListener {

	protected static final String OWNER_KIT_MANAGER = "kitManager";
	
	/**
	 * Expects the viewer input to be a Collection of String pairs and turns each pair into one
	 * table row.
	 */
	private class PropertiesContentProvider implements IStructuredContentProvider {
		
		@Override
		@SuppressWarnings("unchecked")
		public Object[] getElements(Object inputElement) {
			Collection<Pair<String, String>> properties = (Collection<Pair<String, String>>)inputElement;
			return properties.toArray();
		}

		@Override
		public void dispose() {}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
	}
	
	/**
	 * Column 0 shows the pair's first value; every other column index shows the second. No images
	 * are supplied.
	 */
	private class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		public String getColumnText(Object element, int columnIndex) {
			Pair<String, String> prop = (Pair<String, String>)element;
			return columnIndex == 0 ? prop.first : prop.second;
		}
	}
	
	/**
	 * Adapts the table label provider to the per-column CellLabelProvider API, so both columns
	 * share one pair-to-text mapping chosen by the cell's column index.
	 */
	private class TableCellLabelProvider extends CellLabelProvider {

		private TableLabelProvider labelProvider;

		public TableCellLabelProvider(TableLabelProvider labelProvider) {
			super();
			this.labelProvider = labelProvider;
		}

		@Override
		public void update(ViewerCell cell) {

			cell.setText(labelProvider.getColumnText(cell.getElement(), cell.getColumnIndex()));
		}
	}
	
	/**
	 * A header-font titled group holding a bordered, header-less, read-only table with a property
	 * column and a right-aligned value column.
	 */
	private class DeviceGroup {
		
		private Group group;
		private TableViewer tableViewer;
		
		public DeviceGroup(Composite parent, String name) {
			group = new Group(parent, SWT.NONE);
			GridLayoutFactory.swtDefaults().applyTo(group);
			GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(group);
			group.setText(name);
			group.setFont(JFaceResources.getHeaderFont());
			
			Composite tableComposite = new Composite(group, SWT.NONE);
			// The table gets a preferred width of 700 pixels; the height hint of -1 leaves the
			// height to the layout.
			GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).hint(700, -1)
			.applyTo(tableComposite);

			Table table = new Table(tableComposite,
					SWT.BORDER | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.V_SCROLL | SWT.READ_ONLY);
			table.setHeaderVisible(false);
			table.setLinesVisible(true);
			GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(table);

			tableViewer = new TableViewer(table);
			tableViewer.setContentProvider(new PropertiesContentProvider());
			tableViewer.setLabelProvider(new TableLabelProvider());

			final TableCellLabelProvider cellProvider = new TableCellLabelProvider(
					new TableLabelProvider());

			TableViewerColumn propertyColumn = new TableViewerColumn(tableViewer, SWT.LEFT);
			propertyColumn.setLabelProvider(cellProvider);

			TableViewerColumn valueColumn = new TableViewerColumn(tableViewer, SWT.RIGHT);
			valueColumn.setLabelProvider(cellProvider);

			// TableColumnLayout must sit on the table's own parent composite; equal weights of 50
			// split the width evenly between the two columns.
			TableColumnLayout layout = new TableColumnLayout();
			layout.setColumnData(propertyColumn.getColumn(), new ColumnWeightData(50));
			layout.setColumnData(valueColumn.getColumn(), new ColumnWeightData(50));

			tableComposite.setLayout(layout);
		}

		public Group getGroup() {
			return group;
		}

		public TableViewer getTableViewer() {
			return tableViewer;
		}
	}

	/**
	 * Supplies the property lists for the kit and MCU tables and the extra kit controls.
	 */
	private PartInfoUIProvider partInfoUIProvider;
	
	/**
	 * Lives inside the kit group below its table; its children are disposed and rebuilt on every
	 * kit update.
	 */
	private Composite additionKitControls;
	
	/**
	 * Device currently shown; it stays null if the initial lookup fails.
	 */
	private IDevice selectedDevice;
	/**
	 * Sent to the dialog on each updateLabels call; it is null until a selection is accepted,
	 * which sets it to OK.
	 */
	private IStatus errorStatus;
	private DeviceGroup adapterGroup;
	private DeviceGroup kitGroup;
	private DeviceGroup mcuGroup;
	private KitDialog dialog;
	/**
	 * Used for the kit and MCU properties; updateKitGroup replaces it when it is null or no longer
	 * active.
	 */
	private IDeviceAgentSession session;
	
	/**
	 * Selections it rejects are ignored, so the device already shown stays displayed.
	 */
	private ITypedFilter<IDevice> kitDeviceFilter;
	
	public DeviceComposite(KitDialog dialog, final Composite parent, 
			IDeviceAgentSession session, ITypedFilter<IDevice> kitDeviceFilter) {
		super(parent, SWT.V_SCROLL);
		this.dialog = dialog;
		this.session = session;
		this.kitDeviceFilter = kitDeviceFilter;
		
		try {
			// If resolving the selected device fails, the error is logged and shown, and
			// selectedDevice stays null.
			selectedDevice = DeviceMatchingUtils.ensureCurrentDevice(DeviceSelectorManager.INSTANCE.getSelectedDevice());
		} catch (CoreException e1) {
			Activator.reporter.logAndShowError(null, e1);
		}
		partInfoUIProvider = new PartInfoUIProvider(this);

		final Composite composite = new Composite(this, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(composite);
		GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(composite);
		
		// Keeps the content exactly as wide as this scrolled composite whenever the parent
		// resizes, while its height stays the same, so only vertical scrolling happens.
		parent.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				composite.setSize(getSize().x, composite.getSize().y);
			}
		});
		
		setContent(composite);

		addAdapterInformationSection(composite);
		addKitInformationSection(composite);
		addMCUInformationSection(composite);

		// The content needs an explicit size, computed here after all three groups exist, because
		// the scrolled composite does not size its content otherwise.
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		DeviceSelectorManager.INSTANCE.addDeviceSelectorListener(this);
		// The selector listener is removed on dispose here; the detection listener is removed in
		// the dispose override.
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				DeviceSelectorManager.INSTANCE.removeDeviceSelectorListener(DeviceComposite.this);
			}
		});
		
		IDetectionManager.INSTANCE.addListener(this);
	};

	private void addAdapterInformationSection(Composite composite) {
		adapterGroup = new DeviceGroup(composite, "Adapter Information");
	}

	private void addKitInformationSection(Composite composite) {
		kitGroup = new DeviceGroup(composite, "Kit Information");

		additionKitControls = new Composite(kitGroup.getGroup(), SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(additionKitControls);
		GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(additionKitControls);
	}
	
	private void addMCUInformationSection(Composite composite) {
		mcuGroup = new DeviceGroup(composite, "MCU Information");
	}
 
	/**
	 * Status comes first, then the three tables. The content is then resized to its new preferred
	 * size, the parent is laid out again and the shell is refitted, so tables whose row counts
	 * changed are not clipped.
	 */
	private void updateLabels() {
		updateStatus();
		updateAdapterGroup();
		updateKitGroup();
		updateMCUGroup();
		
		getContent().setSize(getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT));
		getParent().layout(true, true);
		getShell().setSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
	}
	
	private void updateStatus() {
		dialog.setStatus(errorStatus); 
	}

	private void updateAdapterGroup() {
		// Clearing first makes sure no stale rows stay when there is no device or no connection.
		adapterGroup.getTableViewer().setInput(null);

		if (selectedDevice != null && selectedDevice.getConnection() != null) {
			Collection<Pair<String, String>> props = new ArrayList<Pair<String, String>>();

			// Only properties whose values are Strings are listed, in a fixed order; missing ones
			// are skipped, so the table can end up empty.
			Object type = selectedDevice.getConnection().getProperty("Type");
			if (type != null && type instanceof String) {
				// The type is upper-cased, so "usb" is shown as "USB".
				props.add(new Pair<String, String>("Type", ((String) type).toUpperCase()));
			}

			Object serialNumber = selectedDevice.getConnection().getProperty("SerialNumber");
			if (serialNumber != null && serialNumber instanceof String) {
				props.add(new Pair<String, String>("Serial Number", (String) serialNumber));
			}

			Object manufacturer = selectedDevice.getConnection().getProperty("Manufacturer");
			if (manufacturer != null && manufacturer instanceof String) {
				props.add(new Pair<String, String>("Manufacturer", (String) manufacturer));
			}

			Object vendor = selectedDevice.getConnection().getProperty("Vendor");
			if (vendor != null && vendor instanceof String) {
				props.add(new Pair<String, String>("Vendor", (String) vendor));
			}

			adapterGroup.getTableViewer().setInput(props);
			// pack(true) resizes the table to fit its new rows.
			adapterGroup.getTableViewer().getTable().pack(true);
		}
	}

	private void updateKitGroup() {
		// Controls from the previous device are disposed before any are rebuilt.
		for (Control child : additionKitControls.getChildren()) {
			child.dispose();
		}

		// The group stays hidden, and is excluded from the layout, unless the device has a kit and
		// a session is available; a failed session creation is only logged.
		boolean showKitGroup = false;

		if (selectedDevice != null && selectedDevice.getKit() != null) {
			if (session == null || !session.isActive()) {
				try {
					session = IDeviceAgentSessionManager.INSTANCE.createSession("Device view", new ICapabilityCheck[0]);
				} catch (CoreException e) {
					Activator.reporter.logException(e);
				}
			}

			if (session != null) {
				partInfoUIProvider.addToDeviceContextInfoComposite(additionKitControls, session, selectedDevice);
				updateKitProperties();
				showKitGroup = true;
			}
		}

		LayoutUtils.setVisibleAndIncluded(kitGroup.group, showKitGroup);
	}
	
	/**
	 * Expects selectedDevice to be set. It is called from updateKitGroup after its checks and from
	 * detectionEvent for the device already shown.
	 */
	private void updateKitProperties() {
		kitGroup.getTableViewer().setInput(
				partInfoUIProvider.getDeviceProperties(session, selectedDevice, selectedDevice.getKit()));
		kitGroup.getTableViewer().getTable().pack(true);
	}

	private void updateMCUGroup() {
		// The MCU table is refilled only when the device reports an MCU; otherwise it stays empty.
		mcuGroup.getTableViewer().setInput(null);

		if (selectedDevice != null) {
			IDeviceMCUContext mcu = selectedDevice.getMCU();
			if (mcu != null) {
				mcuGroup.getTableViewer().setInput(partInfoUIProvider.getDeviceProperties(
						session, selectedDevice, mcu));
				mcuGroup.getTableViewer().getTable().pack(true);
			}
		}
	}
	
	@Override
	public void deviceSelected(IDevice selectedDevice) {
		
		// The status is reset to OK only for accepted devices, so a rejected selection changes
		// neither the status nor the tables.
		if (kitDeviceFilter.accept(selectedDevice)) {
			this.selectedDevice = selectedDevice;
			errorStatus = Status.OK_STATUS;
			updateLabels();
		} 
	}

	@Override
	public void serialPortListChanged(ISerialPort[] serialPorts) {}

	@Override
	public void deviceListChanged(IDevice[] devices) {}
	
	/**
	 * Forwards to the dialog's Close button; it does nothing when there is no dialog.
	 */
	public void enabledCloseButton(boolean enable) {
		if (dialog != null) {
			dialog.setCanClose(enable);
		}
	}
	
	@Override
	public void dispose() {
		
		// Unregistering before super.dispose stops detection events from reaching disposed
		// widgets.
		IDetectionManager.INSTANCE.removeListener(this);
		
		super.dispose();
	}

	@Override
	public void refreshStarted() {}

	@Override
	public void refreshComplete() {}

	@Override
	public void detectionEvent(DetectionEvent event) {
		if (event.isDeviceEvent() && event.detected instanceof IDevice) {
			// Only CHANGED events for an IDevice equal to the one shown are handled. The stored
			// reference is replaced with the event's object, and the adapter group and status are
			// left as they are.
			if (event.type.equals(ConnectionEvent.CHANGED) && event.detected.equals(selectedDevice)) {
				selectedDevice = (IDevice) event.detected;

				// refresh the MCU and kit tables on the UI thread
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						updateMCUGroup();
						
						updateKitProperties();
					}
				});
			}
		}
	}
}
