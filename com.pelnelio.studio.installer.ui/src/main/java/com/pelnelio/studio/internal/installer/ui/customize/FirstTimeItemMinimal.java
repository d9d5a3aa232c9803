/*
 * Builds one tile of the first-time install page in one of two layouts, chosen by which
 * constructor is used. The label-and-icon constructor builds a featured tile: a centred icon with
 * its description as tooltip, a name, and a spacer below. The CatalogItem constructor builds a
 * family tile: a chip image above a row holding a checkbox, the name and, when there is a
 * description, an info button with a hover overview. Ticking the checkbox calls setSelection,
 * which swaps the chip between its active and inactive images, re-lays out the tile and reports
 * the tile to the owning page.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;
import com.pelnelio.studio.internal.installer.ui.Activator;

import org.eclipse.equinox.internal.p2.discovery.model.CatalogItem;
import org.eclipse.equinox.internal.p2.discovery.model.Overview;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.AbstractDiscoveryItem;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.DiscoveryResources;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.DeviceResourceException;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Discovery item for the first-time install page, shown either as a featured
 * icon with a name or as a selectable family entry with a checkbox.
 */
@SuppressWarnings("restriction") // because of Eclipse code
public class FirstTimeItemMinimal extends AbstractDiscoveryItem<Object> implements IFirstTimeItem {
	
	/**
	 * Bundle-relative image paths for the family chip, shown while the tile is selected (active)
	 * or not (inactive).
	 */
	public static final String FAMILY_ACTIVE_CHIP_IMAGE = "images/icon_chiptype_active.png";
	public static final String FAMILY_INACTIVE_CHIP_IMAGE = "images/icon_chiptype_inactive.png";
	
	/**
	 * Page told of every selection change; setSelection calls it unconditionally, so it must not
	 * be null for family tiles.
	 */
	protected IFirstTimeInstallPage parentPage;
	
	protected String labelText;

	protected String descriptionText;

	/**
	 * Featured-tile image; for family tiles it holds the 64-pixel catalog icon, or null if loading
	 * failed.
	 */
	protected Image icon;
	
	/**
	 * Chip label, assigned only by createFamilyContent because createContent uses a local label of
	 * its own, so setSelection needs a tile built from a CatalogItem.
	 */
	protected Label iconLabel;

	protected Color defaultBackground;
	
	/**
	 * Catalog entry behind a family tile; stays null for featured tiles.
	 */
	protected CatalogItem item;
	
	public FirstTimeItemMinimal(Composite parent, 
								int style, 
								DiscoveryResources resources, 
								final IShellProvider shellProvider, 
								String labelText, 
								String descriptionText, 
								final Image icon,
								IFirstTimeInstallPage page) {
								
		// The discovery base class gets a fresh Object as its data; this class keeps its own text,
		// icon and item fields instead.
		super(parent, style, resources, new Object());
		this.labelText = labelText;
		this.descriptionText = descriptionText;
		this.icon = icon;

		this.parentPage = page; 
		
		createContent(parent);
		initializeListeners();
	}
	
	@SuppressWarnings("restriction") // because of Eclipse code
	public FirstTimeItemMinimal(Composite parent, 
								int style, 
								DiscoveryResources resources, 
								final IShellProvider shellProvider, 
								CatalogItem item,
								IFirstTimeInstallPage page) {
								
		super(parent, style, resources, new Object());
		
		// Name and description come straight from the catalog entry and feed the name label and
		// the info tooltip.
		labelText = item.getName();
		descriptionText = item.getDescription();
		icon = loadIconImage(resources, item);
		this.parentPage = page;
		this.item = item;
		
		createFamilyContent(parent);
		initializeListeners();
	}
	
