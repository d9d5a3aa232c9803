/*
 * Panel content with two stacked messages from the launcher bundle: a red notice that the MCU was
 * not detected, then a plain line giving the reason, both indented 20 pixels in a single-column
 * grid.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import com.ember.workbench.ui.ColorPool;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class SwitchReminder extends AbstractProductInfoPanelComposite {

	public SwitchReminder(Composite parent, IProductInfoContainerUI container) {
		super(parent, container);

		GridLayout layout = new GridLayout(1, false);
		setLayout(layout);

		Label label = new Label(this, SWT.NONE);
		label.setText(Messages.getString("WstkSwitchReminderPanelFactoryProvider.labelMcuNotDetected")); //$NON-NLS-1$
		label.setForeground(ColorPool.RED.color());
		GridDataFactory.swtDefaults().indent(20, 0).applyTo(label);
		// The variable is reused for the second line; the first label stays in place because it
		// was already created as a child of this composite.
		label = new Label(this, SWT.NONE);
		label.setText(Messages.getString("WstkSwitchReminderPanelFactoryProvider.labelMcuUndetectionReason")); //$NON-NLS-1$
		GridDataFactory.swtDefaults().indent(20, 0).applyTo(label);
	}
}
