package com.pelnelio.studio.internal.api.installer.core;

/**
 * Indicates support polarity of an IDE for a given support package.
 */
public enum EIDESupport {
	Studio,
	Keil_uVision,
	IAR_EW_ARM,
	
	/**
	 * The lone semicolon ends the constant list, so a new constant goes above it without editing
	 * another line.
	 */
	;
}
