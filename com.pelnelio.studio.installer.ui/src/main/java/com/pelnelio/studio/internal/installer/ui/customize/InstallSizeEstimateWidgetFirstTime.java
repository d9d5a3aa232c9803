/*
 * Single-row panel for the first-time page showing product info, estimated disk space and
 * estimated download size as three caption and value pairs across six columns. It follows the same
 * three states as the other estimate panel, but always fills the products field and has no
 * freed-space caption. Its background is painted in the list colour, with a thin grey line along
 * the top and bottom edges.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class InstallSizeEstimateWidgetFirstTime extends Composite implements
		IInstallSizeEstimateWidget {
	
	private Label estDownloadSizeLabel;
	private Label estDiskSizeLabel;
	private Label estProductsInfoLabel;

	private Font calcFont;

	public InstallSizeEstimateWidgetFirstTime(Composite parent, int style) {
		super(parent, style);
		
		// The 1-pixel top and bottom margins keep the child composite off the rows where the paint
		// listener draws its lines.
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 1, 1).applyTo(this); // padding for border

		
		this.setBackground(parent.getBackground());
		// The calculating font is the parent's own font, so it is shared and not disposed here;
		// calculating text differs only in wording.
		calcFont = parent.getFont();
		GC gc = new GC(getDisplay());
		Point maxsz = gc.stringExtent("calculating---");
		gc.dispose();
		
		Composite info = new Composite(this, SWT.NONE); 
		info.setBackground(parent.getBackground());
		// Six columns hold the three pairs on one line, with 10-pixel side and 16-pixel vertical
		// padding.
		GridLayoutFactory.fillDefaults().numColumns(6).extendedMargins(10, 10, 16, 16).applyTo(info);
		
		// Downloaded Products Info
		Label products = new Label(info, SWT.WRAP);
		products.setText(Messages.getString("InstallSizeEstimateWidgetFirstTime.labelTextProducts"));
		products.setBackground(parent.getBackground());
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(products);
		
		estProductsInfoLabel = new Label(info, SWT.WRAP);
		estProductsInfoLabel.setBackground(parent.getBackground());
		// Value width is the sample string's width plus 24 pixels, e.g. an extent of 90 gives a
		// 114-pixel hint, so values keep a steady width across states.
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.BEGINNING).hint(maxsz.x + 24, SWT.DEFAULT).applyTo(estProductsInfoLabel);
		
		// Estimated Disk Space
		Label disk = new Label(info, SWT.WRAP);
		disk.setText(Messages.getString("InstallSizeEstimateWidgetFirstTime.labelTextDeskSpace"));
		disk.setBackground(parent.getBackground());
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(disk);
		
		estDiskSizeLabel = new Label(info, SWT.WRAP);
		estDiskSizeLabel.setBackground(parent.getBackground());
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.BEGINNING).hint(maxsz.x + 24, SWT.DEFAULT).applyTo(estDiskSizeLabel);
		
		// Estimated Download Size
		Label label = new Label(info, SWT.WRAP);
		label.setText(Messages.getString("InstallSizeEstimateWidgetFirstTime.labelTextDownloadSize"));
		label.setBackground(parent.getBackground());
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(label);
		
		estDownloadSizeLabel = new Label(info, SWT.WRAP);
		estDownloadSizeLabel.setBackground(parent.getBackground());
		// Only the download value is right-aligned within its cell.
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.BEGINNING).hint(maxsz.x + 24, SWT.DEFAULT).applyTo(estDownloadSizeLabel);
		
		DisposeListener calcDisposer = new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
			}		
		};
		estDownloadSizeLabel.addDisposeListener(calcDisposer);
		estDiskSizeLabel.addDisposeListener(calcDisposer);	
		estProductsInfoLabel.addDisposeListener(calcDisposer);	
		
		// Each paint fills the damaged area with the list background, then draws two lines inset
		// 10 pixels from the left and ending 14 short of the right edge. For a full repaint of a
		// 400 by 60 area, the lines run from x 10 to x 386 at y 0 and at y 59.
		addPaintListener(new PaintListener() {
	        public void paintControl(PaintEvent event) {
	          event.gc.setLineWidth(1);
	          event.gc.setBackground(ColorConstants.listBackground);
	          event.gc.setForeground(ColorConstants.lightGray);
	          event.gc.setLineStyle(SWT.LINE_SOLID);
	          
	          event.gc.fillRectangle(event.x, event.y, event.width, event.height);
	          event.gc.drawLine(event.x + 10, event.y, event.width - 14, event.y);
	          event.gc.drawLine(event.x + 10, event.height - 1, event.width - 14, event.height - 1);
	        }
	      });
	}

	public void clearEstSizeText() {
		estDownloadSizeLabel.setText("---");
		estDiskSizeLabel.setText("---");
		estProductsInfoLabel.setText("---");
	}

	/**
	 * bSpaceFreed is ignored; all three values are replaced, the fonts are reset to default, and
	 * the row is laid out again for the new text widths.
	 */
	public void setEstSizeText(String estDiskSize, String estDownloadSize, String estProductsInfo, boolean bSpaceFreed) {
		estDownloadSizeLabel.setText(estDownloadSize);
		estDiskSizeLabel.setText(estDiskSize);
		estProductsInfoLabel.setText(estProductsInfo);

		estDiskSizeLabel.setFont(null);
		estDownloadSizeLabel.setFont(null);
		estProductsInfoLabel.setFont(null);
		estDownloadSizeLabel.getParent().layout();
	}

	public void setCalcText() {
		// Skipped once disposed, so a late call does not throw.
		if(estDownloadSizeLabel.isDisposed())
			return;
		
		estDownloadSizeLabel.setText(Messages.getString("InstallSizeEstimateWidgetFirstTime.labelDownloadSizeCalculating")); //$NON-NLS-1$
		estDiskSizeLabel.setText(Messages.getString("InstallSizeEstimateWidgetFirstTime.labelDiskSizeCalculating")); //$NON-NLS-1$
		estProductsInfoLabel.setText(Messages.getString("InstallSizeEstimateWidgetFirstTime.labelProductInfoCalculating")); //$NON-NLS-1$
		
		estDownloadSizeLabel.setFont(calcFont);
		estDiskSizeLabel.setFont(calcFont);
		estProductsInfoLabel.setFont(calcFont);
		
		estDownloadSizeLabel.getParent().layout();
	}	


}
