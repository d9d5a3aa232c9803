/*
 * Lets the user pick which demo handler the wizard uses. A read-only combo first lists every
 * registered handler and selects the wizard's current one or the first, and each selection change
 * is pushed to the wizard with setDemoHandler. When a demo is selected, the list is replaced by
 * the handlers named in that demo's handlerList property, the label and combo are hidden if none
 * resolve, and a handler is chosen if the selection fell empty. The combo is only enabled when
 * there is more than one handler to choose from.
 */
package com.pelnelio.studio.internal.demos.ui.wizards.pages.views;

import com.pelnelio.studio.internal.api.demos.core.DemoUtils;
import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoHandler;
import com.pelnelio.studio.internal.api.demos.ui.IDemosWizard;
import com.pelnelio.studio.internal.demos.ui.Activator;
import com.pelnelio.studio.internal.demos.ui.internationalization.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DemoHandlerComposite extends Composite implements IDemosWizard.IDemoSelectionChangedListener {
	
	private ComboViewer handlerComboViewer;
	private Label handlerComboLabel;
	private Combo handlerCombo;
	private IDemosWizard wizard;
	 

	public DemoHandlerComposite(Composite parent, IDemosWizard wizard) {
		super(parent, SWT.NONE);
		
		this.wizard = wizard;
		// The widgets must exist before refresh, which reads handlerCombo and handlerComboViewer.
		createWidgets(parent);
		this.refresh(wizard.getSelectedDemo());
	}

	private void createWidgets(Composite parent) {
		handlerComboLabel = new Label(this, SWT.NONE);
		handlerComboLabel.setText(Messages.getString("DemoHandlerComposite.labelAction"));
		
		createComboViewer();
		this.handlerCombo = handlerComboViewer.getCombo();
		// Stays disabled until refresh counts the demo's handlers.
		handlerCombo.setEnabled(false);
	}

	private void createComboViewer() {
		handlerComboViewer = new ComboViewer(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		handlerComboViewer.setContentProvider(new ArrayContentProvider());
		handlerComboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				IDemoHandler handler = (IDemoHandler)element;
				return handler.getLabel();
			}
		});
		handlerComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection)event.getSelection();
				if (sel.isEmpty()) {
					wizard.setDemoHandler(null);
				}
				else {
					wizard.setDemoHandler((IDemoHandler)sel.getFirstElement());
				}
			}
		});

		// Set up the input
		List<IDemoHandler> handlers = DemoUtils.getDemoHandlers();
		// This full list is only an initial input; the refresh in the constructor replaces it with
		// the demo's own handlers.
		handlerComboViewer.setInput(handlers);
		// Pick a handler initially
		IDemoHandler handler = null;
		if (wizard.getDemoHandler() != null) {
			handler = wizard.getDemoHandler();
		}
		else {
			handler = (IDemoHandler) handlerComboViewer.getElementAt(0);
		}
		if (handler != null) {
			// The selection change reaches the listener above, so the wizard's handler is set to
			// this one.
			handlerComboViewer.setSelection(new StructuredSelection(handler), true);
		}
	}

	private void refresh(IDemoDescriptor demo) {
		// Update the handlers combo box
		List<IDemoHandler> handlers = gatherHandlers(demo);

		// For example two handlers enable it, while a single handler is still shown but cannot be
		// changed.
		handlerCombo.setEnabled(handlers.size() > 1);
		handlerComboViewer.setInput(handlers);
		setHandlerComboVisible(false);
		handlerComboViewer.refresh();
		// With no handlers the label and combo stay hidden and no selection is attempted.
		if (handlers.isEmpty()) {
			handlerCombo.pack();
			handlerCombo.redraw();
			return;
		}
		// An existing selection is left alone; only an empty one triggers a new choice.
		if (handlerComboViewer.getSelection().isEmpty() && handlers.size() > 0) {
			updateHandlerComboSelection(handlers);
		}
		setHandlerComboVisible(true);

		// Layout the widget again
		handlerCombo.pack(true);
		handlerCombo.redraw();
	}

	private void updateHandlerComboSelection(List<IDemoHandler> handlers) {
		// Figure out the current handler choice
		IDemoDescriptor demo = wizard.getSelectedDemo();
		IDemoHandler handler = wizard.getDemoHandler();
		// The wizard's handler is kept when it supports the demo or is named in its handler list;
		// otherwise the first handler of the new list is used.
		if (handler != null
				&&
				(handler.isDemoSupported(demo) || DemoUtils
						.isDemoHandlerInList(handler, demo))) {
			setHandlerComboSelection(handler);
		} else if (!handlers.isEmpty()) {
			setHandlerComboSelection(handlers.get(0));
		} else {
			Activator.reporter.logError("Invalid handler selection in demo handler composite");
		}
	}
	
	private void setHandlerComboSelection(IDemoHandler handler) {
		handlerComboViewer.setSelection(new StructuredSelection(handler));
	}

	/**
	 * Collects the registered demo handlers listed by the demo.
	 * 
	 * @param demo demo whose handler list is looked up; may be null.
	 * @return the handlers found, empty if the demo is null.
	 */
	private List<IDemoHandler> gatherHandlers(IDemoDescriptor demo) {
		List<IDemoHandler> handlers = new ArrayList<IDemoHandler>();
		
		if (demo == null) {
			return handlers;
		}
		List<String> handlerIds = demo.gatherListProperty("handlerList");
		// Ids are resolved in list order; unknown ids are logged and skipped, so the result can be
		// shorter than the id list.
		for (String handlerId : handlerIds) {
			IDemoHandler handler = DemoUtils.getDemoHandlerById(handlerId);
			if (handler != null) {
				handlers.add(handler);
			}
			else {
				Activator.reporter.logError("Unregistered demo handler id: " + handlerId);
			}
		}
		return handlers;
	}

	public void setHandlerComboVisible(boolean visible) {
		handlerComboLabel.setVisible(visible);
		handlerCombo.setVisible(visible);
	}

	@Override
	public void demoSelected(IDemoDescriptor demo) {
		refresh(demo);
	}

}