	@SuppressWarnings("restriction") // because of Eclipse code
	protected void createContent(Composite parent) {
		// Single column: icon, name, then an empty label, each centred in a cell that grabs spare
		// space.
		GridLayoutFactory.fillDefaults().applyTo(this);		
		Composite featured = new Composite(this, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(featured);
		GridDataFactory.fillDefaults().grab(true,true).applyTo(featured);
		
		Label iconLabel = new Label(featured, SWT.NONE);
		if (icon != null) {
			iconLabel.setImage(icon);
			iconLabel.setToolTipText(descriptionText);
		}
		// The fixed 38 by 38 hint keeps the icon cell the same size whether or not an image was
		// set.
		GridDataFactory.fillDefaults().grab(true,true).hint(38,38).align(SWT.CENTER, SWT.CENTER).applyTo(iconLabel);

		Label nameLabel = new Label(featured, SWT.NONE);
		nameLabel.setFont(parent.getFont());
		nameLabel.setText(labelText);
		GridDataFactory.fillDefaults().grab(true,true).align(SWT.CENTER, SWT.CENTER).applyTo(nameLabel);
		
		Label placeLabel = new Label(featured, SWT.NONE);
		nameLabel.setFont(parent.getFont());
		// The blank label reserves a 100 by 34 area below the name.
		GridDataFactory.fillDefaults().grab(true,true).hint(100,34).align(SWT.CENTER, SWT.CENTER).applyTo(placeLabel);
	}
	
	protected void createFamilyContent(Composite parent) {
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(this);
		Composite selectable = new Composite(this, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(selectable);
		GridDataFactory.fillDefaults().span(1, 2).grab(true, false).applyTo(selectable);
		
		// row 1
		iconLabel = new Label(selectable, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.CENTER, GridData.FILL).grab(true, false).applyTo(iconLabel);
		try {
			// Every family tile starts with the inactive chip, and setSelection swaps it later; a
			// DeviceResourceException is logged and leaves the label without an image.
			iconLabel.setImage(Activator.imageDescriptorFromPlugin("com.pelnelio.studio.installer.ui", FAMILY_INACTIVE_CHIP_IMAGE).createImage());
		} catch (DeviceResourceException e) {
			Activator.reporter.logError("failed to load icon", e);
		}
		
		// row 2
		Composite checkboxContainer = new Composite(selectable, SWT.NONE); // arranges checkbox ui elements horizontally
		// Three columns with 1-pixel spacing: checkbox, name, info button.
		GridLayoutFactory.fillDefaults().spacing(1, 1).numColumns(3).applyTo(checkboxContainer);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).span(1, 2).applyTo(checkboxContainer);
		
		// row 2, column 1
		final Button installCheckbox = new Button(checkboxContainer, SWT.CHECK | SWT.FLAT);
			// Installed entries show ticked and disabled so they cannot be unticked; others follow
			// the catalog's selected flag, e.g. installed true and selected false gives a ticked,
			// greyed box.
			installCheckbox.setSelection(this.item.isSelected() || this.item.isInstalled()); 
			installCheckbox.setEnabled(!this.item.isInstalled());
			installCheckbox.setText(" ");
			// Tags the checkbox with the catalog id under the key connectorId.
			installCheckbox.setData("connectorId", item.getId());
			GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(installCheckbox);
			
			
			installCheckbox.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					// Default selection goes through the same handler as a normal click.
					widgetSelected(e);
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Changes pass on only while the box is enabled, so a disabled installed entry
					// never changes the selection.
					if (installCheckbox.isEnabled()) {
						setSelection(installCheckbox.getSelection());
					}
				}
				
			});
		
		// row 2, column 2
		Label nameLabel = new Label(checkboxContainer, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true,false).align(SWT.CENTER, SWT.CENTER).applyTo(nameLabel);
		nameLabel.setFont(parent.getFont());
		// Installed entries get a localized suffix appended to the name.
		nameLabel.setText(labelText + (item.isInstalled() ? Messages.getString("FirstTimeItemMinimal.labelInstalled") : ""));
	
		// row 2, column 3
		if (descriptionText != null && descriptionText.length() > 0) {
			ToolBar toolBar = new ToolBar(checkboxContainer, SWT.FLAT);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).applyTo(toolBar);
			
			ToolItem infoButton = new ToolItem(toolBar, SWT.PUSH);
			infoButton.setImage(resources.getInfoImage());
			infoButton.setToolTipText(Messages.getString("FirstTimeItemMinimal.tooltipLearnMore"));
			
			// The description is wrapped as an Overview summary, which hookTooltip shows as hover
			// content for the info button, anchored to this tile and the name label.
			Overview overview = new Overview();
			overview.setSummary(descriptionText);
			
			hookTooltip(toolBar, infoButton, this, nameLabel, item.getSource(), overview, null);
		} else {
			// Without a description, a blank label goes into the outer column below the checkbox
			// row rather than into the third column.
			Label label = new Label(selectable, SWT.NONE);
			label.setText(" ");
		}
	}
	
	/**
	 * Fetches the catalog icon at 64 pixels; when no 64-pixel path is set, one is derived from the
	 * 32-pixel path and written back onto the catalog icon, e.g. icons/board.png becomes
	 * icons/board_64x64.png. A DeviceResourceException yields null.
	 */
	private static Image loadIconImage(DiscoveryResources resources, CatalogItem item) {
		try {
			if (item.getIcon() != null) {
				if (item.getIcon().getImage64() == null) {
					item.getIcon().setImage64(item.getIcon().getImage32().replace(".png", "_64x64.png"));
				}
			}
			return resources.getIconImage(item.getSource(), item.getIcon(), 64, true);
		} catch (DeviceResourceException e) {
			
		}
		
		return null;
	}
	
	/**
	 * Empty hook run after the content is built in both constructors, so an override sees the
	 * finished widgets.
	 */
	protected void initializeListeners() {
	}
	
	protected void refresh() {
		
	}

	@Override
	public boolean setSelection(boolean selected) {
		if (selected) {
			setSelected(true);
			iconLabel.setImage(Activator.imageDescriptorFromPlugin("com.pelnelio.studio.installer.ui", FAMILY_ACTIVE_CHIP_IMAGE).createImage());
			iconLabel.getParent().layout(true, true);			
		} else {
			setSelected(false);
			iconLabel.setImage(Activator.imageDescriptorFromPlugin("com.pelnelio.studio.installer.ui", FAMILY_INACTIVE_CHIP_IMAGE).createImage());
			iconLabel.getParent().layout(true, true);			
		}
		getParent().layout(true, true);
		this.parentPage.setSelection(this);
		return true;
	}

	@Override
	public void setContentWidth(int newWidth) {
		((GridData)getLayoutData()).widthHint = newWidth;
	}

}
