/*
 * Shows the description of the demo the wizard has selected, inside a bordered
 * DescriptionComposite that fills this composite. It starts empty and, as a selection listener,
 * swaps in each newly selected demo.
 */
package com.pelnelio.studio.internal.demos.ui.wizards.pages.views;

import com.pelnelio.ide.internal.api.ui.DescriptionComposite;
import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.ui.IDemosWizard;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class DemoDescriptionComposite extends Composite implements IDemosWizard.IDemoSelectionChangedListener {

	private DescriptionComposite descriptionComposite;

	public DemoDescriptionComposite(Composite parent) {
		super(parent, SWT.NONE);
		
		descriptionComposite = new DescriptionComposite(this, SWT.BORDER);
		// Nothing is described until the first demoSelected call.
		descriptionComposite.setDescribable(null);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(descriptionComposite);
		GridLayoutFactory.fillDefaults().applyTo(descriptionComposite) ;
	}

	@Override
	public void demoSelected(IDemoDescriptor demo) {
		// A null demo is passed through as is, the same value used for the empty start.
		descriptionComposite.setDescribable(demo);
	}

}
