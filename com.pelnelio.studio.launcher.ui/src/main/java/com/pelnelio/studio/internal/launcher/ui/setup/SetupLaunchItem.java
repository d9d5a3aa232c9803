/*
 * Provides the launcher tile that opens the setup task dialog. Launching it marks unread tasks as
 * read and reloads the tiles. The tile reports new content while unread incomplete tasks exist.
 */
package com.pelnelio.studio.internal.launcher.ui.setup;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;
import com.pelnelio.studio.internal.api.launcher.ui.AbstractLaunchItem;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;
import com.pelnelio.studio.internal.launcher.ui.Activator;

import java.net.URL;

import org.eclipse.core.runtime.CoreException;

/**
 * The tile that opens the list of setup tasks
 */
public class SetupLaunchItem extends AbstractLaunchItem {
	
	public SetupLaunchItem() {
		super(Messages.getString("SetupLaunchItem.title"), null, 10, ILaunchItem.ECategory.RESOURCES, "icon_setup_36x36.png"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	public URL getImageURL() {
		return getImageURL("icon_setup_36x36.png"); //$NON-NLS-1$  
	}
	
	@Override
	public void launch(ILaunchContext context) {
		// The dialog is created before unread tasks are marked read, and the tiles reload before
		// it opens, so the reloaded tiles see the tasks as read.
		SetupListDialog dialog = SetupTaskManager.instance().createDialog();
		try {
			SetupTaskManager.instance().markUnreadAsRead();
		} catch (CoreException e) {
			Activator.reporter.logException(e);
		}
		context.reloadTiles();
		dialog.open();
	}

	@Override
	public boolean hasNewContent() {
		// Outside a PDE launch, the tile shows no new content until the first-time install has
		// completed. A failed unread check also counts as nothing new.
		if (!DevModeUtils.isPlatformPDELaunch()) {
			if (!P2InstallerUtils.isFirstTimeInstallComplete())
				return false;
		}
		boolean hasUnread = false;
		try {
			hasUnread = SetupTaskManager.instance().hasUnreadIncompleteTasks();
		} catch (CoreException e) {
			hasUnread = false;
		}
		return hasUnread;
	}

}
