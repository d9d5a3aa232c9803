/*
 * Panel content telling the user a part is not supported: a red label and a clickable link, both
 * with text looked up from keys built from the given prefix. Clicking the link hands the url to
 * the system's default program.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import com.ember.workbench.ui.ColorPool;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

class UnsupportedPartComposite extends AbstractProductInfoPanelComposite {

	public UnsupportedPartComposite(Composite parent, IProductInfoContainerUI container, String prefix, final String url) {
		super(parent, container);

		GridLayout layout = new GridLayout(1, false);
		setLayout(layout);

		Label label = new Label(this, SWT.NONE);
		label.setText(Messages.getString(prefix + ".labelNotSupported")); //$NON-NLS-1$
		label.setForeground(ColorPool.RED.color());
		GridDataFactory.swtDefaults().indent(20, 0).applyTo(label);

		Link link = new Link(this, SWT.NONE);
		// The href value is not used, since the listener opens the stored url whatever was
		// clicked, so only the anchor text matters; with prefix WifiGigaPanelFactoryProvider the
		// text key is WifiGigaPanelFactoryProvider.linkTools.
		link.setText("<a href=\"link\">" + Messages.getString(prefix + ".linkTools") + "</a>"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
		link.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Program.launch(url);
			}
		});

		GridDataFactory.swtDefaults().indent(20, 0).applyTo(link);
	}
}
