/*
 * Supplies text, icons, fonts and colors for a table of demo descriptors. Column 0 shows the demo
 * label and column 1 its "blurb" property. A demo whose getBinaryPath throws IOException gets a
 * "not found" label and red text. Icons come from the "icon" URI property and are obtained through
 * a registry that is disposed with the provider. Plain String rows are shown gray and italic.
 */
package com.pelnelio.studio.internal.demos.ui.wizards.pages.views;

import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.ImageDescriptorRegistry;
import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.demos.ui.internationalization.Messages;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.text.MessageFormat;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class DemosLabelProvider extends BaseLabelProvider implements ITableLabelProvider, ITableColorProvider,
		ITableFontProvider {


	/**
	 * Icon images are obtained through this registry, which this provider owns and releases in
	 * dispose.
	 */
	private ImageDescriptorRegistry registry = new ImageDescriptorRegistry();

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.BaseLabelProvider#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
		this.registry.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	@Override
	public String getColumnText(Object obj, int index) {
		if (obj instanceof IDemoDescriptor) {
			IDemoDescriptor demo = (IDemoDescriptor) obj;
			if (index == 0) {
				try {
					// Called only as an existence check; the returned path is ignored and an
					// IOException marks the demo as missing.
					demo.getBinaryPath();
					return demo.getLabel();
				} catch (IOException e) {
					return MessageFormat.format(Messages.getString("DemosLabelProvider.labelNotFound"), demo.getLabel());
				}
			}
			// Demo columns other than 0 and 1 fall through to the generic rules below and get an
			// empty string.
			if (index == 1) {
				return (String) demo.getProperty("blurb");
			}

		}
		// Non-demo rows, such as String placeholders, show their toString in the first column
		// only.
		if (index == 0) {
			return obj.toString();
		}
		return ("");//$NON-NLS-1$
	}

	public Image getColumnImage(Object obj, int index) {
		if (obj instanceof IDemoDescriptor) {
			IDemoDescriptor demo = (IDemoDescriptor) obj;

			if (index == 0) {
				URI iconURI = (URI) demo.getProperty("icon");
				if (iconURI != null) {
					try {
						ImageDescriptor icon = ImageDescriptor.createFromURL(iconURI.toURL());

						if (icon == null) {
							return null;
						}

						return this.registry.get(icon);
					} catch (MalformedURLException e) {
						// A malformed URI leaves the row without an icon; control reaches the
						// final null return.
						e.printStackTrace();
					}
				}

			}
		}

		return null;
	}

	public Font getFont(Object element, int columnIndex) {
		if (element instanceof String) {
			// Italic variant of the JFace default font, used for String rows.
			return JFaceResources.getFontRegistry().getItalic("org.eclipse.jface.defaultfont");
		}
		return null;
	}

	public Color getForeground(Object element, int columnIndex) {

		if (element instanceof String) {
			return ColorConstants.gray;
		}
		if (element instanceof IDemoDescriptor) {
			IDemoDescriptor demo = (IDemoDescriptor) element;
			try {
				// Same check as getColumnText, so rows labelled as not found are also drawn red.
				demo.getBinaryPath();
			} catch (IOException e) {
				return ColorConstants.red;
			}
		}
		return null;
	}

	public Color getBackground(Object element, int columnIndex) {
		// No background is set, so the viewer's default is used.
		return null;
	}
}
