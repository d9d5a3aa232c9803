/*
 * Writes a small MCU XML file into a temporary folder, parses it through its file URL, and checks
 * the one item that MCUDataParser keeps.
 */
package com.pelnelio.studio.internal.launcher.product.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * How MCUDataParser reads the MCU data files: PartNumber gives the label and OrderPartNumber the
 * part number, a lone "-" leaves a value unset, only the href of a DevKitLink is kept, only the
 * first ", " entry of an ADC, and the first of two items with one part number wins.
 */
public class MCUDataParserTest {

	@Test
	public void readsTheElementsOfEachItem(@TempDir Path dir) throws Exception {
		File file = dir.resolve("mcus.xml").toFile(); //$NON-NLS-1$
		// The second item repeats the first item's OrderPartNumber under another PartNumber. It
		// exercises dropping the later duplicate while the first item's label survives.
		Files.writeString(file.toPath(), "<MCUItems><MCUItem><PartNumber>EFM8BB10F8G</PartNumber>" //$NON-NLS-1$
				+ "<OrderPartNumber>EFM8BB10F8G-A-QFN20</OrderPartNumber><Dac>-</Dac><Adc1>12-bit, 16 ch</Adc1>" //$NON-NLS-1$
				+ "<DevKitLink><![CDATA[<a href=\"https://kits.example/slstk2020a\">SLSTK2020A</a>]]></DevKitLink></MCUItem>" //$NON-NLS-1$
				+ "<MCUItem><PartNumber>duplicate</PartNumber><OrderPartNumber>EFM8BB10F8G-A-QFN20</OrderPartNumber></MCUItem>" //$NON-NLS-1$
				+ "</MCUItems>"); //$NON-NLS-1$
		MCUDataParser parser = new MCUDataParser();
		parser.parse(file.toURI().toURL());

		// Two MCUItem elements yield a single item, because both share one part number.
		assertEquals(1, parser.getItems().size());
		IMCUItem item = parser.getItems().iterator().next();
		assertEquals("EFM8BB10F8G", item.getLabel()); //$NON-NLS-1$
		assertEquals("EFM8BB10F8G-A-QFN20", item.getPartNumber()); //$NON-NLS-1$
		// Dac was written as "-", which reads back as null.
		assertNull(item.getDac());
		// "12-bit, 16 ch" keeps only the text before the first comma and space.
		assertEquals("12-bit", item.getAdc1()); //$NON-NLS-1$
		// The href of the anchor inside the CDATA section is kept, not its link text.
		assertEquals("https://kits.example/slstk2020a", item.getDevKitLink()); //$NON-NLS-1$
	}

}
