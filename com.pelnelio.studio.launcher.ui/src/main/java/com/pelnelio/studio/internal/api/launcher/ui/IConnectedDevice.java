/*
 * A hardware device as the launcher sees it: adaptable, carrying identifiers, and reporting its
 * provider, label, image and properties looked up by token. fillDescriptorInfo pushes the part and
 * kit descriptors and a status into a caller-supplied IDescriptorInfo, under a progress monitor.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import com.pelnelio.foundation.device.IDeviceToken;
import com.pelnelio.foundation.device.identifier.IDeviceIdentifierContainer;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.part.core.IPartDescriptor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.graphics.Image;

public interface IConnectedDevice extends IAdaptable, IDeviceIdentifierContainer {

    /**
     * Receiver that the device fills through the three setters during fillDescriptorInfo.
     */
    public static interface IDescriptorInfo {
        void setPartDescriptor(IPartDescriptor part);
        void setKitDescriptor(IKitDescriptor kit);
        void setStatus(IStatus status);
    }

    public IConnectedDevicesProvider getProvider();

    public String getLabel();

    public Image getImage();

    public Object getDeviceProperty(IDeviceToken token);

    public void fillDescriptorInfo(IDescriptorInfo info, IProgressMonitor monitor);

}
