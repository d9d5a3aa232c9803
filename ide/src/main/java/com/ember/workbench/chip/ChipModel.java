/*
 * Creates chip objects on demand and caches them under the upper-cased part number. Every lookup
 * of the same part, in any letter case, therefore returns the same object. Chips created this way
 * are always typed SOC; only UNKNOWN_CHIP has type UNKNOWN.
 */
package com.ember.workbench.chip;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Knows the chips by part number. Each part number gives one chip object.
 */
public class ChipModel {

	/**
	 * The chip of a processor whose part number is not known.
	 */
	public static final IChip UNKNOWN_CHIP = new Chip("unknown", ChipType.UNKNOWN); //$NON-NLS-1$

	private static final ChipModel INSTANCE = new ChipModel();

	/**
	 * Only grows, and is used only inside the synchronized getChip.
	 */
	private final Map<String, IChip> chips = new HashMap<String, IChip>();

	private ChipModel() {
	}

	public static ChipModel instance() {
		return INSTANCE;
	}

	/**
	 * @param partNumber
	 *            part number of a known part, or null
	 * @return the chip of the part, a system on chip; {@link #UNKNOWN_CHIP} for null
	 */
	public synchronized IChip getChip(String partNumber) {
		// An empty part number also gives UNKNOWN_CHIP.
		if (partNumber == null || partNumber.isEmpty()) {
			return UNKNOWN_CHIP;
		}
		// Locale.ENGLISH keeps the upper-casing independent of the default locale; for example,
		// "efr32bg1" becomes "EFR32BG1".
		String key = partNumber.toUpperCase(Locale.ENGLISH);
		IChip chip = chips.get(key);
		if (chip == null) {
			// The chip is named by the upper-cased key, so name() can differ in case from the
			// argument passed in.
			chip = new Chip(key, ChipType.SOC);
			chips.put(key, chip);
		}
		return chip;
	}

	private static final class Chip implements IChip {

		private final String name;
		private final ChipType type;

		Chip(String name, ChipType type) {
			this.name = name;
			this.type = type;
		}

		@Override
		public String name() {
			return name;
		}

		@Override
		public ChipType type() {
			return type;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
