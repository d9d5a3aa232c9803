/*
 * Selectable first-time-install entry backed by a p2 discovery CatalogItem, taking its name,
 * description and a 32-pixel icon from that item. Items tagged new get a marker image and their
 * own resting background. The widget subscribes to the item's property changes in the constructor
 * and unsubscribes when disposed, so the catalog item holds no listener from a dead widget.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.equinox.internal.p2.discovery.model.CatalogItem;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.DiscoveryResources;
import org.eclipse.jface.resource.DeviceResourceException;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class FirstTimeDiscoveryItem extends FirstTimeItem implements PropertyChangeListener
{

    private final CatalogItem item;

    public FirstTimeDiscoveryItem(Composite parent, int style, DiscoveryResources resources, IShellProvider shellProvider,
            CatalogItem item, IFirstTimeInstallPage page)
    {
        // loadIconImage is static because it runs inside the super call, before this instance has
        // been constructed.
        super(parent, style, resources, shellProvider, item.getName(), item.getDescription(), loadIconImage(
                resources, item), page);

        this.item = item;

        if (item.hasTag(SLSCatalogViewer.TAG_NEW))
        {
            imageLabel.setImage(CustomizeConstants.newImage);
            // Set after super has built the content; updateColors uses it whenever the entry is
            // not selected.
            defaultBackground = CustomizeConstants.newItemBackground;
        }
        item.addPropertyChangeListener(this);
        addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent e)
            {
                item.removePropertyChangeListener(FirstTimeDiscoveryItem.this);

            }

        });
    }

    private static Image loadIconImage(DiscoveryResources resources, CatalogItem item)
    {
        try
        {
            // A load failure yields null, and FirstTimeItem then leaves its icon label without an
            // image.
            return resources.getIconImage(item.getSource(), item.getIcon(), 32, true);
        }
        catch (DeviceResourceException e)
        {
            return null;
        }
    }

    public CatalogItem getItem()
    {
        return item;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (!isDisposed())
        {
            // The repaint is posted to the UI thread, and the disposed check is repeated there
            // because the widget may be disposed between posting and running.
            getDisplay().asyncExec(new Runnable()
            {

                @Override
                public void run()
                {
                    if (!isDisposed())
                    {
                        refresh();
                    }
                }

            });
        }
    }

}
