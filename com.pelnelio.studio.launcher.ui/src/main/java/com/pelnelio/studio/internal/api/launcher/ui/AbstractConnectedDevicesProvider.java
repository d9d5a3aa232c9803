/*
 * Base for providers of connected devices: it keeps a listener list and, when a subclass calls
 * fireUpdateConnectedDevices, posts each listener's update onto the SWT UI thread. getAdapter
 * answers only the context-menu adapter request, and dispose does nothing, so subclasses supply
 * device discovery plus refresh and populateContextMenu.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.ui.IContextMenuProvider;

import java.util.Collection;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractConnectedDevicesProvider implements IConnectedDevicesProvider {

    /**
     * Listeners added and removed here are the ones walked by fireUpdateConnectedDevices.
     */
    private ListenerList<IConnectedDevicesListener> listeners = new ListenerList<IConnectedDevicesListener>();

    @Override
    public void addConnectedDevicesListener(IConnectedDevicesListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeConnectedDevicesListener(IConnectedDevicesListener listener) {
        listeners.remove(listener);
    }

    protected void fireUpdateConnectedDevices(final Collection<IConnectedDevice> devices) {
        listeners.fire(new ListenerList.IFire<IConnectedDevicesListener>() {
            @Override
            public void fire(final IConnectedDevicesListener listener) {
                // Skip notifying listeners while the workbench is closing.
                if (PlatformUI.getWorkbench().isClosing()) {
                    return;
                }
                // asyncExec queues the call on the UI thread and returns at once, so listeners run
                // later. They receive this provider and the same collection reference that was
                // passed in, with no copy made here.
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        listener.updateConnectedDevices(AbstractConnectedDevicesProvider.this, devices);
                    }
                });
            }
        });
    }

    @Override
    public void dispose() {
        // do nothing
    }

    /**
     * Asking for IContextMenuProvider returns this provider; any other adapter type gives null.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(Class adapter) {
        if (IContextMenuProvider.class.equals(adapter)) {
            return this;
        }
        return null;
    }

}
