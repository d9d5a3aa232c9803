/*
 * Shows a non-modal, resizable dialog that lists the content items `getItems` returns for one
 * content type in a tree, nesting each item under its chain of parent categories, and launches the
 * chosen item's resource with the operating system's associated program. `createDialogArea` builds
 * the viewer and installs a content provider whose registry listener rebuilds the node tree
 * whenever items are added or removed. It then restores the last chosen item from the dialog
 * settings. Selection changes flow through `handleSelection`, which keeps `selectedItem`, the
 * description pane, the stored setting and the button states in step. The Open button and
 * double-clicking an item both launch it, and a separate button opens the item's folder in the
 * system file browser.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import com.pelnelio.ide.internal.api.core.manager.IRegistryListener;
import com.pelnelio.ide.internal.api.core.manager.RegistryEvent;
import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.DescriptionComposite;
import com.pelnelio.ide.internal.api.ui.ManagerCompositeUtils;
import com.pelnelio.ide.internal.api.ui.PlatformUtils;
import com.pelnelio.studio.internal.api.cms.core.IContentItemDescriptor;
import com.pelnelio.studio.internal.api.cms.core.IContentItemsManager;
import com.pelnelio.studio.internal.api.cms.core.category.ICategoryDescriptor;
import com.pelnelio.studio.internal.api.cms.core.model.ContentType;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;
import com.pelnelio.studio.internal.launcher.ui.Activator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeNodeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ItemsLauncherDialog extends TitleAreaDialog {

    /**
     * TreeNode whose hashCode and equals also take its children and value into account.
     */
    private static class HashableTreeNode extends TreeNode {
        private HashableTreeNode(Object value) {
            super(value);
        }
        
        @Override
        public String toString () {
            return value.toString();
        }
        
        @Override
        public int hashCode() {
            // Starts from the inherited hash, then folds in the children array and the value with
            // the usual 31-multiplier scheme. The array's `hashCode` is `Object`'s identity hash,
            // so it depends on which array instance is held, not on its contents.
            int result = super.hashCode();
            TreeNode[] children = getChildren();
            result = 31 * result + (children == null ? 0 : children.hashCode());
            result = 31 * result + (value == null ? 0 : value.hashCode());
            return result;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            // The inherited `equals` is checked first, so the base `TreeNode` rules must already
            // accept the pair before children and value are compared.
            if (!super.equals(obj))
                return false;
            if (getClass() != obj.getClass())
                return false;
            TreeNode[] children = getChildren();
            HashableTreeNode other = (HashableTreeNode) obj;
            TreeNode[] otherChildren = other.getChildren();
            // Arrays are compared with `Object.equals`, so children only match when both are null
            // or both nodes hold the very same array instance.
            if (children == null) {
                if (otherChildren != null)
                    return false;
            } else if (!children.equals(otherChildren))
                return false;
            if (value == null) {
                if (other.value != null)
                    return false;
            } else if (!value.equals(other.value))
                return false;
            return true;
        }
    }    
    
    /**
     * Descriptor for the clear icon in the `org.eclipse.ui` bundle; `$nl$` lets the bundle resolve
     * a locale-specific variant of the path.
     */
    static public final ImageDescriptor clearImageDesc = AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.ui",
            "$nl$/icons/full/etool16/clear_co.gif");

    /**
     * Id of the Open Folder button; `CLIENT_ID` is the first id JFace leaves free for
     * dialog-specific buttons, so it cannot clash with OK or Cancel.
     */
    protected static final int OPEN_FOLDER_ID = IDialogConstants.CLIENT_ID;

    /**
     * Dialog-settings key under which the name, not the label, of the last chosen item is stored.
     */
    private static final String SETTING_LAST_SELECTED_ITEM = "lastSelectedItem";

    /**
     * Null until `createDialogArea` runs, and stays null when there are no items, since no tree is
     * created then.
     */
    protected TreeViewer viewer;
    private ITreeContentProvider contentProvider;
    protected DescriptionComposite descriptionLabel;
    protected String title;
    protected String subTitle;
    protected IDialogSettings settings;
    protected ContentType contentType;
    /**
     * Current item, or null while a category or nothing is selected; it drives both button states
     * and `okPressed`.
     */
    protected IContentItemDescriptor selectedItem;
    private String helpContext;
    /**
     * Depth the tree is expanded to; 0 means leave it collapsed.
     */
    private int expandLevel;

    public ItemsLauncherDialog(Shell parentShell, String title, String subTitle, IDialogSettings settings,
            ContentType content, String helpContext) {
        super(parentShell);
        this.title = title;
        this.subTitle = subTitle;
        this.settings = settings;
        this.contentType = content;
        this.helpContext = helpContext;
        // Adds resize and minimize to the inherited style and removes application modality, so
        // other windows stay usable while the dialog is open.
        int shellStyle = getShellStyle();
        shellStyle |= SWT.RESIZE;
        shellStyle |= SWT.MIN;
        shellStyle &= ~SWT.APPLICATION_MODAL;
        setShellStyle(shellStyle);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite) super.createDialogArea(parent);
        Composite clientArea = new Composite(dialogArea, SWT.NONE);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(clientArea);
        GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(clientArea);

        setTitle(title);
        setMessage(subTitle);

        // Create main control
        if (getItems().isEmpty()) {
            // With no items there is nothing to show, so only a message label is added, and
            // `viewer` and `descriptionLabel` stay null.
            Label messageLabel = new Label(clientArea, SWT.NONE);
            messageLabel.setText(Messages.getString("ItemsLauncherDialog.labelNoItemsFound"));
        } else {
            Label name = new Label(clientArea, SWT.NONE);
            name.setText(Messages.getString("ItemsLauncherDialog.labelName"));
            // Above ten items the tree gets a filter text box; ten or fewer use a plain tree
            // viewer with the same style bits.
            if (getItems().size() > 10) {
                PatternFilter filterPattern = new PatternFilter() {
                
                    @Override
                    protected boolean isLeafMatch(Viewer viewer, Object element) {
                        Object value = ((TreeNode) element).getValue();
                        if (value instanceof IContentItemDescriptor) {
                            IContentItemDescriptor item = (IContentItemDescriptor) value;
                            StringBuilder sb = new StringBuilder(item.getLabel());
                            sb.append(' ');
                            sb.append(item.getDescription());
                            for (ICategoryDescriptor cat = item.getParentCategory(); cat != null; cat = cat
                                    .getParentCategory()) {
                                sb.append(' ');
                                sb.append(cat.getLabel());
                            }
                            return wordMatches(sb.toString());
                        }
                        return super.isLeafMatch(viewer, element);
                    }
                };
                // Lets the pattern match anywhere inside a word, not just at its start.
                filterPattern.setIncludeLeadingWildcard(true);
                FilteredTree filteredViewer = new FilteredTree(clientArea,
                        SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER, filterPattern, true);
                viewer = filteredViewer.getViewer();
            } else {
                viewer = new TreeViewer(clientArea, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
            }
            // Must come before `setInput`, because the content provider registers its registry
            // listener when the first input arrives.
            setupContentUpdating();
            // The default sorter orders sibling nodes by their label text.
            viewer.setSorter(new ViewerSorter());
            viewer.setLabelProvider(new LabelProvider() {
                @Override
                public String getText(Object element) {
                    // Item and category nodes alike show their value's `toString`.
                    Object value = ((TreeNode) element).getValue();
                    return value.toString();
                }
            });

            // Build the tree input from the items
            viewer.setInput(createTreeNodes());

            // Runs after `setInput` so that `expandToLevel` has nodes to expand.
            setupSelectionControls();
            GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getControl());
            // Refresh support acts on whichever item is selected at the moment of the refresh,
            // read through `selectedItem`.
            ManagerCompositeUtils.<IContentItemDescriptor>addRefreshSupport(IContentItemsManager.INSTANCE
                    .getRegistry(contentType), viewer.getTree(), "Refreshing " + contentType.getName(),
                    new ManagerCompositeUtils.RefreshSingleDescriptor<IContentItemDescriptor>() {
                        @Override
                        public IContentItemDescriptor getCurrentDescriptor() {
                            return selectedItem;
                        }
                    });

            // Create the description label
            descriptionLabel = new DescriptionComposite(clientArea, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP
                    | SWT.V_SCROLL | SWT.BORDER);
            // Fixed height hint of 100 pixels; the pane grabs extra width but not extra height,
            // leaving vertical growth to the tree.
            GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 100).grab(true, false).applyTo(descriptionLabel);
            descriptionLabel.setBackground(ColorConstants.listBackground);

            // Restoring the last selection has to wait until `descriptionLabel` exists, because
            // `setSelectedItem` goes through `handleSelection`, which writes to it.
            IContentItemDescriptor firstSelectedItem = getFirstSelectedItem();
            if (firstSelectedItem != null) {
                setSelectedItem(firstSelectedItem);
            }
        }

        // The help context is attached to the whole dialog area, also in the empty case.
        PlatformUtils.setPlatformHelp(dialogArea, helpContext);
        return dialogArea;
    }

    /**
     * Returns the item whose name was stored last, or null when there are no settings, no stored
     * name, or no current item with that name.
     */
    protected IContentItemDescriptor getFirstSelectedItem() {
        if (settings != null) {
            String lastSelectedItemName = settings.get(SETTING_LAST_SELECTED_ITEM);
            if (lastSelectedItemName != null) {
                return findItem(lastSelectedItemName);
            }
        }
        return null;
    }

    private void setupSelectionControls() {
        // A level set through `setExpandToLevel` before the dialog opened is applied here, once
        // the tree has content.
        if (expandLevel != 0) {
            viewer.expandToLevel(expandLevel);
        }

        // Setup the selection changed listener
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleSelection(event.getSelection());
            }
        });
        viewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                // First maybe we need to update the item about to be opened
                handleSelection(event.getSelection());
                // A node holding an item launches straight away through `okPressed`; any other
                // node is toggled open or closed together with its whole subtree.
                if (selectedItem != null) {
                    okPressed();
                } else {
                    // Maybe we double-clicked on a node => expand
                    ISelection selection = event.getSelection();
                    if (!selection.isEmpty()) {
                        Object element = ((StructuredSelection) selection).getFirstElement();
                        if (!viewer.getExpandedState(element)) {
                            viewer.expandToLevel(element, TreeViewer.ALL_LEVELS);
                        } else {
                            viewer.collapseToLevel(element, TreeViewer.ALL_LEVELS);
                        }
                    }
                }
            }
        });
    }

    private void setupContentUpdating() {
        // Make sure the tree gets rebuilt when items are added or removed
        final IRegistryListener<IContentItemDescriptor> listener = new IRegistryListener<IContentItemDescriptor>() {
            public void eventFired(RegistryEvent<IContentItemDescriptor> event) {
                // Only additions and removals matter; other registry events leave the tree as it
                // is.
                if (event.isAdded() || event.isRemoved()) {
                    // The listener can outlive the viewer, so events arriving after disposal are
                    // dropped.
                    if (viewer.getControl().isDisposed()) {
                        return;
                    }
                    // The rebuild is posted to the viewer's display so it runs on the UI thread,
                    // whichever thread fired the event.
                    viewer.getControl().getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // This is "dumb" recompute content list
                            viewer.setInput(createTreeNodes());
                            viewer.refresh();
                        }
                    });
                }
            }
        };
        contentProvider = new TreeNodeContentProvider() {
            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                // The first input registers the listener and a null new input unregisters it.
                // Replacing one input with another, as the rebuild does, touches neither branch,
                // so the listener is added only once.
                if (oldInput == null) {
                    IContentItemsManager.INSTANCE.getRegistry(contentType).addRegistryListener(listener);
                } else if (newInput == null) {
                    IContentItemsManager.INSTANCE.getRegistry(contentType).removeRegistryListener(listener);
                }
            }
        };
        viewer.setContentProvider(contentProvider);
    }

    /**
     * Linear scan by name; returns the first match, or null.
     */
    private IContentItemDescriptor findItem(String itemName) {
        for (IContentItemDescriptor item : getItems()) {
            if (itemName.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Queries the manager on each call, so callers see the current item set rather than a cached
     * list.
     */
    protected List<IContentItemDescriptor> getItems() {
        return Arrays.asList(IContentItemsManager.INSTANCE.getItems(contentType));
    }

    /**
     * Each item becomes a node. Items with a parent category are hung under that category's node,
     * created on demand, and the rest become roots. Only the root array is returned; deeper levels
     * are reached through `getChildren`.
     */
    private TreeNode[] createTreeNodes() {
        List<TreeNode> nodes = new ArrayList<TreeNode>();
        List<IContentItemDescriptor> items = getItems();
        for (IContentItemDescriptor item : items) {
            TreeNode newNode = new HashableTreeNode(item);
            // For an item under category B, whose parent is A, with no nodes yet: this creates A
            // as a root and B as its child, then returns B. A second item in B then finds the
            // existing B node.
            TreeNode parentNode = findOrCreateParentNode(nodes, item);
            if (parentNode != null) {
                addChildNode(parentNode, newNode);
            } else {
                nodes.add(newNode);
            }
        }
        return nodes.toArray(new TreeNode[nodes.size()]);
    }

    /**
     * Returns the node for `child`'s parent category, creating it and, recursively, any missing
     * ancestors. Null means `child` has no parent category and belongs at the root. Items are
     * passed here as category descriptors too.
     */
    private TreeNode findOrCreateParentNode(List<TreeNode> nodes, ICategoryDescriptor child) {
        TreeNode currentNode;
        ICategoryDescriptor category = child.getParentCategory();
        if (category == null) {
            return null;
        }
        // The search covers the whole tree built so far, not just the roots, so a category met at
        // any depth is reused.
        currentNode = findNodeForCategory(nodes, category);
        if (currentNode == null) {
            currentNode = new HashableTreeNode(category);
            TreeNode parentNode = findOrCreateParentNode(nodes, category);
            if (parentNode == null) {
                nodes.add(currentNode);
            } else {
                addChildNode(parentNode, currentNode);
            }
        }
        return currentNode;
    }

    /**
     * Depth-first search comparing with the category's `equals`; the first match in tree order
     * wins.
     */
    private TreeNode findNodeForCategory(List<TreeNode> nodes, ICategoryDescriptor category) {
        for (TreeNode node : nodes) {
            if (category.equals(node.getValue())) {
                return node;
            } else if (node.getChildren() != null) {
                TreeNode cnode = findNodeForCategory(Arrays.asList(node.getChildren()), category);
                if (cnode != null) {
                    return cnode;
                }
            }
        }
        return null;
    }

    /**
     * `TreeNode` keeps its children as an array, so a new array with the extra node is built and
     * set each time. A node already present by `equals` is not added twice.
     */
    private void addChildNode(TreeNode parentNode, TreeNode treeNode) {
        treeNode.setParent(parentNode);
        List<TreeNode> childNodeList = new ArrayList<TreeNode>();
        TreeNode[] children = parentNode.getChildren();
        if (children != null) {
            childNodeList.addAll(Arrays.asList(children));
        }
        if (!childNodeList.contains(treeNode)) {
            childNodeList.add(treeNode);
        }
        parentNode.setChildren(childNodeList.toArray(new TreeNode[childNodeList.size()]));
    }

    @Override
    protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
        // Use Open/Close labels for the OK and Cancel buttons
        if (id == IDialogConstants.OK_ID) {
            // OK becomes Open and Cancel becomes Close; other ids keep the label they were given.
            label = IDialogConstants.OPEN_LABEL;
        } else if (id == IDialogConstants.CANCEL_ID) {
            label = IDialogConstants.CLOSE_LABEL;
        }
        return super.createButton(parent, id, label, defaultButton);
    }

    protected void handleSelection(ISelection selection) {
        // A category node or an empty selection yields null, which clears the description and
        // leads to both buttons being disabled.
        selectedItem = getItemFromSelection(selection);
        descriptionLabel.setDescribable(selectedItem);
        // Only real items are stored, so clicking a category keeps the previously remembered item.
        if (settings != null && selectedItem != null) {
            settings.put(SETTING_LAST_SELECTED_ITEM, selectedItem.getName());
        }
        // Refresh buttons once current event loop is over to get latest value of the selectedItem
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                updateButtons();
            }
        });
    }

    /**
     * Uses only the first selected element, returning its `TreeNode` value when that is an item
     * and null otherwise.
     */
    protected IContentItemDescriptor getItemFromSelection(ISelection selection) {
        Object value = null;
        if (!selection.isEmpty()) {
            value = ((TreeNode) ((StructuredSelection) selection).getFirstElement()).getValue();
        }
        if (value instanceof IContentItemDescriptor) {
            return (IContentItemDescriptor) value;
        }
        return null;
    }

    protected void setSelectedItem(IContentItemDescriptor item) {
        // Set before the node lookup, so the field holds the item even when no node for it is
        // found.
        selectedItem = item;

        // find the tree node corresponding to the item and select it (so that descriptionLabel gets updated too)
        TreeNode treeNode = findTreeNode((TreeNode[]) viewer.getInput(), item);
        if (treeNode != null) {
            StructuredSelection selection = new StructuredSelection(treeNode);
            viewer.setSelection(selection);
            handleSelection(selection);
        }
    }

    /**
     * Recursive depth-first search comparing each node's value with the item by `equals`; null
     * when `nodes` is null or nothing matches.
     */
    private TreeNode findTreeNode(TreeNode[] nodes, IContentItemDescriptor item) {
        if (nodes != null) {
            for (TreeNode treeNode : nodes) {
                if (treeNode.getValue().equals(item)) {
                    return treeNode;
                } else {
                    TreeNode childNode = findTreeNode(treeNode.getChildren(), item);
                    if (childNode != null) {
                        return childNode;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Created before the inherited OK and Cancel buttons, so it is placed ahead of them in the
        // bar.
        createButton(parent, OPEN_FOLDER_ID,
                Messages.getString("ItemsLauncherDialog.buttonOpenFolder"), false) //$NON-NLS-1$
                .addSelectionListener(new SelectionAdapter() {
                @Override
                    public void widgetSelected(SelectionEvent e) {
                    IContentItemDescriptor item = getSelectedItem();
                    try {
                        // Without an explicit folder, `../` is appended to the resource path,
                        // which yields the directory holding the resource.
                        if (item.getOpenedFolder() == null) {
                            PlatformUtils.openInSystemFileBrowser(item.getOpenedResource().append("../"));
                        } else {
                            PlatformUtils.openInSystemFileBrowser(item.getOpenedFolder());
                        }
                    } catch (ExecutionException x) {
                        // A failure is only logged, and the dialog stays as it was.
                        Activator.reporter.logError("Could not open system file browser", x);
                    }
                }
            });

        super.createButtonsForButtonBar(parent);
    }

    protected void updateButtons() {
        // Both buttons are enabled exactly when an item, not a category, is selected.
        getButton(IDialogConstants.OK_ID).setEnabled(selectedItem != null);
        getButton(OPEN_FOLDER_ID).setEnabled(getSelectedItem() != null);
    }

    @Override
    protected void okPressed() {
        IContentItemDescriptor item = getSelectedItem();
        // Opens the resource with the program the operating system associates with it.
        // `super.okPressed` is not called, so the dialog stays open after launching.
        Program.launch(item.getOpenedResource().toOSString());
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getString("ItemsLauncherDialog.shellText"));
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control control = super.createButtonBar(parent);
        // Buttons exist only once the bar is built, so their first state is set here.
        // `createDialogArea` has already run, so a restored selection enables them at once.
        updateButtons();
        return control;
    }

    public IContentItemDescriptor getSelectedItem() {
        return selectedItem;
    }

    @Override
    protected Point getInitialSize() {
        Point initialSize = super.getInitialSize();
        // Caps the computed height at 700 pixels and leaves the width alone; for example, a
        // computed 420 by 820 becomes 420 by 700.
        if (initialSize.y > 700) {
            initialSize.y = 700;
        }
        return initialSize;
    }

    protected ITreeContentProvider getContentProvider() {
        return contentProvider;
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    public void setExpandToLevel(int expandLevel) {
        // Works before or after the dialog opens. Before, the level is kept and applied when the
        // tree is built; after, it is applied at once. A level of 0 is stored but never expands
        // anything.
        this.expandLevel = expandLevel;
        if (viewer != null && expandLevel != 0) {
            viewer.expandToLevel(expandLevel);
        }
    }
}
