/*
 * Base for launch items that open an ItemsLauncherDialog listing content of one content type.
 * launch goes to openDialog, which builds the dialog through the overridable createDialog and then
 * opens it. Subclasses supply the content type and root path, and may replace createDialog to
 * build a different dialog.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.studio.internal.api.cms.core.model.ContentType;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;
import com.pelnelio.studio.internal.api.launcher.ui.AbstractLaunchItem;
import com.pelnelio.studio.internal.api.launcher.ui.ItemsLauncherDialog;

import org.eclipse.core.runtime.IPath;

/**
 * A launch item that opens a dialog initialized from a content xml definition file.
 */
public abstract class AbstractXMLItemsLaunchItem extends AbstractLaunchItem {

	protected ItemsLauncherDialog dialog;
	private String dialogSubtitle;
	protected String helpContext;

	/**
	 * Content type of dialog.
	 * @return the type
	 */
	protected abstract ContentType getContentType();
	/**
	 * @return Location of xml file.
	 */
	protected abstract IPath getRootPath();

	public AbstractXMLItemsLaunchItem(String text,
			String tooltip, int prio, ILaunchItem.ECategory cat, String imageFileName, String dialogSubtitle, String helpContext) {
		super(text, tooltip, prio, cat, imageFileName);
		this.dialogSubtitle = dialogSubtitle;
		this.helpContext = helpContext;
	}
	
	/**
	 * @return the dialog subtitle
	 */
	public String getDialogSubtitle() {
		return dialogSubtitle;
	}

	/**
	 * Creates dialog initialized with content from xml definition.
	 * @return ItemsLauncherDialog with initialized content.
	 */
	protected ItemsLauncherDialog createDialog(ILaunchContext context) {
		// Any exception while building the dialog is logged and null is returned, so callers must
		// check for null as openDialog does.
		ItemsLauncherDialog dialog = null;
		try {
			dialog = new ItemsLauncherDialog(SWTUtils.getActiveShell(), 
					getText(), 
					getDialogSubtitle(),
					null,
					getContentType(), helpContext);
		} catch (Exception e) {
			Activator.reporter.logError("Could not get items from xml file",e);
		}
		return dialog;
	}
	
	/**
	 * Opens the dialog.
	 */
	protected void openDialog(ILaunchContext context) {
		// The field is set only for the span of open() and is cleared as soon as it returns, so a
		// launch that arrives while the dialog is open raises that shell, and the next launch
		// after it closes builds a fresh dialog.
		if (dialog!=null) {
			// just raise it - we've already got one open
			dialog.getShell().setActive();
		} else {
			dialog = createDialog(context);
			if (dialog!=null) {
				dialog.open();
			}
			dialog = null;
		}
	}
	
	@Override
	public void launch(ILaunchContext context) {
		openDialog(context);
	}
}
