/*
 * Contract for a source of connected devices. Registered listeners receive the provider and a
 * device collection on each update, a device's actions go into a menu manager through
 * populateContextMenu, and dispose comes from IDisposable.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import java.util.Collection;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.services.IDisposable;

public interface IConnectedDevicesProvider extends IAdaptable, IDisposable {

    /**
     * Called with the providing source, so one listener can tell several providers apart.
     */
    public static interface IConnectedDevicesListener {
        public void updateConnectedDevices(IConnectedDevicesProvider provider, Collection<IConnectedDevice> devices);
    }

    public void addConnectedDevicesListener(IConnectedDevicesListener listener);

    public void removeConnectedDevicesListener(IConnectedDevicesListener listener);

    public void refresh();

    public void populateContextMenu(IConnectedDevice device, Shell shell, IMenuManager manager);
}
