/*
 * Streams an MCU data XML file with SAX and builds one MCUItem per MCUItem element. The anonymous
 * handler and handleElementData share the parser's fields: startElement opens an item or a child
 * field, characters buffers that field's text, and endElement either routes the text to the
 * matching MCUItem setter or closes the item. getItems returns null until parse has run, and
 * afterwards only the items of the last parse.
 */
package com.pelnelio.studio.internal.launcher.product.data;

import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItem;
import com.pelnelio.studio.internal.api.launcher.product.data.MCUItemProperties;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class MCUDataParser {

	/**
	 * Captures the first double-quoted href value from text such as <a href="x">kit</a>, giving x.
	 * Dot does not match line terminators, so text spanning several lines does not match and no
	 * link is set.
	 */
	private static final Pattern PATTERN_LINK_ELEMENT = Pattern.compile(".*href=\\\"(.+?)\\\".*");

	private static final String ELEMENT_MCU_ITEM = "MCUItem"; //$NON-NLS-1$

	/**
	 * Flag elements that have no getter of their own. A true value adds the element name to the
	 * item's Other list.
	 */
	private static final String ELEM_VREF = "Vref"; //$NON-NLS-1$
	private static final String ELEM_AECQ100 = "AECQ100"; //$NON-NLS-1$
	private static final String ELEM_TEMPSENSOR = "TempSensor"; //$NON-NLS-1$
	private static final String ELEM_CAPSENSE = "CapSense"; //$NON-NLS-1$

	/**
	 * Items are held in a HashSet, and MCUItem equality is by part number, so a later item with an
	 * already seen part number is not added and the first one stays.
	 */
	private Set<MCUItem> items;
	/**
	 * State shared by the SAX callbacks: currentItem is null outside an MCUItem element, and
	 * currentElement is null when no field is being read.
	 */
	private MCUItem currentItem;
	private String currentElement;
	private StringBuffer currentElementChars;

	public void parse(URL url) throws SAXException, IOException {
		items = new HashSet<MCUItem>();

		XMLReader reader = XMLReaderFactory.createXMLReader();
		// Do not resolve external entities
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		reader.setContentHandler(new DefaultHandler() {
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				// Elements outside any MCUItem are ignored. Inside one, each start replaces
				// currentElement, so for a field with child elements only the innermost text is
				// kept.
				if (ELEMENT_MCU_ITEM.equals(qName)) {
					currentItem = new MCUItem();
				} else if (currentItem != null) {
					currentElement = qName;
					currentElementChars = new StringBuffer();
				}
			}

			public void characters(char[] ch, int start, int length) throws SAXException {
				if (currentItem != null && currentElement != null) {
					currentElementChars.append(new String(ch, start, length));
				}
			}

			public void endElement(String uri, String localName, String qName) throws SAXException {
				// The item enters the set only after all its fields were set, so its part-number
				// hash is final by then.
				if (ELEMENT_MCU_ITEM.equals(qName) && currentItem != null) {
					items.add(currentItem);
					currentItem = null;
				}
				else if (currentElement != null) {
					handleElementData(currentElementChars.toString());
				}
				// Resetting here means that text after a nested child closes, and the enclosing
				// element's own end, reach no setter.
				currentElement = null;
			}
		});
		reader.parse(new InputSource(url.openStream()));
	}

	private void handleElementData(String elementData) {
		// A lone punctuation or space character, such as "-", counts as no value and leaves the
		// field unset. "8" or an empty string still passes.
		if (elementData.length() == 1 && !Character.isLetterOrDigit(elementData.charAt(0))) {
			return;
		}
		
		// Dispatch is by element name. PartNumber becomes the label, while OrderPartNumber becomes
		// the part number and id. Unknown elements are dropped.
		if (MCUItemProperties.ELEM_LABEL.equals(currentElement)) {
			currentItem.setLabel(elementData);
		} else if (MCUItemProperties.ELEM_PARTNUMBER.equals(currentElement)) {
			currentItem.setPartNumber(elementData);
		} else if (MCUItemProperties.ELEM_MCUCORE.equals(currentElement)) {
			currentItem.setMcuCore(elementData);
		} else if (MCUItemProperties.ELEM_FLASHBYTES.equals(currentElement)) {
			currentItem.setFlashBytes(elementData);
		} else if (MCUItemProperties.ELEM_MHZ.equals(currentElement)) {
			currentItem.setMhz(elementData);
		} else if (MCUItemProperties.ELEM_RAMBYTES.equals(currentElement)) {
			currentItem.setRamBytes(elementData);
		} else if (MCUItemProperties.ELEM_DIGITALPORT.equals(currentElement)) {
			currentItem.setDigitalPort(elementData);
		} else if (MCUItemProperties.ELEM_PACKAGESIZE.equals(currentElement)) {
			currentItem.setPackageSize(elementData);
		} else if (MCUItemProperties.ELEM_PACKAGETYPE.equals(currentElement)) {
			currentItem.setPackageType(elementData);
		} else if (MCUItemProperties.ELEM_TIMERS16BIT.equals(currentElement)) {
			currentItem.setTimers16Bit(elementData);
		} else if (MCUItemProperties.ELEM_PCACHANNELS.equals(currentElement)) {
			currentItem.setPcaChannels(elementData);
		} else if (MCUItemProperties.ELEM_INTERNALOSC.equals(currentElement)) {
			currentItem.setInternalOsc(elementData);
		} else if (MCUItemProperties.ELEM_COMPARATORS.equals(currentElement)) {
			currentItem.setComparators(elementData);
		} else if (MCUItemProperties.ELEM_ADC1.equals(currentElement)) {
			currentItem.setAdc1(elementData);
		} else if (MCUItemProperties.ELEM_ADC2.equals(currentElement)) {
			currentItem.setAdc2(elementData);
		} else if (MCUItemProperties.ELEM_DAC.equals(currentElement)) {
			currentItem.setDac(elementData);
		} else if (MCUItemProperties.ELEM_DEBUGINTERFACE.equals(currentElement)) {
			currentItem.setDebugInterface(elementData);
		} else if (MCUItemProperties.ELEM_COMMUNICATIONS.equals(currentElement)) {
			currentItem.setCommunications(elementData);
		} else if (MCUItemProperties.ELEM_DEVKITLINK.equals(currentElement)) {
			Matcher m = PATTERN_LINK_ELEMENT.matcher(elementData);
			if (m.matches()) {
				currentItem.setDevKitLink(m.group(1));
			}
		} else if (MCUItemProperties.ELEM_OTHER.equals(currentElement)) {
			currentItem.addOther(elementData);
		} else if (ELEM_VREF.equals(currentElement) && Boolean.parseBoolean(elementData)) {
			currentItem.addOther(ELEM_VREF);
		} else if (ELEM_AECQ100.equals(currentElement) && Boolean.parseBoolean(elementData)) {
			currentItem.addOther(ELEM_AECQ100);
		} else if (ELEM_TEMPSENSOR.equals(currentElement) && Boolean.parseBoolean(elementData)) {
			currentItem.addOther(ELEM_TEMPSENSOR);
		} else if (ELEM_CAPSENSE.equals(currentElement) && Boolean.parseBoolean(elementData)) {
			currentItem.addOther(ELEM_CAPSENSE);
		} else if (MCUItemProperties.ELEM_BUYAVAILABLE.equals(currentElement)) {
			currentItem.setCanBuy(Boolean.parseBoolean(elementData));			
		} else if (MCUItemProperties.ELEM_SAMPLEAVAILABLE.equals(currentElement)) {
			currentItem.setCanSample(Boolean.parseBoolean(elementData));			
		}

	}

	public Set<? extends IMCUItem> getItems() {
		return items;
	}

}
