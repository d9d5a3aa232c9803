/*
 * Two-column panel of captions and values for the estimated download size and the disk space
 * needed or freed. Callers move it between three states: clearEstSizeText shows dashes,
 * setCalcText shows small italic calculating text, and setEstSizeText shows results in the default
 * font. The italic font is built once in the constructor and disposed along with the value labels.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class InstallSizeEstimateWidget extends Composite implements
		IInstallSizeEstimateWidget {

	/**
	 * Captions are localized once when the class loads; the disk caption switches between the
	 * needed and freed texts.
	 */
	private static String EST_DISK_SPACE_NEEDED_LABEL = Messages.getString("InstallSizeEstimateWidget.labelEstimatedDiskSpaceNeeded");
	private static String EST_DISK_SPACE_FREED_LABEL = Messages.getString("InstallSizeEstimateWidget.labelEstimatedDiskSpaceFreed");
	private static String EST_DOWN_LOAD_SIZE_LABEL = Messages.getString("InstallSizeEstimateWidget.labelEstimatedDownloadSize");
	
	private Label estDownloadSizeLabel;
	private Label estDiskSizeLabel;
	private Label estDiskSizeInfoLabel;

	private Font calcFont;

	public InstallSizeEstimateWidget(Composite parent, int style) {
		super(parent, style);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(this);
		
		GC gc = new GC(getDisplay());
		// The width of this sample string becomes the fixed width hint of both value columns, so
		// switching between dashes, calculating text and results does not resize the panel.
		Point maxsz = gc.stringExtent("calculating---");
		gc.dispose();
		
		Label label = new Label(this, SWT.WRAP);
		label.setText(EST_DOWN_LOAD_SIZE_LABEL);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.END).applyTo(label);
		
		estDownloadSizeLabel = new Label(this, SWT.WRAP);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.END).hint(maxsz.x, SWT.DEFAULT).applyTo(estDownloadSizeLabel);
		
		estDiskSizeInfoLabel = new Label(this, SWT.WRAP);
		estDiskSizeInfoLabel.setText(EST_DISK_SPACE_NEEDED_LABEL);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.END).applyTo(estDiskSizeInfoLabel);
		
		estDiskSizeLabel = new Label(this, SWT.WRAP);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.END).hint(maxsz.x, SWT.DEFAULT).applyTo(estDiskSizeLabel);

		
		// The calculating font takes the value label's font data, set to 7 points and italic.
		FontData[] fontData = estDiskSizeLabel.getFont().getFontData();
		for (FontData data : fontData) {
			data.setHeight(7);
			data.setStyle(SWT.ITALIC);
		}
		calcFont = new Font(estDownloadSizeLabel.getDisplay(), fontData);
		
		// Fonts created with new must be disposed explicitly in SWT, so this one is freed when the
		// value labels are disposed; both labels share one listener.
		DisposeListener calcDisposer = new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				calcFont.dispose();
			}		
		};
		estDownloadSizeLabel.addDisposeListener(calcDisposer);
		estDiskSizeLabel.addDisposeListener(calcDisposer);	
	}

	public void clearEstSizeText() {
		estDiskSizeInfoLabel.setText(EST_DISK_SPACE_NEEDED_LABEL);
		estDownloadSizeLabel.setText("---");
		estDiskSizeLabel.setText("---");
	}

	/**
	 * estProductsInfo is not shown by this panel; bSpaceFreed picks the caption, e.g. true shows
	 * the freed-space text. Resetting fonts to null undoes setCalcText's italic font, and the
	 * layout call resizes for the new text.
	 */
	public void setEstSizeText(String estDiskSize, String estDownloadSize, String estProductsInfo, boolean bSpaceFreed) {
		
		if (bSpaceFreed) {
			//reset label to say "freed disk space"
			estDiskSizeInfoLabel.setText(EST_DISK_SPACE_FREED_LABEL);
		} else {
			estDiskSizeInfoLabel.setText(EST_DISK_SPACE_NEEDED_LABEL);
		}
		
		estDownloadSizeLabel.setText(estDownloadSize);
		estDiskSizeLabel.setText(estDiskSize);

		estDiskSizeLabel.setFont(null);
		estDownloadSizeLabel.setFont(null);
		estDownloadSizeLabel.getParent().layout();
	}

	public void setCalcText() {
		// Does nothing once the label is disposed, so a late call does not throw on a disposed
		// widget.
		if(estDownloadSizeLabel.isDisposed())
			return;
		
		estDownloadSizeLabel.setText(Messages.getString("InstallSizeEstimateWidget.labelCalculating")); //$NON-NLS-1$
		estDiskSizeLabel.setText(Messages.getString("InstallSizeEstimateWidget.textCalculating")); //$NON-NLS-1$

		estDownloadSizeLabel.setFont(calcFont);
		estDiskSizeLabel.setFont(calcFont);

		estDownloadSizeLabel.getParent().layout();
	}	


}
