/*
 * Supplies a viewer's text for devices from each device's own label.
 */
package com.pelnelio.foundation.device.ui;

import com.pelnelio.foundation.device.IDevice;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows a device of the device manager by its label. It gives no image, so that viewers use their
 * own device image.
 */
public class DeviceLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof IDevice) {
			return ((IDevice) element).label();
		}
		// Other elements get the inherited text: their toString, or an empty string for null.
		return super.getText(element);
	}
}
