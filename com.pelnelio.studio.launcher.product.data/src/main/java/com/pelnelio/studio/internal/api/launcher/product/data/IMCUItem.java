/*
 * Read-only view of one MCU part. Scalar attributes come back as strings, list-like attributes
 * (debug interfaces, other features, communications) as sets, and purchase and sample availability
 * as booleans.
 */
package com.pelnelio.studio.internal.api.launcher.product.data;

import com.pelnelio.ide.core.IDescriptor;

import java.util.Set;

public interface IMCUItem extends IDescriptor {

	String getPartNumber();

	String getMcuCore();

	String getFlashBytes();

	String getMHz();

	String getRamBytes();

	String getDigitalPort();

	String getPackageSize();

	String getPackageType();

	String getTimers16Bit();

	String getPcaChannels();

	String getInternalOsc();

	String getComparators();

	String getAdc1();

	String getAdc2();

	String getDac();

	Set<String> getDebugInterface();

	Set<String> getOther();

	Set<String> getCommunications();

	String getDevKitLink();
	
	boolean canBuy();
	
	boolean canSample();

}
