/*
 * Loads every MCU descriptor from the registry singleton into a set and checks one known label
 * from each data file. It then runs a parametric query over that set with two core values and one
 * RAM value, which must select exactly one MCU.
 */
package com.pelnelio.studio.tests.jobs.mcu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItem;
import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItemRegistry;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The MCU registry loads the MCUs of the four data files of the product data bundle and answers a
 * parametric query by core and RAM, as the parametric search asks it.
 */
public class McuRegistryJobTest {

	@Test
	public void shippedMcusAreLoadedAndQueried() {
		IMCUItemRegistry registry = IMCUItemRegistry.INSTANCE;
		Set<IMCUItem> all = new HashSet<IMCUItem>(Arrays.asList(registry.getAllDescriptors()));
		// one MCU of each data file: mcus.xml, efm32hg_mcus.xml, efm8_mcus.xml, addon_mcus.xml
		assertTrue(labels(all).containsAll(List.of("EFM32GG990F1024", "EFM32HG322F64", "EFM8BB10F8G", "EFR32MG1P233F256GM48")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"loaded: " + labels(all)); //$NON-NLS-1$

		// Each Pair names a parameter and the set of values accepted for it; the result must equal
		// the single label below, so any other loaded MCU matching these values fails the test.
		Set<IMCUItem> found = registry.getMatchingItems(all, List.of(
				new Pair<String, Set<String>>("McuCore", Set.of("ARM Cortex-M3", "ARM Cortex-M0+")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new Pair<String, Set<String>>("RamBytes", Set.of("8")))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Set.of("EFM32HG322F64"), labels(found)); //$NON-NLS-1$
	}

	/**
	 * Maps items to their labels as a set, so the comparisons ignore order and duplicates.
	 */
	private static Set<String> labels(Set<IMCUItem> items) {
		return items.stream().map(IMCUItem::getLabel).collect(Collectors.toSet());
	}

}
