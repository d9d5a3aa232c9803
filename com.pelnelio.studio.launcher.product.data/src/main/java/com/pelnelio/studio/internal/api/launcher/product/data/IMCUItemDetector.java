package com.pelnelio.studio.internal.api.launcher.product.data;

import com.pelnelio.ide.internal.api.core.manager.IDetector;

/**
 * Interface for detectors of MCU items.
 */
public interface IMCUItemDetector extends IDetector<IMCUItem> {

}
