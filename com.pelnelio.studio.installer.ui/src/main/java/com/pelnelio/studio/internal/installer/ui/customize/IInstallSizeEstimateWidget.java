/*
 * Shared contract for size-estimate panels: reset, show calculating, show results, report
 * disposal.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

public interface IInstallSizeEstimateWidget {
	public void clearEstSizeText();

	public void setEstSizeText(String estDiskSize, String estDownloadSize, String estProductsInfo, boolean bSpaceFreed);
	public void setCalcText();

	public boolean isDisposed();
}
