/*
 * Tile operations: change its selection and set its content width.
 */
package com.pelnelio.studio.internal.installer.ui.customize;

public interface IFirstTimeItem {
	public boolean setSelection(boolean b);
	public void setContentWidth(int newWidth);
}
