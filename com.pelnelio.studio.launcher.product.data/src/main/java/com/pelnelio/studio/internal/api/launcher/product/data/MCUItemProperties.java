package com.pelnelio.studio.internal.api.launcher.product.data;

/**
 * Determines the keys for the property descriptors.
 */
public class MCUItemProperties {

	// Default property scope of MCU item descriptors
	public static final String PROPERTY_SCOPE = "com.pelnelio.studio.mcuitem.properties"; //$NON-NLS-1$
	
	/**
	 * Each string is both the XML element name the parser looks for and the property key the value
	 * is stored under, so renaming one changes both. The PartNumber element feeds the label, and
	 * OrderPartNumber feeds the part number, which also becomes the item id.
	 */
	public static final String ELEM_LABEL = "PartNumber"; //$NON-NLS-1$
	public static final String ELEM_PARTNUMBER = "OrderPartNumber"; //$NON-NLS-1$
	public static final String ELEM_MCUCORE = "McuCore"; //$NON-NLS-1$
	public static final String ELEM_FLASHBYTES = "FlashBytes"; //$NON-NLS-1$
	public static final String ELEM_MHZ = "MHz"; //$NON-NLS-1$
	public static final String ELEM_RAMBYTES = "RamBytes"; //$NON-NLS-1$
	public static final String ELEM_DIGITALPORT = "DigitalPort"; //$NON-NLS-1$
	public static final String ELEM_PACKAGESIZE = "PackageSize"; //$NON-NLS-1$
	public static final String ELEM_PACKAGETYPE = "PackageType"; //$NON-NLS-1$
	public static final String ELEM_TIMERS16BIT = "Timers16Bit"; //$NON-NLS-1$
	public static final String ELEM_PCACHANNELS = "PcaChannels"; //$NON-NLS-1$
	public static final String ELEM_INTERNALOSC = "InternalOsc"; //$NON-NLS-1$
	public static final String ELEM_COMPARATORS = "Comparators"; //$NON-NLS-1$
	public static final String ELEM_ADC1 = "Adc1"; //$NON-NLS-1$
	public static final String ELEM_ADC2 = "Adc2"; //$NON-NLS-1$
	public static final String ELEM_DAC = "Dac"; //$NON-NLS-1$
	public static final String ELEM_DEBUGINTERFACE = "DebugInterface"; //$NON-NLS-1$
	public static final String ELEM_OTHER = "Other"; //$NON-NLS-1$
	public static final String ELEM_COMMUNICATIONS = "Communications"; //$NON-NLS-1$
	public static final String ELEM_DEVKITLINK = "DevKitLink"; //$NON-NLS-1$
	/**
	 * Parsed with Boolean.parseBoolean, so any value other than "true" (in any case) stores false.
	 */
	public static final String ELEM_BUYAVAILABLE = "BuyAvailable"; //$NON-NLS-1$
	public static final String ELEM_SAMPLEAVAILABLE = "SampleAvailable"; //$NON-NLS-1$

}
