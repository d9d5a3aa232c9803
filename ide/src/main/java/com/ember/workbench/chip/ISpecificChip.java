/*
 * Links one processor's chip to the chip kind it is.
 */
package com.ember.workbench.chip;

/**
 * The chip found on one processor of a node.
 */
public interface ISpecificChip {

	IChip chip();
}
