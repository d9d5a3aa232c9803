package com.ember.workbench.chip;

/**
 * What a chip does on a node.
 */
public enum ChipType {

	/**
	 * The chip is unknown.
	 */
	UNKNOWN,

	/**
	 * A system on chip: the node's application runs on the chip itself.
	 */
	SOC,

	/**
	 * A radio used as network co-processor: the node's application runs on a host processor that
	 * drives it.
	 */
	RADIO_NCP
}
