/*
 * A single-page wizard for editing which parts and kits a package configuration selects. addPages
 * builds the page and seeds its initial checks from the configuration's relevant parts and kits.
 * performFinish copies the page's checked parts and kits back into the configuration. The window
 * title embeds the package label.
 */
package com.pelnelio.studio.internal.api.installer.ui.config;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;
import com.pelnelio.studio.internal.api.installer.core.config.IPartKitPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;

import java.text.MessageFormat;
import java.util.Arrays;

import org.eclipse.jface.wizard.Wizard;

public class PartKitConfigurationWizard extends Wizard {

	private IPartKitPackageConfiguration config;

	private PartKitConfigurationPage partKitConfigurationPage;

	private InstallRegistryInfo regInfo;

	public PartKitConfigurationWizard(IPartKitPackageConfiguration config, InstallRegistryInfo regInfo) {
		this.config = config;
		this.regInfo = regInfo;
		setWindowTitle(MessageFormat.format(Messages.getString("PartKitConfigurationWizard.titleConfigure"), config.getPackageDescriptor().getLabel())); //$NON-NLS-1$
	}

	@Override
	public void addPages() {
		partKitConfigurationPage = new PartKitConfigurationPage(config, regInfo);
		addPage(partKitConfigurationPage);
		// These run after addPage but before the page control is created, which is when the page
		// applies them.
		partKitConfigurationPage.setInitiallyCheckedParts(config.getRelevantParts());
		partKitConfigurationPage.setInitiallyCheckedKits(config.getRelevantKits());
	}
	
	@Override
	public boolean performFinish() {
		IPartDescriptor[] checkedParts = partKitConfigurationPage.getCheckedParts();
		config.setSelectedParts(Arrays.asList(checkedParts));
		IKitDescriptor[] checkedKits = partKitConfigurationPage.getCheckedKits();
		config.setSelectedKits(Arrays.asList(checkedKits));

		return true;
	}
}
