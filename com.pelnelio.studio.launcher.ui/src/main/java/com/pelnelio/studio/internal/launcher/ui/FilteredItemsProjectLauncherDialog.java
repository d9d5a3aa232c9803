/*
 * Adds a checkbox to a launcher item dialog that narrows the inherited tree viewer with a filter
 * over content item descriptors, passed in by the caller. createDialogArea builds the parent's
 * area, adds the checkbox and a recursive viewer filter, restores the checkbox from the inherited
 * dialog settings and applies the filter if checked. updateFilter then keeps the viewer and the
 * settings in step with each toggle.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.studio.internal.api.cms.core.IContentItemDescriptor;
import com.pelnelio.studio.internal.api.cms.core.model.ContentType;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class FilteredItemsProjectLauncherDialog extends ItemsProjectLauncherDialog  {
	
	/**
	 * Consulted for every descriptor node while the view filter is attached, so it must be
	 * non-null whenever filtering is on.
	 */
	protected ITypedFilter<IContentItemDescriptor> itemFilter;
	
	protected Button itemFilterButton;
	
	/**
	 * One instance per dialog area, so the same object can be added and later removed from the
	 * viewer.
	 */
	private ViewerFilter viewFilter;
	
	/**
	 * Settings key holding the last checkbox state across dialog openings.
	 */
	private static final String SETTING_FILTER_BY_PART = "settingFilterByPart";
	
	private String filterLabel;
	
	public FilteredItemsProjectLauncherDialog(ContentType contentType, ILaunchContext context, String title, String subtitle, IDialogSettings settings, ITypedFilter<IContentItemDescriptor> itemFilter, String filterLabel, String helpContext) {
		super(contentType, context, title, subtitle, settings, helpContext);
		
		this.itemFilter = itemFilter;
		this.filterLabel = filterLabel;
		
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite c = (Composite) super.createDialogArea(parent);
	    // The filter area goes inside the parent's composite, after the content it created.
	    Composite filterArea = new Composite(c, SWT.NONE);
	    GridLayoutFactory.fillDefaults().margins(10, 0).applyTo(filterArea);
	    
	    itemFilterButton = new Button(filterArea, SWT.CHECK);
	    itemFilterButton.setText(filterLabel);
	    itemFilterButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateFilter();
			}
		});
	    

		viewFilter = new ViewerFilter() {
			
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Descriptor nodes are decided by the item filter. Any other node is kept only if
				// some descendant passes, so groups with no matching items are hidden.
				TreeNode node = (TreeNode)element;
				Object val = node.getValue();
				if (val instanceof IContentItemDescriptor) {
					IContentItemDescriptor item = (IContentItemDescriptor) val;
					return itemFilter.accept(item);
				}
				
				// Children come from the inherited content provider and are tested with this node
				// as parent. A non-descriptor node with no children is therefore hidden.
				Object[] children = getContentProvider().getChildren(element);
				for (Object child : children) {
					if (select(viewer, element, child)) {
						return true;
					}
				}
				
				return false;
			}
		};
	    // Filtering is on by default when there are no settings or no stored value.
	    boolean itemFilterValue = true;
	    if (settings != null) {
	    	// A null value means nothing was stored yet, so the default of true is kept.
	    	if (settings != null && settings.get(SETTING_FILTER_BY_PART) != null) {
	    		itemFilterValue = settings.getBoolean(SETTING_FILTER_BY_PART);
	    	}
	    }
	    itemFilterButton.setSelection(itemFilterValue);
	    
	    // The checkbox and the attached filter start in the same state, so the first toggle in
	    // updateFilter adds or removes the filter correctly.
	    if (itemFilterValue) {
	    	viewer.addFilter(viewFilter);
	    }
	    return c;
	}

	/**
	 * Stores the checkbox state, when settings exist, so the next dialog opens with the same
	 * choice. The filter is then added or removed to match.
	 */
	protected void updateFilter() {
		if (settings != null) {
			settings.put(SETTING_FILTER_BY_PART, itemFilterButton.getSelection());
		}
		if (itemFilterButton.getSelection()) {
			viewer.addFilter(viewFilter);
		} else {
			viewer.removeFilter(viewFilter);
		}
	}

}
