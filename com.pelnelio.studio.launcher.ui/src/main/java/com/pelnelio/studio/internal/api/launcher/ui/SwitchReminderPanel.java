/*
 * Panel showing the switch reminder; each time the base class asks for content it builds a new
 * SwitchReminder, and its id is this class's name.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("nls")
class SwitchReminderPanel extends AbstractProductInfoPanel {
	
	public SwitchReminderPanel(IProductInfoContainerUI container) {
		super("Label", SwitchReminderPanel.class.getName(), container);
	}

	@Override
 	protected AbstractProductInfoPanelComposite createComposite(Composite parent, IProductInfoContainerUI productInfoContainerUI) {
		return new SwitchReminder(parent, productInfoContainerUI);
	}
}
