package com.pelnelio.studio.internal.api.demos.core;

import com.pelnelio.ide.internal.api.core.manager.IDetector;

/**
 * Implementers will detect available Demos.  The {@link IDetector} interface is used.
 * 
 *
 */
public interface IDemoDetector extends IDetector<IDemoDescriptor> { }
