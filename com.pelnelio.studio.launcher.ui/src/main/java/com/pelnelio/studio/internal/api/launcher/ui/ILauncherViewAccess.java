/*
 * Operations on the launcher view that other code can call: reload tiles, run the setup wizard,
 * get its control, and set the product label.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public interface ILauncherViewAccess {

    public void reloadTiles();

    public void launchSetupWizard(Shell shell, boolean force);

    public Control getControl();

    public void setCurrentProductLabel(String label);

}
