/*
 * Describes a node as its debug adapter sees it. It always has a radio processor, a host processor
 * only when the radio is a network co-processor, and board details reached through info().
 */
package com.ember.workbench.adapter;

import com.ember.workbench.application.IApplication;
import com.ember.workbench.board.IBoardType;
import com.ember.workbench.chip.ISpecificChip;

/**
 * A debug adapter seen as a node: the board it is part of and the processors on it. Devices of
 * the device manager adapt to it through their getAdapter method.
 */
public interface IAdapter {

	/**
	 * A processor of the node.
	 */
	interface IProcessor {

		/**
		 * The chip instance on this processor; its chip() gives the chip kind.
		 */
		ISpecificChip specificChip();

		/**
		 * @return the application the processor runs, or null when it is not known
		 */
		IApplication application();
	}

	/**
	 * What is known of the adapter's board.
	 */
	interface IAdapterInfo {

		/**
		 * @return the board, or null when the adapter is not part of a known board
		 */
		IBoardType type();
	}

	/**
	 * @return the processor the adapter debugs, which holds the radio
	 */
	IProcessor radioProcessor();

	/**
	 * @return the host processor that drives a network co-processor radio, or null when the node
	 *         has none
	 */
	IProcessor hostProcessor();

	/**
	 * Board details, kept apart from the processors; type() may be null.
	 */
	IAdapterInfo info();
}
