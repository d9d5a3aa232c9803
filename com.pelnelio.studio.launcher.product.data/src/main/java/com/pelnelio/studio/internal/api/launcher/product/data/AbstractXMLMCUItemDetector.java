/*
 * Supplies MCU item descriptors to the detector framework from one XML data file, which each
 * subclass names through getDataFileURL. quickScan asks for that URL, runs MCUDataParser over the
 * file and appends every parsed item to the caller's list. detectInDirectory adds nothing and
 * returns false.
 */
package com.pelnelio.studio.internal.api.launcher.product.data;

import com.pelnelio.ide.internal.api.core.manager.BaseDetector;
import com.pelnelio.studio.internal.launcher.product.data.MCUDataParser;
import com.pelnelio.studio.launcher.product.data.Activator;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractXMLMCUItemDetector extends BaseDetector<IMCUItem> implements IMCUItemDetector {

	public AbstractXMLMCUItemDetector() {
		super("Scanning mcu items...", IMCUItem.class); //$NON-NLS-1$
	}

	@Override
	protected boolean detectInDirectory(List<IMCUItem> descs, File dir) {
		return false;
	}

	@Override
	protected void quickScan(List<IMCUItem> descs, IProgressMonitor monitor, String partId) {
		// Any failure in locating or parsing the file is logged and leaves descs as it was,
		// because items are added only after parse has returned.
		try {
			URL url = getDataFileURL();
			if (url != null) {
				MCUDataParser parser = new MCUDataParser();
				parser.parse(url);
				Set<? extends IMCUItem> items = parser.getItems();
				for (IMCUItem item : items) {
					descs.add(item);
				}
			}
		} catch (Exception e) {
			Activator.reporter.logError("Could not read MCU data.", e); //$NON-NLS-1$
		}
	}

	public abstract URL getDataFileURL();

}
