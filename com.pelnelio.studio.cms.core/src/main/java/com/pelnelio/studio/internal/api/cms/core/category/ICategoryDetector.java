/*
 * Marks detectors that produce category descriptors, and adds no members of its own.
 */
package com.pelnelio.studio.internal.api.cms.core.category;

import com.pelnelio.ide.internal.api.core.manager.IDetector;

public interface ICategoryDetector extends IDetector<ICategoryDescriptor> {

}
