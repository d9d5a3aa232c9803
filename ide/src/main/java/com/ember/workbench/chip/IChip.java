/*
 * Describes a chip kind by its part number and its role on a node.
 */
package com.ember.workbench.chip;

/**
 * A kind of chip, named by its part number, for example "EFR32BG1B232F256GM48".
 */
public interface IChip {

	String name();

	ChipType type();
}
