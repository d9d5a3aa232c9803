/*
 * Supplies one "Kit Manager" tool item to the launcher, built once in the constructor and reused.
 * getLaunchItems returns it when the connected device's kit reports isEMLinkKit as true, or when
 * the context asks to show all tools. Launching it opens the kit dialog on the active shell.
 */
package com.pelnelio.studio.internal.kitmanager;

import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;
import com.pelnelio.studio.internal.api.launcher.ILaunchItemsProvider;
import com.pelnelio.studio.internal.api.launcher.ui.IConnectedDevice;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public class KitManagerLaunchItemsProvider implements ILaunchItemsProvider {

	/**
	 * The one instance placed in every non-empty list returned by getLaunchItems.
	 */
	private ILaunchItem launchItem;
	
	public KitManagerLaunchItemsProvider() {
		createKitLaunchItem();
	}
	
	private void createKitLaunchItem() {
		launchItem = new ILaunchItem()
		{
			@Override
			public String getToolTipText()
			{
				return "View kit properties and manage kit firmware debug mode"; //$NON-NLS-1$
			}
			@Override
			public String getText()
			{
				return "Kit Manager"; //$NON-NLS-1$
			}
			@Override
			public int getPriority()
			{
				return 8;
			}
			@Override
			public URL getImageURL()
			{
				// If the icon URL cannot be built, the error is logged and null is returned,
				// leaving the item without an image.
				try {
					return new URL("platform:/plugin/com.pelnelio.studio.kitmanager/icons/icon_kit_36x36.png"); //$NON-NLS-1$
				} catch (MalformedURLException e) {
					Activator.reporter.logError("could not get image", e); //$NON-NLS-1$
					return null;
				}
			}
			@Override
			public ECategory getCategory()
			{
				return ECategory.TOOLS;
			}
			@Override
			public void launch(ILaunchContext context)
			{
				KitDialog.openKitDialog(SWTUtils.getActiveShell(), context);
			}
			@Override
			public boolean hasNewContent()
			{
				return false;
			}
			@Override
			public String getId()
			{
				return "kitManager"; //$NON-NLS-1$
			}
		};
	}
	
	
	@Override
	public List<ILaunchItem> getLaunchItems(ILaunchContext context) {
		// A missing "CONNECTED_DEVICE" entry yields null and falls through to the showAllTools
		// check.
		IConnectedDevice connectedDevice = (IConnectedDevice) context.get("CONNECTED_DEVICE"); //$NON-NLS-1$
		if (connectedDevice != null)
		{
			IDevice device = connectedDevice.getAdapter(IDevice.class);
			if (device != null && device.getKit() != null)
			{
				Object prop = device.getKit().getProperty("isEMLinkKit"); //$NON-NLS-1$
				// Only a Boolean true qualifies. A missing property, false, or a non-Boolean value
				// falls through to the showAllTools check.
				if (prop != null && (prop instanceof Boolean && (Boolean)prop == true))
					return Collections.singletonList(launchItem);
			}
		}
		
		return context.showAllTools() ? Collections.singletonList(launchItem) : Collections.<ILaunchItem>emptyList();
	}

}
