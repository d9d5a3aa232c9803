package com.pelnelio.studio.internal.demos.ui.wizards.pages;

import com.ember.workbench.adapter.IAdapter;
import com.ember.workbench.application.IApplication;
import com.ember.workbench.binaryimage.BinaryImageModel;
import com.ember.workbench.binaryimage.IBinaryImage;
import com.ember.workbench.board.IBoardType;
import com.ember.workbench.chip.ChipModel;
import com.ember.workbench.chip.ChipType;
import com.ember.workbench.chip.IChip;
import com.pelnelio.foundation.device.DeviceManager;
import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor.ISubDemo;
import com.pelnelio.studio.internal.api.demos.core.SubDemoDescriptor;
import com.pelnelio.studio.internal.demos.ui.Activator;
import com.pelnelio.studio.internal.demos.ui.internationalization.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Wizard page for the demo creation wizard. This allows the user to configure which nodes for this demo.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MultiNodeDemoConfigurationPage extends WizardPage {
	public final static String PAGE_ID					= "multiNodeDemoConfigurationPage"; //$NON-NLS-1$

	// Placeholder entry shown in each combo as the select-adapter text; it stands for a node with
	// no device and is compared by identity.
	private static Object NO_DEVICE						= new Object();

	private static final String NODE_DATA_KEY			= "NODE";												//$NON-NLS-1$
	private static final String TITLE					= Messages.getString("MultiNodeDemoConfigurationPage.titleConfigureDemonstration"); 			//$NON-NLS-1$
	private static final String DESCRIPTION				= Messages.getString("MultiNodeDemoConfigurationPage.descriptionMultiNodeDemonstration"); 	//$NON-NLS-1$
	private static final String ERROR_MESSAGE			= "\n(Some nodes do not have adapter assignments)"; 								//$NON-NLS-1$

	private IDemoDescriptor scenarioDemo;
	private Label scenarioLabel;
	private ScrolledComposite nodesTableScroller;
	private Composite nodesTable;
	private Map<String,Resource> resources;

	private Button addButton;
	private Button defaultButton;

	private List<ISubDemo> nodeTypes;
	private List<Node> nodes;


	/**
	 * Data structure to hold information about a demo particular to a node.
	 */
	public class Node
	{
		private IDemoDescriptor.ISubDemo type;
		private IDevice device;
		private ToolItem deleteButton;
		private ComboViewer comboViewer;

		/**
		 * Initializes a demo node.
		 * @param type
		 *     Type of adapter necessary for this node
		 */
		public Node(IDemoDescriptor.ISubDemo type) {
			this.type = type;
		}

		/**
		 * Gets type of adapter needed for this demo node.
		 * @return
		 * 		Type of adapter needed for this node.
		 */
		public IDemoDescriptor.ISubDemo getType() {
			return type;
		}

		/**
		 * Sets the device on this node.
		 * @param device
		 *     Device
		 */
		public void setDevice(IDevice device) {
			this.device = device;
		}

		/**
		 * Gets the device associated with this node.
		 * @return
		 *     Device associated with this node.
		 */
		public IDevice getDevice() {
			return device;
		}

		/**
		 * Sets the delete button. This is used internally to determine whether the delete button for
		 * this node should be enabled.
		 * @param deleteButton
		 *     Delete button
		 */
		public void setDeleteButton(ToolItem deleteButton) {
			this.deleteButton = deleteButton;
		}

		/**
		 * Gets the delete button for this node.
		 * @return
		 *     Delete button
		 */
		public ToolItem getDeleteButton() {
			return deleteButton;
		}
		
		/**
		 * Sets the combo viewers for this node.
		 * @param comboViewer
		 *     Combo viewer
		 */
		public void setComboViewer(ComboViewer comboViewer) {
			this.comboViewer = comboViewer;
		}

		/**
		 * Gets the combo viewer for this node.
		 * @return
		 *     Combo viewer
		 */
		public ComboViewer getComboViewer() {
			return comboViewer;
		}
	}


	/**
	 * Initializes the page.
	 * @param demo
	 *     Demo (may be null if no demo is selected)
	 */
	public MultiNodeDemoConfigurationPage(IDemoDescriptor demo) {
		super(PAGE_ID);
		setTitle(TITLE);
		setDescription(DESCRIPTION);
		setImageDescriptor(Activator.getImageDescriptor("images/networkBanner.png")); //$NON-NLS-1$
		this.resources = new HashMap<String,Resource>();
		this.nodeTypes = new ArrayList<ISubDemo>();
		this.nodes = new ArrayList<Node>();
		// With no demo the page starts with an error and is incomplete.
		initScenario(demo);
	}


	/**
	 * Initializes the scenario. The scenario determines which adapter types work with this demo.
	 * 
	 * @param demo
	 *     Demo
	 */
	private void initScenario(IDemoDescriptor demo) {
		this.scenarioDemo = demo;
		nodeTypes = new ArrayList<ISubDemo>();
		if (scenarioDemo != null) {
			for (ISubDemo subDemo : demo.getSubDemos()) {
				nodeTypes.add(subDemo);	
			}
		} else {
			setErrorMessage("No scenario selected!");
			setPageComplete(false);
		}
	}


	@Override
	public void createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(c);
		GridLayoutFactory.swtDefaults().applyTo(c);
		createHeader(c);
		createNodesTable(c);
		createButtonsArea(c);
		// update() uses the add and default buttons, so createButtonsArea() must run first.
		update();
		setControl(c);
	}


	/**
	 * Creates the header for the page.
	 * 
	 * @param c
	 *     Composite
	 */
	private void createHeader(Composite c) {
		scenarioLabel = new Label(c, SWT.NONE);
		scenarioLabel.setFont(getFont("scenarioLabelFont", JFaceResources.getBannerFont(), 40, SWT.NONE)); //$NON-NLS-1$
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(scenarioLabel);
		scenarioLabel.setText(scenarioDemo != null ? scenarioDemo.getLabel() : ""); //$NON-NLS-1$
	}


	/**
	 * Creates the nodes table.
	 * 
	 * @param parent
	 *     Parent composite
	 */
	private void createNodesTable(Composite parent) {
		nodesTableScroller = new ScrolledComposite(parent, SWT.H_SCROLL|SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).indent(20, 10).applyTo(nodesTableScroller);
		nodesTableScroller.setExpandVertical(true);
		nodesTableScroller.setExpandHorizontal(true);

		nodesTable = new Composite(nodesTableScroller, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(3).applyTo(nodesTable);
		nodesTableScroller.setContent(nodesTable);
		
		// Default nodes must exist before the first refresh builds their rows.
		initDefaultNodes();
		refreshNodesTable();
	}


	/**
	 * Refreshes the nodes table with the current set of nodes.
	 */
	private void refreshNodesTable() {
		// Every row is rebuilt from the node list; device choices survive because they live in the
		// nodes, not the widgets.
		disposeChildren(nodesTable);

		// Add an empty label to occupy the first column
		new Label(nodesTable, SWT.NONE);

		// The table has three columns (delete button, label, combo), so the header row pads with
		// blank labels to put the title in the middle.
		Label title = new Label(nodesTable, SWT.NONE);
		GridDataFactory.swtDefaults().indent(0, 20).applyTo(title);
		title.setText(Messages.getString("MultiNodeDemoConfigurationPage.textNodes")); //$NON-NLS-1$
		title.setFont(getFont("nodeTitleFont", JFaceResources.getDialogFont(), 30, SWT.NONE)); //$NON-NLS-1$

		new Label(nodesTable, SWT.NONE); // blank label

		Font nodeLabelFont = getFont("nodeLabelFont", JFaceResources.getDialogFont(), 24, SWT.NONE); //$NON-NLS-1$

		for (final Node node : nodes) {
			// The node is stored on the button, so the listener finds its node without holding the
			// loop variable.
			Pair<ToolBar, ToolItem> pair = SWTUtils.createImageButton(nodesTable, getImage("images/blackX_24.png"), getImage("images/redX_24.png"), Messages.getString("MultiNodeDemoConfigurationPage.buttonDeleteNode")); //$NON-NLS-1$ //$NON-NLS-2$
			ToolItem deleteButton = pair.second;
			deleteButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					ToolItem deleteButton = (ToolItem)e.widget;
					Node node = (Node)deleteButton.getData(NODE_DATA_KEY);
					nodes.remove(node);
					// The table must be rebuilt before update(), because update() enables each
					// node's delete button and the old buttons have just been disposed; refresh
					// gives every remaining node a new one.
					refreshNodesTable();
					update();
				}
			});
			deleteButton.setData(NODE_DATA_KEY, node);
			node.setDeleteButton(deleteButton);

			final Label label = new Label(nodesTable, SWT.NONE);
			label.setFont(nodeLabelFont);
			label.setText(node.getType().getLabel());

			ComboViewer combo = new ComboViewer(nodesTable);
			GridDataFactory.swtDefaults().indent(50, 0).grab(true, false).applyTo(combo.getControl());
			combo.setContentProvider(new ArrayContentProvider());
			combo.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					if (element instanceof IDevice) {
						return ((IDevice)element).label();
					} else {
						return Messages.getString("MultiNodeDemoConfigurationPage.textSelectAdapter"); //$NON-NLS-1$
					}
				}
			});

			List<Object> filteredDevices = getFilteredDevices(node.getType());
			combo.setInput(filteredDevices);
			Object device = node.getDevice();

			// A node without a device gets the first unused matching device; new nodes and those
			// cleared by de-duplication take this path on every refresh.
			if (device == null) {
				device = getDefaultDevice(node, filteredDevices);
				// NO_DEVICE leaves the node without a device, so update() keeps the page
				// incomplete until the user picks an adapter.
				if (!device.equals(NO_DEVICE)) {
					node.setDevice((IDevice)device);
				}
			}
			combo.setSelection(new StructuredSelection(device));
			combo.addSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					IStructuredSelection selection = (IStructuredSelection)event.getSelection();
					ComboViewer combo = (ComboViewer)event.getSelectionProvider();
					Node node = (Node)combo.getData(NODE_DATA_KEY);
					Object device = selection.getFirstElement();
					// Only real devices are recorded; picking the placeholder entry leaves the
					// node's current device unchanged.
					if (device instanceof IDevice){
						node.setDevice((device instanceof IDevice) ? (IDevice)device : null);
						// The chosen device is taken from any other node holding it, so no two
						// nodes share one device.
						ensureNoDuplicateDevices(combo, device);
						update();
					}
				}
			});
			
			// The selection listener reads the node back from this data key.
			combo.setData(NODE_DATA_KEY, node);
			node.setComboViewer(combo);
		}

		// With expand set, the scroller shows scroll bars only once its minimum size is the
		// content's preferred size.
		Point size = nodesTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		nodesTable.setSize(size);
		nodesTableScroller.setMinWidth(size.x);
		nodesTableScroller.setMinHeight(size.y);
	}


	/**
	 * Ensures that the selected device is not a duplicate. If it is a duplicate, clear the other node's combo.
	 * 
	 * @param combo
	 *     Combo viewer
	 * @param device
	 * 		Currently selected device
	 */
	protected void ensureNoDuplicateDevices(ComboViewer combo, Object device) {
		for (Node node : nodes) {
			ComboViewer nodeCombo = node.getComboViewer();
			// Combos are compared by identity to skip the one that triggered the change.
			if (!nodeCombo.equals(combo)) {
				IStructuredSelection selection = (IStructuredSelection)nodeCombo.getSelection();
				if (device.equals(selection.getFirstElement())) {
					nodeCombo.setSelection(new StructuredSelection(NO_DEVICE));
					node.setDevice(null);
					// Stops at the first match, since the no-sharing rule means at most one other
					// node can hold the device.
					return;
				}			
			}
		}
	}


	/**
	 * Gets a default device for a node to be combo boxed to nodes in the table.
	 * 
	 * @param node
	 *     Node
	 * @param devices
	 *     Potential devices
	 * @return
	 *     A device
	 */
	private Object getDefaultDevice(Node node, List<Object> devices) {
		// Works on a copy so the combo's input list keeps all entries.
		List<Object> unusedDevices = new ArrayList<Object>(devices);

		// Remove the NO_DEVICE
		unusedDevices.remove(NO_DEVICE);

		// Remove all devices that are currently assigned to a node
		for (Node n : nodes) {
			if (n.getDevice() != null) {
				unusedDevices.remove(n.getDevice());
			}
		}

		IApplication application = node.getType().getApplication();
		
		for (Object o : unusedDevices) {
			if (o instanceof IDevice) {
				IAdapter adapter = ((IDevice)o).getAdapter(IAdapter.class);
				if (adapter != null) {
					IApplication app = adapter.radioProcessor().application();
					// For adapters with a host processor, its application is used instead of the
					// radio processor's.
					if (adapter.hostProcessor() != null) {
						app = adapter.hostProcessor().application();
					}
					if (application.equals(app)) {
						return o;
					}
				}
			}
		}

		return NO_DEVICE;
	}


	/**
	 * Gets the list of devices whose adapters are known to support this demo's scenario and one node of
	 * this type. Known is defined by there being a binary image for the adapter's chip, board type and
	 * the node's application.
	 * 
	 * @param type
	 *     Type (e.g. which demo configuration to filter devices by)
	 * @return
	 *     List of devices
	 */
	private List<Object> getFilteredDevices(ISubDemo type) {
		List<Object> filteredDevices = new ArrayList<Object>();
		// The placeholder always comes first, so every combo has at least one entry and can show
		// the select-adapter text.
		filteredDevices.add(NO_DEVICE);
		for (IDevice device : DeviceManager.instance().devices()) {
			IAdapter adapter = device.getAdapter(IAdapter.class);
			if (adapter != null) {
				if (subDemoSupportsAdapter(type, adapter)) {
					filteredDevices.add(device);
				}
			}
		}
		return filteredDevices;
	}


	/**
	 * Returns whether the demo is supported for the given adapter.
	 * 
	 * @param subDemo SubDemo
	 * @param adapter Adapter
	 * @return <code>true</code> if the combination is supported; <code>false</code> otherwise
	 */
	private boolean subDemoSupportsAdapter(ISubDemo subDemo, IAdapter adapter) {
		IApplication app = subDemo.getApplication();
		IChip chip = adapter.radioProcessor().specificChip().chip();
		// For a network co-processor radio, the image must match the host chip; an unknown host
		// chip means the adapter is unsupported.
		if (chip.type() == ChipType.RADIO_NCP) {
			chip = adapter.hostProcessor().specificChip().chip();
			if (chip == ChipModel.UNKNOWN_CHIP) {
				return false;
			}
		}
		IBoardType boardType = adapter.info().type();
		// An adapter is supported only if an image exists for its chip, board type and the node's
		// application.
		IBinaryImage image = BinaryImageModel.instance().findImage(chip, boardType, app);
		if (image != null) {
			return true;
		}
		return false;
	}

	/**
	 * Removes all children controls from a composite.
	 * 
	 * @param parent
	 *     Parent composite
	 */
	private void disposeChildren(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Composite) {
				disposeChildren((Composite)child);
			}
			child.dispose();
		}
	}


	/**
	 * Creates a list of default nodes based on the node types that need to be added.
	 */
	private void initDefaultNodes() {
		// Resets to exactly getDefaultNodes() nodes per type, in nodeTypes order; the new nodes
		// hold no device until the next refresh picks defaults.
		nodes.clear();
		for (IDemoDescriptor.ISubDemo nodeType : nodeTypes) {
			for (int i = 0; i < nodeType.getDefaultNodes(); i++) {
				nodes.add(new Node(nodeType));
			}
		}
	}


	/**
	 * Creates the buttons area.
	 * 
	 * @param parent
	 *     Parent composite
	 */
	private void createButtonsArea(Composite parent) {
		Composite buttonsArea = new Composite(parent, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(buttonsArea);
		GridLayoutFactory.swtDefaults().applyTo(buttonsArea);

		addButton = createButtonAreaButton(buttonsArea, Messages.getString("MultiNodeDemoConfigurationPage.buttonAddNode"), new SelectionAdapter() { //$NON-NLS-1$
			@Override
			public void widgetSelected(SelectionEvent e) {
				ISubDemo type = getISubDemo();
				if (type != null) {
					nodes.add(new Node(type));
					refreshNodesTable();
					update();
				}
			}
		});

		defaultButton = createButtonAreaButton(buttonsArea, Messages.getString("MultiNodeDemoConfigurationPage.buttonDefaultSetup"), new SelectionAdapter() { //$NON-NLS-1$
			@Override
			public void widgetSelected(SelectionEvent e) {
				initDefaultNodes();	
				refreshNodesTable();
				update();
			}
		});
	}


	/**
	 * Updates the UI on this page based on the contents of the page.
	 */
	private void update() {
		for (Node node : nodes) {
			IDemoDescriptor.ISubDemo type = node.getType();
			// Delete is allowed only above the minimum; with a minimum of 1 and one node of that
			// type, its button is disabled.
			node.getDeleteButton().setEnabled(type.getMinNodes() < countNodes(type));
		}

		// Add is enabled while any type is below its maximum.
		addButton.setEnabled(!getPotentialTypes().isEmpty());

		defaultButton.setEnabled(!isDefault());

		boolean complete = true;
		// One node without a device is enough to block the page.
		for (Node node : nodes) {
			if (node.getDevice() == null) {
				setErrorMessage(DESCRIPTION + ERROR_MESSAGE);
				setPageComplete(false);
				complete = false;
				break;
			}
		}

		if (complete) {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}


	/**
	 * Determines if the configuration is the default configuration.
	 */
	private boolean isDefault() {
		for (ISubDemo type : nodeTypes) {
			// The setup counts as default when every type has exactly its default count, whatever
			// the order of the nodes.
			if (countNodes(type) != type.getDefaultNodes()) {
				return false;
			}	
		}
		return true;
	}
	

	/**
	 * Gets the ISubDemo to be added to the list of nodes.
	 * 
	 * @return
	 *      ISubDemo
	 */
	private ISubDemo getISubDemo() {
		List<ISubDemo> types = getPotentialTypes();
		// With several addable types the user chooses; with one it is used directly; with none
		// nothing is added.
		if (types.size() > 1) {
			return requestType(types);
		} else if (!types.isEmpty()) {
			return types.get(0);
		} else {
			return null;
		}
	}


	/**
	 * Requests a type from the user.
	 * 
	 * @param types
	 *      Types to choose from
	 * @return
	 *      ISubDemo object
	 */
	private ISubDemo requestType(List<ISubDemo> types) {
		ListDialog dialog = new ListDialog(getShell());
		dialog.setTitle(Messages.getString("MultiNodeDemoConfigurationPage.titleSelectNodeType")); //$NON-NLS-1$
		dialog.setContentProvider(new ArrayContentProvider());
		dialog.setHelpAvailable(false);
		dialog.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ISubDemo)element).getLabel();
			}
		});
		dialog.setInput(types);
		dialog.open();
		Object[] result = dialog.getResult();
		// A cancelled dialog returns null, so no node is added.
		if (result != null) {
			return (ISubDemo)result[0];
		}
		return null;
	}


	/**
	 * Gets a list of node types that can be added.
	 * 
	 * @return
	 *      List of node types that can be added
	 */
	private List<ISubDemo> getPotentialTypes() {
		List<ISubDemo> types = new ArrayList<ISubDemo>();
		for (ISubDemo type : nodeTypes) {
			int count = countNodes(type);
			if (count < type.getMaxNodes()) {
				types.add(type);
			}
		}
		return types;
	}
	

	/**
	 * Counts the number of existing nodes for a given node type
	 * 
	 * @param type
	 *     Node type
	 * @return
	 *     Number of existing nodes for this type.
	 */
	private int countNodes(ISubDemo type) {
		int count = 0;
		for (Node node : nodes) {
			if (type.equals(node.getType())) {
				count++;
			}
		}
		return count;
	}


	/**
	 * Creates a button in the bottom button bar that is larger then normal.
	 * 
	 * @param parent
	 *     Parent composite
	 * @param label
	 *     Label for the button
	 * @param listener
	 *     Listener for the button
	 * @return
	 *     Created button
	 */
	private Button createButtonAreaButton(Composite parent, String label, SelectionListener listener) {
		Button b = new Button(parent, SWT.PUSH | SWT.FLAT);
		b.setFont(getFont("buttonFont", JFaceResources.getDialogFont(), 24, SWT.NONE)); //$NON-NLS-1$
		GridDataFactory.swtDefaults().hint(200, SWT.DEFAULT).applyTo(b);
		b.setText(label);
		b.addSelectionListener(listener);
		return b;
	}


	// ------------------------------------------------------------------------------------------------------
	// Utility methods.


	// Utility method that is used to get (and cache) fonts to be used by this page.
	private Font getFont(String key, Font baseFont, int height, int style) {
		// Fonts are cached by key alone, so each key must stand for one base font, height and
		// style; a second call with the same key and other values returns the first font.
		if (resources.containsKey(key)) {
			return (Font)resources.get(key);
		} else {
			Font f = FontUtils.createResizedFont(baseFont, height, style);
			resources.put(key, f);
			return f;
		}
	}


	// Utility method that is used to get (and cache) images to be used by this page (from the defining plug-in).
	private Image getImage(String pluginPath) {
		// Images are cached by plug-in path, so each path is loaded once per page.
		if (resources.containsKey(pluginPath)) {
			return (Image)resources.get(pluginPath);
		} else {
			Image image = Activator.getImageDescriptor(pluginPath).createImage();
			resources.put(pluginPath,  image);
			return image;
		}
	}


	// ------------------------------------------------------------------------------------------------------
	// API methods


	/**
	 * Gets the demos defined on this page along with the associated devices.
	 * 
	 * @return
	 *     Demos mapped to their devices
	 */
	public Map<IDemoDescriptor,IDevice> getDemos() {
		// One entry per node. Sub-demos of one type are equal, so the map compares keys by identity
		// and a further node of a type is keyed by a copy of it.
		Map<IDemoDescriptor,IDevice> demos = new IdentityHashMap<IDemoDescriptor,IDevice>();
		for (Node n : nodes) {
			demos.put(demos.containsKey(n.getType()) ? new SubDemoDescriptor(n.getType()) : n.getType(),  n.getDevice());
		}
		return demos;
	}


	@Override
	public void dispose() {
		// Every cached font and image was created by this page, so the page disposes them;
		// clearing the map stops a second dispose() from disposing them again.
		for (Resource resource : resources.values()) {
			resource.dispose();
		}
		resources.clear();
		super.dispose();
	}
}
