/*
 * Panel for an unsupported part whose title is the message stored under the prefix plus
 * .additionalInfo; it keeps prefix and url so each composite it creates shows matching text and
 * opens the same address.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;

import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("nls")
class UnsupportedPartPanel extends AbstractProductInfoPanel {
	private String prefix;
	private String url;

	public UnsupportedPartPanel(IProductInfoContainerUI container, String prefix, String url) {
		super(Messages.getString(prefix + ".additionalInfo"), UnsupportedPartPanel.class.getName(), container);
		this.prefix = prefix;
		this.url = url;
	}

	@Override
	protected AbstractProductInfoPanelComposite createComposite(Composite parent, IProductInfoContainerUI productInfoContainerUI) {
		return new UnsupportedPartComposite(parent, productInfoContainerUI, prefix, url);
	}
}
