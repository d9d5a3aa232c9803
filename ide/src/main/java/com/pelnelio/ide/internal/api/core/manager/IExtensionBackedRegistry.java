package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManagerHolder;

/**
 * A registry fed by the contributions to one extension point.
 */
public interface IExtensionBackedRegistry<T extends IDescriptor> extends IRegistry<T>, IExtensionManagerHolder {

}
