/*
 * Hosts the options composite that the current handler's UI supplies. Each handler change disposes
 * the previous options and asks the new handler's UI for fresh ones, so the tracked options
 * composite is replaced rather than added to; selecting no demo disposes it.
 */
package com.pelnelio.studio.internal.demos.ui.wizards.pages.views;

import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoHandler;
import com.pelnelio.studio.internal.api.demos.ui.IDemoHandlerUI;
import com.pelnelio.studio.internal.api.demos.ui.IDemosWizard;
import com.pelnelio.studio.internal.api.demos.ui.util.DemosWizardUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class DemoOptionsComposite extends Composite implements IDemosWizard.IDemoHandlerChangedListener, IDemosWizard.IDemoSelectionChangedListener {

	private Composite optionsComposite;

	public DemoOptionsComposite(Composite parent, IDemoHandler initialHandler) {
		super(parent, SWT.NONE);
		
		refreshComposite(initialHandler);
	}

	@Override
	public void handlerChanged(IDemoHandler handler) {
		refreshComposite(handler);
	}

	private void refreshComposite(IDemoHandler handler) {
		// Disposal comes first, so a null handler or one without a UI leaves the area empty.
		disposeOptionsComposite();
		if (handler == null) {
			return;
		}
		IDemoHandlerUI handlerUI = DemosWizardUtils.getHandlerUI(handler);
		if (handlerUI != null) {
			optionsComposite = handlerUI.getOptionsComposite(this);
			if (optionsComposite != null) {
				// Resizes only when options were actually added.
				pack();
				redraw();
			}
		}
	}

	public void disposeOptionsComposite() {
		if (optionsComposite != null) {
			optionsComposite.dispose();
			optionsComposite = null;
			pack();
			redraw();
		}
	}

	@Override
	public void demoSelected(IDemoDescriptor demo) {
		// Selecting another demo keeps the options; only a cleared selection removes them.
		if (demo == null)
			disposeOptionsComposite();
	}
}
