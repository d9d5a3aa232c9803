package com.pelnelio.ide.internal.api.tcf.ui.adapters;

import org.eclipse.swt.widgets.Control;

/**
 * What a workbench part offers, as an adapter, to the device selection shown the first time
 * hardware is found: the control next to which the selection's tooltip appears.
 */
public interface IFirstTimeDeviceSelectorUIAdapter {

	/**
	 * @return the control, or null when the part cannot show the tooltip now
	 */
	Control getTooltipControl();
}
