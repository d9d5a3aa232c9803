/*
 * Feeds one bundled MCU data file to the XML detector. getDataFileURL caches the URL after the
 * first successful lookup. On IOException it logs and returns null, which quickScan treats as no
 * file, and url stays unset so the lookup is attempted again.
 */
package com.pelnelio.studio.internal.launcher.product.data;

import com.pelnelio.ide.internal.api.core.BundleUtils;
import com.pelnelio.studio.internal.api.launcher.product.data.AbstractXMLMCUItemDetector;
import com.pelnelio.studio.launcher.product.data.Activator;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.Path;

public class EFM8MCUItemDetector extends AbstractXMLMCUItemDetector {

	private URL url;

	@Override
	public URL getDataFileURL() {
		if (url == null) {
			try {
				url = BundleUtils.getBundleContentURL(Activator.context.getBundle(), new Path("data/efm8_mcus.xml"), null); //$NON-NLS-1$
			} catch (IOException e) {
				Activator.reporter.logError("Could not find data file", e); //$NON-NLS-1$
			}
		}
		return url;
	}

}
