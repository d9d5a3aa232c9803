/*
 * Supplies the base detector with its category files by listing the "categories" folder inside
 * this bundle's content.
 */
package com.pelnelio.studio.internal.cms.category;

import com.pelnelio.ide.internal.api.core.BundleUtils;
import com.pelnelio.studio.internal.api.cms.core.category.BaseCategoryDetector;
import com.pelnelio.studio.internal.cms.core.Activator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class CommonCategoryDetector extends BaseCategoryDetector {

	@Override
	protected List<File> getCategoryFiles() {
		// The list keeps the order that listFiles() reports, which is not sorted.
		return Arrays.asList(getContentPath("categories").toFile().listFiles());
	}

	private static IPath getContentPath(String pluginPath) {
		try {
			// An IOException from resolving the bundle path is rethrown as an unchecked
			// RuntimeException, so getCategoryFiles can fail without declaring it.
			return BundleUtils.getBundleContentPath(Activator.getContext().getBundle(), new Path(pluginPath), null);
		} catch (IOException e) {
			throw new RuntimeException("failed to read base stored categories", e);
		}
	}
}
