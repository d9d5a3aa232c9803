/*
 * Contract for the first-time install wizard page hosting the tiles: tiles report selection
 * changes through setSelection, and the page exposes its installation work, a custom flag and a
 * way to advance.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.studio.internal.api.installer.core.IPackageInstallationWork;

import org.eclipse.equinox.internal.p2.ui.discovery.wizards.AbstractDiscoveryItem;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public interface IFirstTimeInstallPage extends IWizardPage {
	public void createControl(Composite parent);
	public void setVisible(boolean b);
	public void setSelection(AbstractDiscoveryItem<?> item);
	public boolean isCustom();
	public IPackageInstallationWork getInstallerWork();
	public void proceedToNext();
	public void setCustom(boolean custom);
}
