package com.pelnelio.studio.internal.installer.ui.update;

import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.ide.internal.api.ui.custom.SLSToolTipAdapter;
import com.pelnelio.studio.internal.api.installer.core.updates.IPackageUpdateSequenceListener;
import com.pelnelio.studio.internal.api.installer.core.updates.PackageUpdatesInfo;
import com.pelnelio.studio.internal.api.installer.ui.InstallerUI;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;

import java.lang.reflect.Method;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/** 
 * A listener for the "updates available" state. Shows a tooltip over the menu bar of the active window.
 * Currently, does not do anything when updates have been applied.
 */
public class SLSPerspectiveUpdateSequenceListener implements IPackageUpdateSequenceListener {
	/** A simple access singleton. */
	public static final SLSPerspectiveUpdateSequenceListener INSTANCE = new SLSPerspectiveUpdateSequenceListener();
	
	private Shell currentOwnerShell;
	private ToolTip currentNotifier;
	
	@Override
	public void updatesAvailable(final PackageUpdatesInfo info) {
		// Listeners may be notified off the UI thread, so all workbench and widget access is
		// deferred to the display thread.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbenchPage activePage = WorkbenchUtils.getActiveWorkbenchPage();
				if (activePage == null) {
					return;
				}
				// Only a visible window outside the Simplicity perspective gets the tooltip.
				if (activePage.getWorkbenchWindow().getShell().isVisible() == false
						|| WorkbenchUtils.isSimplicityPerspective(activePage.getPerspective())) {
					return; //nothing to do for hidden windows or the Simplicity perspective
				}
				
				
				//try to decorate the menu bar
				decorateAddRemoveUpdates(activePage.getWorkbenchWindow().getShell(), info);
			}
		});
	}

	@Override
	public void updatesApplied(final PackageUpdatesInfo info) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				
				// undecorateUpdates runs once per page of each visible window whose perspective is
				// not Simplicity, so one notification can cause several calls.
				IWorkbenchWindow[] array = PlatformUI.getWorkbench().getWorkbenchWindows();
				for (IWorkbenchWindow window : array) {
					if (window.getShell().isVisible() == false) {
						continue;
					}
					for (IWorkbenchPage p : window.getPages()) {
						if (WorkbenchUtils.isSimplicityPerspective(p.getPerspective())) {
							continue; //skip the Simplicity perspective
						}
						undecorateUpdates(info);
					}
				}
			}
		});
	}

	/** Shows the "updates available" tooltip over the last menu bar item of the given shell.
	 * @param shell 
	 * @param originalInfo */
	protected synchronized void decorateAddRemoveUpdates(Shell shell, PackageUpdatesInfo originalInfo) {
		// Only the installation-relevant subset decides whether anything is shown.
		PackageUpdatesInfo info = originalInfo.createInstallationRelevantInfo();
		
		if (info.hasAnythingNew() == false) {
			return; //not going to bother
		}
		if (currentNotifier != null) {
			currentNotifier.dispose();
			currentNotifier = null;
		}
		
		this.currentOwnerShell = shell; //remember where to put tooltip
		
		Menu bar = currentOwnerShell.getMenuBar();
		
		//create a rectangle that determines where the tooltip can be placed.
		Rectangle tipBounds;
		// Placement falls back from the last menu bar item, to the whole menu bar, to the shell.
		// The reflective helpers return null when the lookup fails, and that null is passed on as
		// the bounds.
		if (bar != null) { // we have a menubar
			//we can try to find the last item that we can put it over and correctly show its size
			MenuItem[] items = bar.getItems();
			if (items.length > 0) {
				tipBounds = getMenuItemBounds(items[items.length-1]);
			} else { //no items in this menu
				tipBounds = getMenuBounds(bar);
			}
		} else {
			tipBounds = null; //fall back to the whole shell
		}
		
		String helpMessage = Messages.getString("SLSPerspectiveUpdateSequenceListener.tooltipUpdateSoftware"); //$NON-NLS-1$
		InstallerUI.showUpdatesAvailableTooltip(info, currentOwnerShell, tipBounds, helpMessage, new SLSToolTipAdapter());
	}

	/** Returns the bounds of a Menu via its non-public getBounds method, or null on failure. */
	private Rectangle getMenuBounds(Menu menu) {
		// getBounds is not public on Menu, so it is reached through reflection; any failure,
		// including a missing method, yields null.
		try {
			Method m = Menu.class.getDeclaredMethod("getBounds"); //$NON-NLS-1$
			m.setAccessible(true);
			return (Rectangle)m.invoke(menu);
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Same reflective lookup as getMenuBounds, for a single menu item; null on any failure.
	 */
	private Rectangle getMenuItemBounds(MenuItem item) {
		try {
			Method m = MenuItem.class.getDeclaredMethod("getBounds"); //$NON-NLS-1$
			m.setAccessible(true);
			return (Rectangle)m.invoke(item);
		} catch (Exception e) {
			return null;
		}
	}
	
	/** Procedure to remove the updates decoration; currently does nothing.
	 * @param info */
	protected void undecorateUpdates(PackageUpdatesInfo info) {
	}
}
