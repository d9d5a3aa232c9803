/*
 * MCU item descriptor that keeps every attribute as a descriptor property keyed by the
 * MCUItemProperties constants, so the registry can also read them generically by key. The setters
 * called by MCUDataParser normalise raw XML text: list attributes are split into sets, ADC and DAC
 * fields keep only their first entry, and availability flags are stored as Boolean. Equality and
 * hashing depend only on the part number, which setPartNumber also uses as name and id.
 */
package com.pelnelio.studio.internal.launcher.product.data;

import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItem;
import com.pelnelio.studio.internal.api.launcher.product.data.MCUItemProperties;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MCUItem extends BaseDescriptor implements IMCUItem {

	@Override
	public String getPartNumber() {
		return (String) getProperty(MCUItemProperties.ELEM_PARTNUMBER);
	}

	@Override
	public String getMcuCore() {
		return (String) getProperty(MCUItemProperties.ELEM_MCUCORE);
	}

	@Override
	public String getFlashBytes() {
		return (String) getProperty(MCUItemProperties.ELEM_FLASHBYTES);
	}

	@Override
	public String getMHz() {
		return (String) getProperty(MCUItemProperties.ELEM_MHZ);
	}

	@Override
	public String getRamBytes() {
		return (String) getProperty(MCUItemProperties.ELEM_RAMBYTES);
	}

	@Override
	public String getDigitalPort() {
		return (String) getProperty(MCUItemProperties.ELEM_DIGITALPORT);
	}

	@Override
	public String getPackageSize() {
		return (String) getProperty(MCUItemProperties.ELEM_PACKAGESIZE);
	}

	@Override
	public String getPackageType() {
		return (String) getProperty(MCUItemProperties.ELEM_PACKAGETYPE);
	}

	@Override
	public String getTimers16Bit() {
		return (String) getProperty(MCUItemProperties.ELEM_TIMERS16BIT);
	}

	@Override
	public String getPcaChannels() {
		return (String) getProperty(MCUItemProperties.ELEM_PCACHANNELS);
	}

	@Override
	public String getInternalOsc() {
		return (String) getProperty(MCUItemProperties.ELEM_INTERNALOSC);
	}

	@Override
	public String getComparators() {
		return (String) getProperty(MCUItemProperties.ELEM_COMPARATORS);
	}

	@Override
	public String getAdc1() {
		return (String) getProperty(MCUItemProperties.ELEM_ADC1);
	}

	@Override
	public String getAdc2() {
		return (String) getProperty(MCUItemProperties.ELEM_ADC2);
	}

	@Override
	public String getDac() {
		return (String) getProperty(MCUItemProperties.ELEM_DAC);
	}

	@Override
	public Set<String> getDebugInterface() {
		return getAsSet(MCUItemProperties.ELEM_DEBUGINTERFACE);
	}

	@Override
	public Set<String> getOther() {
		return getAsSet(MCUItemProperties.ELEM_OTHER);
	}

	@Override
	public Set<String> getCommunications() {
		return getAsSet(MCUItemProperties.ELEM_COMMUNICATIONS);
	}

	@Override
	public String getDevKitLink() {
		return (String) getProperty(MCUItemProperties.ELEM_DEVKITLINK);
	}

	/**
	 * Copies the stored list into a new HashSet, so callers can change the returned set without
	 * touching the item, and duplicates collapse.
	 */
	@SuppressWarnings("unchecked")
	private Set<String> getAsSet(String id) {
		return new HashSet<String>((List<String>) getProperty(id));
	}

	@Override
	public boolean canBuy() {
		return (Boolean)getProperty(MCUItemProperties.ELEM_BUYAVAILABLE);
	}

	@Override
	public boolean canSample() {
		return (Boolean)getProperty(MCUItemProperties.ELEM_SAMPLEAVAILABLE);
	}

	/**
	 * Also sets id and name, so two items read with the same OrderPartNumber are equal and share
	 * an id.
	 */
	public void setPartNumber(String partNumber) {
		setProperty(MCUItemProperties.ELEM_PARTNUMBER, partNumber);
		setName(partNumber);
		setId(partNumber);
	}

	public void setMcuCore(String mcuCore) {
		setProperty(MCUItemProperties.ELEM_MCUCORE, mcuCore);
	}

	public void setFlashBytes(String flashBytes) {
		setProperty(MCUItemProperties.ELEM_FLASHBYTES, flashBytes);
	}

	public void setMhz(String mhz) {
		setProperty(MCUItemProperties.ELEM_MHZ, mhz);
	}

	public void setRamBytes(String ramBytes) {
		setProperty(MCUItemProperties.ELEM_RAMBYTES, ramBytes);
	}

	public void setDigitalPort(String digitalPort) {
		setProperty(MCUItemProperties.ELEM_DIGITALPORT, digitalPort);
	}

	public void setPackageSize(String packageSize) {
		setProperty(MCUItemProperties.ELEM_PACKAGESIZE, packageSize);
	}

	public void setPackageType(String packageType) {
		setProperty(MCUItemProperties.ELEM_PACKAGETYPE, packageType);
	}

	public void setTimers16Bit(String timers16Bit) {
		setProperty(MCUItemProperties.ELEM_TIMERS16BIT, timers16Bit);
	}

	public void setPcaChannels(String pcaChannels) {
		setProperty(MCUItemProperties.ELEM_PCACHANNELS, pcaChannels);
	}

	public void setInternalOsc(String internalOsc) {
		setProperty(MCUItemProperties.ELEM_INTERNALOSC, internalOsc);
	}

	public void setComparators(String comparators) {
		setProperty(MCUItemProperties.ELEM_COMPARATORS, comparators);
	}

	public void setAdc1(String adc1) {
		// ADC and DAC fields store only the first listed entry, or null when it is one character
		// or shorter.
		setProperty(MCUItemProperties.ELEM_ADC1, getFirstFromStringList(adc1));
	}

	public void setAdc2(String adc2) {
		setProperty(MCUItemProperties.ELEM_ADC2, getFirstFromStringList(adc2));
	}

	public void setDac(String dac) {
		setProperty(MCUItemProperties.ELEM_DAC, getFirstFromStringList(dac));
	}

	public void setDebugInterface(String debugInterfaceStr) {
		setProperty(MCUItemProperties.ELEM_DEBUGINTERFACE, getSetFromStringList(debugInterfaceStr));
	}

	@SuppressWarnings("unchecked")
	public void addOther(String otherStr) {
		List<String> list = (List<String>) getProperty(MCUItemProperties.ELEM_OTHER);
		// The list can gain duplicates across calls; getOther collapses them when it copies into a
		// set.
		list.addAll(getSetFromStringList(otherStr));
		setProperty(MCUItemProperties.ELEM_OTHER, list);
	}

	public void setCommunications(String communicationsStr) {
		setProperty(MCUItemProperties.ELEM_COMMUNICATIONS, getSetFromStringList(communicationsStr));
	}

	public void setDevKitLink(String devKitLink) {
		setProperty(MCUItemProperties.ELEM_DEVKITLINK, devKitLink);
	}

	/**
	 * Splits on comma plus space and keeps the first part only if it is longer than one character.
	 * "ab, cd" gives "ab", while "x, cd" or an empty string give null.
	 */
	private static String getFirstFromStringList(String stringList) {
		String[] strings = stringList.split(", "); //$NON-NLS-1$
		if (strings.length > 0 && strings[0].length() > 1) {
			return strings[0];
		}
		return null;
	}

	/**
	 * Splits on semicolon plus space into a set, so "UART; SPI; UART" gives {UART, SPI}. An empty
	 * string gives a set holding one empty string, and a semicolon without the space does not
	 * split.
	 */
	private static Set<String> getSetFromStringList(String stringList) {
		String[] strings = stringList.split("; "); //$NON-NLS-1$
		return new HashSet<String>(Arrays.asList(strings));
	}

	public void setCanBuy(boolean canBuy) {
		setProperty(MCUItemProperties.ELEM_BUYAVAILABLE, canBuy);
	}

	public void setCanSample(boolean canSample) {
		setProperty(MCUItemProperties.ELEM_SAMPLEAVAILABLE, canSample);
	}

	@Override
	public String toString() {
		return getPartNumber();
	}

	@Override
	public int hashCode() {
		// 31-based hash over the part number alone; a null part number hashes to 31. The part
		// number must not change while the item sits in a hash set.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getPartNumber() == null) ? 0 : getPartNumber().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Requires exactly the same class, then compares part numbers, treating two nulls as
		// equal.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MCUItem other = (MCUItem) obj;
		if (getPartNumber() == null) {
			if (other.getPartNumber() != null)
				return false;
		} else if (!getPartNumber().equals(other.getPartNumber()))
			return false;
		return true;
	}

	@Override
	protected String getDefaultPropertyScope() {
		return MCUItemProperties.PROPERTY_SCOPE;
	}

}
