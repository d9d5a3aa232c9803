/*
 * Launcher tile that opens a dialog of kit documentation items. launch captures the context's
 * parts first, because the dialog's filter needs them. The dialog is a filtered items dialog
 * without the import button. Its filter keeps items whose part family matches a selected part. Its
 * initial selection is steered toward an item compatible with one of the context's kits. Dialog
 * settings are kept in their own section of the plugin's settings.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.KitCompatibility;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.cms.core.IContentItemDescriptor;
import com.pelnelio.studio.internal.api.cms.core.IContentItemsManager;
import com.pelnelio.studio.internal.api.cms.core.model.ContentType;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;
import com.pelnelio.studio.internal.api.launcher.ui.ItemsLauncherDialog;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogSettings;

public class KitDocsLaunchItem extends AbstractXMLItemsLaunchItem {

	private static final String TITLE = Messages.getString("KitDocsLaunchItem.title"); //$NON-NLS-1$

	private IPartDescriptor[] selectedParts;
	
	private static final String SETTINGS_SECTION_ID = "KitDocsLaunchItem"; //$NON-NLS-1$
	
    protected IDialogSettings settings;
	
	public KitDocsLaunchItem() {
		super(Messages.getString("KitDocsLaunchItem.launchText"), null, 4, ILaunchItem.ECategory.SOFTWARE, //$NON-NLS-1$
			"icon_kit_documentation_36x36.png", Messages.getString("KitDocsLaunchItem.descriptionText"), // //$NON-NLS-1$ //$NON-NLS-2$
			"com.pelnelio.studio.internal.launcher.ui.KitDocsLaunchItem"); //$NON-NLS-1$
		
		// The section is created on first use. Later instances reuse the stored section, so dialog
		// state persists between launches.
		IDialogSettings pluginSettings = Activator.getDefault().getDialogSettings();
		this.settings = pluginSettings.getSection(SETTINGS_SECTION_ID);
        if (settings == null)
			settings = pluginSettings.addNewSection(SETTINGS_SECTION_ID);
	}
	
	@Override
	public void launch(ILaunchContext context) {
		// Must run before super.launch, because the filter created in createDialog reads
		// selectedParts.
		selectedParts = context.getParts();
		super.launch(context);
	}
	
	/**
	 * If building the dialog throws, the error is logged and null is returned instead of a dialog.
	 */
	protected ItemsLauncherDialog createDialog(final ILaunchContext context) {
		try {
			ItemsProjectLauncherDialog dialog = new FilteredItemsProjectLauncherDialog(getContentType(), context, TITLE, getDialogSubtitle(), settings, 
					new ITypedFilter<IContentItemDescriptor>() {
				public boolean accept(IContentItemDescriptor item) {
					return isCompatible(item);
				}
			}, "Filter by selected product line", helpContext) { //$NON-NLS-1$
				
				@Override
				protected IContentItemDescriptor getFirstSelectedItem() {
					IContentItemDescriptor item = super.getFirstSelectedItem();
					IKitDescriptor[] kits = context.getKits();
					if ((kits != null) && (kits.length > 0)) {
						
						if (isCompatibleWithAnyKit(item, kits)) {
							return item;
						} else {
							IContentItemDescriptor[] allItems = IContentItemsManager.INSTANCE.getItems(getContentType());
							for (IContentItemDescriptor nextItem : allItems) {
								if (isCompatibleWithAnyKit(nextItem, kits)) {
									return nextItem;
			    				}
			    			}
						}
			        } 					
					return null;
				}				
			};
			dialog.setShowImportButton(false);
			return dialog;
		} catch (Exception e) {
			Activator.reporter.logError("Could not get kit docs items", e); //$NON-NLS-1$
		}
		
		return null;
	}
	
	/**
	 * A null item is never compatible. Otherwise the item's kit-compatibility grammar is parsed
	 * once and tested against each kit until one matches.
	 */
	private static boolean isCompatibleWithAnyKit(IContentItemDescriptor contentItem, IKitDescriptor[] kitDescriptors) {
		if (contentItem == null) {
			return false;
		}
		
		ICompatibilityQuery<IKitDescriptor> compatibilityQuery = KitCompatibility.fromGrammar(contentItem.getKitCompatibility());

		for (IKitDescriptor kit : kitDescriptors) {
			if (compatibilityQuery.isCompatibleWith(kit)) {
				return true;
			}	
		}
		return false;
	}

	@Override
	public IPath getRootPath() {
		return null;
	}

	@Override
	protected ContentType getContentType() {
		return ContentType.KIT_DOCS;
	}	
	
	/**
	 * An item passes if any selected part accepts it. With no selected parts it is rejected. For
	 * example, two parts from different families admit items of either family.
	 */
	private boolean isCompatible(IContentItemDescriptor item) {
		for (IPartDescriptor selectedPart : selectedParts) {
			String family = getFamilyForPart(selectedPart.getId());
			ICompatibilityQuery<IPartDescriptor> familyQuery = PartCompatibility.fromGrammarString(family);
            // a part without a family accepts every item; otherwise the item
			// must support the part's family.
			if (familyQuery.isNull() || PartCompatibility.from(item).isCompatibleWith(familyQuery)) {
				return true;				
			}
		}
		return false;
	}

	/**
	 * The family is taken as the id of the part descriptor's parent. An unknown part id yields
	 * null.
	 */
	private String getFamilyForPart(String partId) {
		IPartDescriptor desc = Part.manager().findDescriptor(partId);
		if (desc != null) {
			return desc.getParent().getId();
		}
		return null;
	}

	public boolean hasItems() {
		// Counts every KIT_DOCS item, regardless of the parts or kits in any context.
		if (IContentItemsManager.INSTANCE.getItems(ContentType.KIT_DOCS).length > 0) {
			return true;
		} else {
			return false;			
		}
	}	
	
}
