/*
 * Renders account descriptors in a two-column table. Column 0 shows the type as an icon when both
 * icon properties are set, otherwise as text; column 1 shows the username. Default accounts are
 * drawn in the bold font passed to setBoldFont. Icons are created lazily in the Activator's shared
 * image registry under the iconKey property, so later rows with the same key reuse the registered
 * entry.
 */
package com.pelnelio.studio.internal.useraccounts.ui;

import com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountDescriptor;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class UserAccountsLabelProvider implements
		ITableLabelProvider, ITableFontProvider {

	private Font font;
	
	/**
	 * @param font bold font used for default accounts
	 */
	public void setBoldFont(Font font) {
		this.font = font;
	}

	/**
	 * Only default descriptors get the bold font. Null tells the viewer to keep the table's own
	 * font, and it also applies if setBoldFont was never called.
	 */
	public Font getFont(Object element, int columnIndex) {
		if (element instanceof IUserAccountDescriptor && ((IUserAccountDescriptor)element).isDefault()) {
			return font;
		} 
		return null;
	}
	
	public void addListener(ILabelProviderListener listener) {}

	public void dispose() {}

	/**
	 * Returning false means no property change triggers relabeling, so new text or fonts appear
	 * only after the viewer is refreshed.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {}

	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0 && element instanceof IUserAccountDescriptor) {
			Image img = null;
			String iconKey = (String)((IUserAccountDescriptor)element).getProperty("iconKey");
			if (iconKey != null) {
				img = Activator.getDefault().getImageRegistry().get(iconKey);
				// On a registry miss, the iconUrl property is registered under iconKey and then
				// fetched. A malformed URL is logged and the cell gets no image.
				if (img == null) {
					String iconUrl = (String)((IUserAccountDescriptor)element).getProperty("iconUrl");
					try {
						Activator.getDefault().getImageRegistry().put(iconKey, ImageDescriptor.createFromURL(new URL(iconUrl)));
						img = Activator.getDefault().getImageRegistry().get(iconKey);
					} catch (MalformedURLException e) {
						Activator.reporter.logError("Invalid url to user account icon", e);
						img = null;
					}
				}
			}
			return img;
		}
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof IUserAccountDescriptor) {
			IUserAccountDescriptor account = (IUserAccountDescriptor)element;
			if (columnIndex == 0) {
				// Label text is suppressed only when both icon properties are set, so the icon
				// alone stands for the type. If either property is missing, the plain label is
				// shown instead.
				if (account.getProperty("iconKey") == null || account.getProperty("iconUrl") == null) {
					return account.getLabel();
				}
			} else if (columnIndex == 1) {
				return account.getUsername();
			}
		} 
		return null;
	}

}
