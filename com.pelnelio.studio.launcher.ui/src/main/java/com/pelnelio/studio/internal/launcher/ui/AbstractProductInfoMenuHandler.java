/*
 * Gives the products viewer a right-click menu whose entries depend on the product under the
 * pointer. setupMenus hooks a menu-detect listener to the viewer's control and creates a
 * MenuManager that empties itself each time the menu is about to show, then calls the subclass's
 * fillContextMenu with the product recorded by showContextMenu. The menu-detect step must
 * therefore run before the menu-about-to-show step, since it sets the contextProductInfo that the
 * fill reads.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.internal.api.ui.custom.CExpandItem;
import com.pelnelio.studio.internal.api.launcher.ui.ProductInfo;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * Handles Kits/Parts viewers context menu. 
 *
 */
public abstract class AbstractProductInfoMenuHandler {
	protected MenuManager menuManager;
	protected Menu contextMenu;
	protected ProductInfo contextProductInfo;
	protected ProductsViewer viewer;
	protected Shell shell;
	
	/**
	 * Takes the shell from the viewer's control, so the control must already exist when a handler
	 * is built.
	 */
	public AbstractProductInfoMenuHandler(ProductsViewer viewer) {
		this.viewer = viewer;
		shell = viewer.getControl().getShell();
	}
	

	
	/**
	 * Must be called once before any menu is detected, since showContextMenu uses the contextMenu
	 * created here.
	 */
	public void setupMenus() {
		viewer.getControl().addMenuDetectListener(new MenuDetectListener() {
			@Override
			public void menuDetected(final MenuDetectEvent e) {
				showContextMenu(e);
			}
		});
		
		menuManager = new MenuManager();
		menuManager.setRemoveAllWhenShown(true); 
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(final IMenuManager mgr) {
				fillContextMenu(contextProductInfo);
			}});

		contextMenu = menuManager.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(contextMenu);
	}
	
	protected void showContextMenu(MenuDetectEvent e) {
		// Menu-detect coordinates are in display space; converting them lets findExpandItem
		// hit-test in the control's own space.
		Point loc = viewer.getControl().toControl(new Point(e.x, e.y));
		CExpandItem item = viewer.findExpandItem(loc);
		// Cleared first so an earlier product is never reused when the pointer is over empty space
		// or over an item with no product info; the menu is made visible only when a product is
		// found.
		contextProductInfo = null;
		if (item!=null) {
			contextProductInfo = viewer.getProductInfo(item);
			if (contextProductInfo!=null) {
				contextMenu.setVisible(true);
			}
		}
	}
	
	/**
	 * Override this method to add actions for the given product info in the menu. 
	 * @param info a ProductInfo or one of its stances. Can be null.
	 */
	protected abstract void fillContextMenu(ProductInfo info);

}
