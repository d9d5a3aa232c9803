package com.pelnelio.studio.internal.api.cms.core;

import com.pelnelio.ide.internal.api.core.manager.IDetector;

/**
 * Interface for auto-detectors that locate and register {@code IContentItemDescriptor} objects.
 * 
 */
public interface IContentItemsDetector extends IDetector<IContentItemDescriptor>{

}
