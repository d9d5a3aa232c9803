/*
 * Decorates device text in viewers, reading the protection flag from the device's properties each
 * time the viewer asks.
 */
package com.pelnelio.foundation.device.ui;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.properties.CoreDeviceTokens;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.swt.graphics.Image;

/**
 * Adds the state of a device to its text: " [in use]" while a client has claimed it, for example
 * during a flash operation.
 */
public class DeviceStateLabelDecorator extends BaseLabelProvider implements ILabelDecorator {

	@Override
	public Image decorateImage(Image image, Object element) {
		// Null tells the viewer to leave the image undecorated.
		return null;
	}

	@Override
	public String decorateText(String text, Object element) {
		if (text != null && element instanceof IDevice
				&& Boolean.TRUE.equals(((IDevice) element).properties().get(CoreDeviceTokens.PROTECT_FROM_LOCATOR_UPDATES))) {
			return text + " [in use]"; //$NON-NLS-1$
		}
		// Null leaves the text as it was; an unset or false flag counts as not in use.
		return null;
	}
}
