/*
 * Offers a launcher entry for university content. The constructor passes a fixed title, category,
 * icon and subtitle to the base class and obtains a named dialog-settings section. createDialog
 * builds a project launcher dialog that receives that section. hasItems reports whether any
 * university content item is compatible with a part in the launch context.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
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

/**
 * A university launch item
 */
public class UniversityLaunchItem extends AbstractXMLItemsLaunchItem {

	private static final String TITLE= Messages.getString("UniversityLaunchItem.title"); 
	private static final String SETTINGS_SECTION_ID= "UniversityLaunchItem"; //$NON-NLS-1$
	/**
	 * Section of the plug-in's dialog settings named SETTINGS_SECTION_ID, handed to each dialog
	 * this item creates.
	 */
	protected IDialogSettings settings;

	public UniversityLaunchItem() {
		super(	
				TITLE, 
				null,
				4, 
				ILaunchItem.ECategory.RESOURCES,
				"icon_university_36x36.png",  //$NON-NLS-1$
				Messages.getString("UniversityLaunchItem.dialogSubtitle"),  //$NON-NLS-1$
				"com.pelnelio.studio.internal.launcher.ui.UniversityLaunchItem"); //$NON-NLS-1$
		
		IDialogSettings globalSettings = Activator.getDefault().getDialogSettings();
		// The existing section is reused and a new one is added only when none exists, so values
		// already stored under this id are kept.
		settings= globalSettings.getSection(SETTINGS_SECTION_ID);
		if (settings == null) {
			settings= globalSettings.addNewSection(SETTINGS_SECTION_ID);
		}
	}
	
	@Override
	protected ItemsLauncherDialog createDialog(ILaunchContext context) {
		try {
			return new ItemsProjectLauncherDialog(
					getContentType(),
					context, 
					TITLE, 
					getDialogSubtitle(),
					settings,
					helpContext);
		} catch (Exception e) {
			// Any failure while building the dialog is logged rather than propagated, and the
			// method then returns null.
			Activator.reporter.logError("Could not get university items", e); //$NON-NLS-1$
		}
		return null;
	}

    @Override
    public IPath getRootPath() {
        return null;
    }

	/**
	 * Returns true on the first university item whose compatibility query accepts any part of the
	 * context, and false when there are no items or no parts. For example, with one item and parts
	 * A and B, A is tested first, then B, and the search stops at the first match.
	 */
	public boolean hasItems(ILaunchContext launchContext) {
        for (IContentItemDescriptor item : IContentItemsManager.INSTANCE.getItems(ContentType.UNIVERSITY)) {
            ICompatibilityQuery<IPartDescriptor> query = PartCompatibility.from(item);
            for (IPartDescriptor part : launchContext.getParts()) {
                if(query.isCompatibleWith(part)) { 
                    return true;
                }
            }
		}
		return false;
	}

    @Override
    protected ContentType getContentType() {
        return ContentType.UNIVERSITY;
    }
}
