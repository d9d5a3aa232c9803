/*
 * Registers three items with MCUItemRegistry and queries getMatchingItems with lists of
 * property-name and value-set pairs. Each result is checked against the expected subset of the
 * candidate set passed in.
 */
package com.pelnelio.studio.internal.launcher.product.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItem;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The query rules of the parametric MCU search: pairs are ANDed, the values of one pair ORed, a
 * list property matches on any of its entries, and only the given items can match.
 */
public class MCUItemRegistryTest {

	/**
	 * Sets only the four properties the queries use. Communications is a "; "-separated list, so
	 * "USB; I2C" holds two entries.
	 */
	private static MCUItem item(String part, String core, String ram, String communications) {
		MCUItem item = new MCUItem();
		item.setPartNumber(part);
		item.setMcuCore(core);
		item.setRamBytes(ram);
		item.setCommunications(communications);
		return item;
	}

	@Test
	public void pairsAreAndedAndValuesOfAPairOred() {
		MCUItemRegistry registry = (MCUItemRegistry) MCUItemRegistry.create();
		MCUItem gg = item("EFM32GG990F1024", "ARM Cortex-M3", "128", "USB; I2C"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		MCUItem pg = item("EFM32PG1B200F256GM48", "ARM Cortex-M4", "32", "I2C"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		MCUItem bb = item("EFM8BB10F8G", "8051", "0.5", "SPI"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		registry.registerDescriptor(gg);
		registry.registerDescriptor(pg);
		registry.registerDescriptor(bb);
		Set<IMCUItem> all = Set.of(gg, pg, bb);
		// Properties are named by strings, and the set of a pair holds alternative values for that
		// property.
		Pair<String, Set<String>> cortex = new Pair<String, Set<String>>("McuCore", Set.of("ARM Cortex-M3", "ARM Cortex-M4")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Pair<String, Set<String>> i2c = new Pair<String, Set<String>>("Communications", Set.of("I2C")); //$NON-NLS-1$ //$NON-NLS-2$

		// The core pair alone matches the two items whose core is one of its values; the third
		// item's core matches neither value.
		assertEquals(Set.of(gg, pg), registry.getMatchingItems(all, List.of(cortex)));
		// Adding RamBytes with 32 ANDs a second condition, which leaves only the item with a value
		// of 32.
		assertEquals(Set.of(pg), registry.getMatchingItems(all, List.of(cortex, new Pair<String, Set<String>>("RamBytes", Set.of("32"))))); //$NON-NLS-1$ //$NON-NLS-2$
		// I2C matches both the item that lists it alone and the one that lists it after USB.
		assertEquals(Set.of(gg, pg), registry.getMatchingItems(all, List.of(i2c)));
		// Narrowing the candidates drops the other I2C item, even though it is registered.
		assertEquals(Set.of(pg), registry.getMatchingItems(Set.of(pg, bb), List.of(i2c)));
		// An empty pair list adds no condition, so every candidate matches.
		assertEquals(all, registry.getMatchingItems(all, List.of()));
	}

}
